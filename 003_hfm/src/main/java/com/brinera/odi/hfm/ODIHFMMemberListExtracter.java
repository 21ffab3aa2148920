/*
 * Reads a list of member names for one dimension from HFM and writes each name as one row of a
 * JDBC table. execute turns the option map into OptionsListExtract, asks the context's HFM
 * statement for the names, and gets parallel column and dimension arrays from the
 * column-to-dimension map. It then builds one parameterized insert and binds each name only to the
 * columns whose dimension is the member-list property. One batched row is added per name, and a
 * single executeBatch writes them all. validateOptions checks the required keys without reading
 * HFM.
 */
package com.brinera.odi.hfm;

import com.brinera.odi.common.ODIHAppException;
import com.brinera.odi.common.ODIStatistics;
import com.brinera.odi.hfm.wrapper.HFMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Extracts member list 
 *
 */
class ODIHFMMemberListExtracter implements IHFMExtracter {
	private ODIHFMTaskContext context;

	public ODIHFMMemberListExtracter(ODIHFMTaskContext context) {
		this.context = context;
	}
	/**
	 * The returned successRows is the number of names batched. The statement is always closed,
	 * even when HFM or JDBC fails.
	 */
	public ODIStatistics execute(ODIExtractTableInfo tableInfo, Map extractOptions) throws ODIHAppException {
		Map colDimMap = tableInfo.getColDimMap();
		String tableName = tableInfo.getTableName();
		Connection connection = tableInfo.getConnection();
		
		ODIStatistics stats = null;
	    long noOfMembersExtracted = 0;
		PreparedStatement stmt = null;
		try {
			
			OptionsListExtract options = new OptionsListExtract(extractOptions);
			context.logDebug("ODIHFMMemberListExtracter.execute() executeListMemberExtract()");
			String memberNames[] = context.getHFMStatement().executeListMemberExtract(options.getDimensionName(), options.getMemberListName(), options.getTopMember()); 
			// The columns and dimensions arrays are parallel: index colNo names the same mapping
			// in both.
			OrderedColDimSet orderedColDimSet = OrderedColDimSet.createOrderedColDimSet(colDimMap);
			String[] columns = orderedColDimSet.getColumns();
			String[] dimensions = orderedColDimSet.getDimensions();
			String sql = createSQLStatement(tableName, columns);
			context.logDebug("ODIHFMMemberListExtracter.execute() sql="+ sql);
			stmt = connection.prepareStatement(sql);
			context.logDebug("ODIHFMMemberListExtracter.execute() members.length="+memberNames.length);
			for (int i=0; i < memberNames.length; i++) {
				String memberName = memberNames[i];
				context.logDebug("\tmember="+memberName);
				for(int colNo=0; colNo < columns.length; colNo++) {
					String dimName = dimensions[colNo];
			    		context.logDebug("\tdimName="+dimName+ "?="+ODIHFMModelMap.getMemberListPropertyName());
					// The match ignores case. Columns mapped to other dimensions get no value from
					// this loop.
					if (dimName.equalsIgnoreCase(ODIHFMModelMap.getMemberListPropertyName())) {
						// JDBC parameters count from 1 while the array counts from 0, so for
						// example column 0 binds to parameter 1.
						stmt.setString(colNo+1, memberName);
					}
				}
				stmt.addBatch();
			    // The counter grows as rows are batched, before executeBatch runs, so it counts
			    // rows sent rather than rows the driver reports.
			    noOfMembersExtracted++;
			}
			stmt.executeBatch();
		    stats = new ODIStatistics();
		    stats.successRows = noOfMembersExtracted;
		    return stats;
		}
		catch (SQLException sqe) {
			throw new ODIHAppException(sqe.getMessage(), sqe);
		} catch (HFMException hfe) {
			throw new ODIHAppException(hfe.getMessage(), hfe);
		} finally {
			// Close errors are swallowed so they cannot replace the exception already being
			// thrown.
			try{if(stmt!=null)stmt.close();}catch(SQLException ex){}
		}
	}
	
	/**
	 * Validate the options passed. 
	 * 
	 * @param tableInfo
	 *            table the members are extracted into.
	 * @param options
	 *            DIMENSION_NAME, MEMBER_LIST_NAME
	 */
	public static void validateOptions(
			ODIExtractTableInfo tableInfo, Map options) throws ODIHAppException {
		OptionsListExtract.validate(options);
	}

	/**
	 * Creates insert clause using specified table name and column names. For
	 * example, {@code insert into table_name (col1,col2,col3) values(?,?,?)}
	 * 
	 * @param tableName
	 * @param columnNames
	 * @return SQL to insert
	 */
	private static String createSQLStatement(String tableName,
			String[] columnNames) {
		StringBuffer buf = new StringBuffer();
		StringBuffer valuesBuf = new StringBuffer();
		buf.append("insert into ").append(tableName).append(" (");
		valuesBuf.append(" values(");

		for (int i = 0; i < columnNames.length; i++) {
			String columnName = columnNames[i];
			buf.append(columnName);
			valuesBuf.append('?');
			// A comma is added after every entry except the last. For example, table T with
			// columns {A,B} gives "insert into T (A,B) values(?,?)".
			if (i != columnNames.length - 1) {
				buf.append(',');
				valuesBuf.append(',');
			}
		}
		buf.append(')');
		valuesBuf.append(')');
		buf.append(valuesBuf.toString());

		return buf.toString();
	}

	
	/**
	 * The constructor checks that DIMENSION_NAME and MEMBER_LIST_NAME are present before reading
	 * them. TOP_MEMBER is optional and stays null if absent.
	 */
	final static class OptionsListExtract {
		private String dimensionName;
		private String memberListName;
		private String topMember;
		public OptionsListExtract(Map extractOptions) throws ODIHAppException {
			ODIHFMUtil.validateRequiredProperties(extractOptions,
					getRequiredProperties());
			// The values are cast to String, so a non-String value throws ClassCastException.
			dimensionName = (String)extractOptions.get("DIMENSION_NAME");
			memberListName = (String)extractOptions.get("MEMBER_LIST_NAME");
			topMember = (String)extractOptions.get("TOP_MEMBER");
		}
				
		public static void validate(Map extractOptions)
				throws ODIHAppException {
			ODIHFMUtil.validateRequiredProperties(extractOptions,
					getRequiredProperties());
		}
		
		public String getDimensionName() {
			return dimensionName;
		}
		public String getMemberListName() {
			return memberListName;
		}
		public String getTopMember() {
			return topMember;
		}
		
		/**
		 * A new set is built on each call, so callers cannot change the shared rule.
		 */
		private static Set getRequiredProperties() {
			Set s = new HashSet();
			s.add("DIMENSION_NAME");
			s.add("MEMBER_LIST_NAME");
			return s;
		}
	}
}
