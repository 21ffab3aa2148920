/*
 * Copies table and column descriptions from an application connection into the SNP_REV_TABLE and
 * SNP_REV_COL tables of a JDBC connection, tagging every row with the model id. importModels
 * connects, fetches the tables, turns off auto-commit and prepares one insert per target table. It
 * then hands both statements to importTable for each table before a single commit. importTable
 * writes one table row followed by one row per column. A SQLException rolls back all inserts and
 * is wrapped in ODIHAppException, and disconnecting and closing the statements happen on every
 * exit.
 */
package com.brinera.odi.common;

import com.brinera.odi.common.i18n.CommonMessages;
import com.brinera.odi.connection.IHypAppConnection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

public class ODIModelImporter {

	private IHypAppConnection appConnection;
	private Connection repConnection;
	private int modelId;
	/**
	 * Stays null with the three-argument constructor, which makes importModels call getTables with
	 * no arguments.
	 */
	private Map rkmOptions;
	
	public ODIModelImporter(int modelId,IHypAppConnection appConnection,Connection repConnection) {
		this.appConnection=appConnection;
		this.repConnection=repConnection;
		this.modelId=modelId;
	}
	
	public ODIModelImporter(int modelId,IHypAppConnection appConnection,Connection repConnection,Map rkmOptions) {
		this.appConnection=appConnection;
		this.repConnection=repConnection;
		this.modelId=modelId;
		this.rkmOptions=rkmOptions;
	}
	
	public void importModels() throws ODIHAppException {
		
		ODITable[] tables;
		Connection conn=this.repConnection;
		PreparedStatement tableInsStmt=null,columnInsStmt=null;
				
		// The tables are fetched before the transaction starts; only the inserts below are rolled
		// back on failure. The finally block disconnects in either case.
		appConnection.connect();
		try{
			if(rkmOptions!=null){
				tables= appConnection.getTables(rkmOptions);
			}
			else{
				tables= appConnection.getTables();
			}
			// All inserts share one transaction, so a failure on any table discards the earlier
			// ones too. Auto-commit is not switched back on afterwards.
			conn.setAutoCommit(false);
			tableInsStmt=conn
						.prepareStatement("insert into SNP_REV_TABLE (I_MOD,TABLE_NAME,RES_NAME,TABLE_ALIAS,TABLE_DESC,IND_SHOW,TABLE_TYPE) values (?,?,?,?,?,?,?)");
			columnInsStmt=conn
						.prepareStatement("insert into SNP_REV_COL (I_MOD,TABLE_NAME,COL_NAME,COL_HEADING,COL_DESC,DT_DRIVER,POS,LONGC,SCALEC,COL_MANDATORY,CHECK_FLOW,CHECK_STAT) values (?,?,?,?,?,?,?,?,?,?,?,?)");		
					
			// An empty table array still commits, inserting nothing.
			for(int i=0;i<tables.length;i++){
				importTable(tables[i],tableInsStmt,columnInsStmt);
			}		
			conn.commit();		
		}catch(SQLException e){
			try{
				conn.rollback();
			}catch(SQLException ex){
				//Rollback failure is ignored
			}
			// Only SQLException triggers the rollback; other exceptions pass out uncaught, though
			// the finally block still runs.
			String errorMsg=CommonMessages.getMessage("IMPORT_MODELS_FAILED");
			throw new ODIHAppException(errorMsg,e);
		}finally{
			//Disconnect and close all JDBC resources
			appConnection.disconnect();
			try{if(columnInsStmt!=null)columnInsStmt.close();}catch(SQLException ex1){}
			try{if(tableInsStmt!=null)tableInsStmt.close();}catch(SQLException ex1){}
		}
	}
	
	private void importTable(ODITable table,PreparedStatement tableInsStmt,PreparedStatement columnInsStmt) throws SQLException{
		
		// Both statements are reused for every table and column, so parameters are cleared before
		// each fill.
		tableInsStmt.clearParameters();
		tableInsStmt.setInt(1, modelId);
		tableInsStmt.setString(2, table.getTableName());
		tableInsStmt.setString(3, table.getResourceName());
		tableInsStmt.setString(4, table.getTableAlias());
		tableInsStmt.setString(5, table.getTableDescription());
		// Flags are stored as the strings 1 and 0.
		tableInsStmt.setString(6, table.isVisible()? "1":"0");
		tableInsStmt.setString(7, table.getTableType());
		tableInsStmt.executeUpdate();
		
		ODITableColumn[] cols=table.getColumns();
		
		for(int j=0;j<cols.length;j++){
			columnInsStmt.clearParameters();
			columnInsStmt.setInt(1, modelId);
			// Column rows carry the model id and table name so they match their table row.
			columnInsStmt.setString(2, table.getTableName());
			columnInsStmt.setString(3, cols[j].getColumnName());
			// Heading and description fall back to the column name when empty.
			columnInsStmt.setString(4, cols[j].getColumnHeading());
			columnInsStmt.setString(5, cols[j].getColumnDescription());
			columnInsStmt.setString(6, cols[j].getColumnDataType());
			columnInsStmt.setInt(7, cols[j].getColumnPosition());
			columnInsStmt.setInt(8, cols[j].getColumnLength());
			columnInsStmt.setInt(9, cols[j].getColumnScale());
			columnInsStmt.setString(10, cols[j].isMandatory()?"1":"0");
			columnInsStmt.setString(11, cols[j].isFlowCheckEnabled()?"1":"0");
			columnInsStmt.setString(12, cols[j].isStaticCheckEnabled()?"1":"0");
			columnInsStmt.executeUpdate();
		}		
	}
}
