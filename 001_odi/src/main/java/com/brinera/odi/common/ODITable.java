package com.brinera.odi.common;

import java.util.ArrayList;
import java.util.List;

/**
 * An Object representation of a table and its columns
 * 
 */
public class ODITable {

	private String tableName;
	private String resourceName;
	private String tableAlias;
	/**
	 * These defaults are what gets imported: no description (the table name stands in), visible,
	 * type "T" (a table).
	 */
	private String tableDescription;
	private boolean visible=true;
	private String tableType="T";
	private List columns=new ArrayList();

	/**
	 * @param tableName The tableName to set.
	 */
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	/**
	 * @return Returns the tableName.
	 */
	public String getTableName() {
		return tableName;
	}
	/**
	 * @param resourceName The resourceName to set.
	 */
	public void setResourceName(String resourceName) {
		this.resourceName = resourceName;
	}
	/**
	 * @return Returns the resourceName.
	 */
	public String getResourceName() {
		return resourceName;
	}
	/**
	 * @param tableAlias The tableAlias to set.
	 */
	public void setTableAlias(String tableAlias) {
		this.tableAlias = tableAlias;
	}
	/**
	 * @return Returns the tableAlias.
	 */
	public String getTableAlias() {
		return tableAlias;
	}
	/**
	 * @return Returns the tableDescription, or the table name when it is empty.
	 */
	public String getTableDescription() {
		if(tableDescription==null || tableDescription.equals("")){
			return tableName;
		}
		return tableDescription;
	}
	/**
	 * @return Returns the visible flag.
	 */
	public boolean isVisible() {
		return visible;
	}
	/**
	 * @return Returns the tableType.
	 */
	public String getTableType() {
		return tableType;
	}
	/**
	 * @param column The column to append.
	 */
	public void addColumn(ODITableColumn column) {
		columns.add(column);
	}
	/**
	 * @return Returns the columns in the order they were added.
	 */
	public ODITableColumn[] getColumns() {
		return (ODITableColumn[]) columns.toArray(new ODITableColumn[columns.size()]);
	}
}
