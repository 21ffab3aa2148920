package com.brinera.odi.common;

/**
 * An Object representation of a table column
 * 
 */
public class ODITableColumn {

	/**
	 * A plain mutable holder. No setter checks its input, so null names or negative lengths are
	 * stored as given.
	 */
	private String columnName;
	private String columnHeading;
	private String columnDescription;
	/**
	 * These defaults are what gets imported when a setter is never called: type "String", length
	 * 80, scale 0, not mandatory, both checks on.
	 */
	private String columnDataType="String";
	/**
	 * This is 0 unless it is set.
	 */
	private int columnPosition;
	private int columnLength=80;
	private int columnScale=0;
	private boolean mandatory=false;
	private boolean flowCheckEnabled=true;
	private boolean staticCheckEnabled=true;
	
	/**
	 * @param columnName The columnName to set.
	 */
	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}
	/**
	 * @return Returns the columnName.
	 */
	public String getColumnName() {
		return columnName;
	}
	/**
	 * @param columnHeading The columnHeading to set.
	 */
	public void setColumnHeading(String columnHeading) {
		this.columnHeading = columnHeading;
	}
	/**
	 * @return Returns the columnHeading.
	 */
	public String getColumnHeading() {
		/** If Column Header information is not present then default to Column Name */
		if(columnHeading==null || columnHeading.equals("")){
			// This may still be null when no column name has been set.
			return columnName;
		}else{
			return columnHeading;
		}		
	}	
	
	/**
	 * @param columnPosition The columnPosition to set.
	 */
	public void setColumnPosition(int columnPosition) {
		this.columnPosition = columnPosition;
	}
	/**
	 * @return Returns the columnPosition.
	 */
	public int getColumnPosition() {
		return columnPosition;
	}
	/**
	 * @param columnLength The columnLength to set.
	 */
	public void setColumnLength(int columnLength) {
		this.columnLength = columnLength;
	}
	/**
	 * @return Returns the columnLength.
	 */
	public int getColumnLength() {
		return columnLength;
	}
	/**
	 * @param columnScale The columnScale to set.
	 */
	public void setColumnScale(int columnScale) {
		this.columnScale = columnScale;
	}
	/**
	 * @return Returns the columnScale.
	 */
	public int getColumnScale() {
		return columnScale;
	}
	/**
	 * @param mandatory The mandatory to set.
	 */
	public void setMandatory(boolean mandatory) {
		this.mandatory = mandatory;
	}
	/**
	 * @return Returns the mandatory.
	 */
	public boolean isMandatory() {
		return mandatory;
	}
	/**
	 * @param flowCheckEnabled The flowCheckEnabled to set.
	 */
	public void setFlowCheckEnabled(boolean flowCheckEnabled) {
		this.flowCheckEnabled = flowCheckEnabled;
	}
	/**
	 * @return Returns the flowCheckEnabled.
	 */
	public boolean isFlowCheckEnabled() {
		return flowCheckEnabled;
	}
	/**
	 * @param staticCheckEnabled The staticCheckEnabled to set.
	 */
	public void setStaticCheckEnabled(boolean staticCheckEnabled) {
		this.staticCheckEnabled = staticCheckEnabled;
	}
	/**
	 * @return Returns the staticCheckEnabled.
	 */
	public boolean isStaticCheckEnabled() {
		return staticCheckEnabled;
	}
	
	
	/**
	 * @param columnDataType the columnDataType to set.
	 */
	public void setColumnDataType(String columnDataType) {
		// A null argument replaces the "String" default with null.
		this.columnDataType = columnDataType;
	}
	/**
	 * @return Returns the columnDataType.
	 */
	public String getColumnDataType() {
		return columnDataType;
	}
	/**
	 * @param columnDescription The columnDescription to set.
	 */
	public void setColumnDescription(String columnDescription) {
		this.columnDescription = columnDescription;
	}
	/**
	 * @return Returns the columnDescription.
	 */
	public String getColumnDescription() {
		/** If Column Description is empty then default it to Column name */		
		if(this.columnDescription==null || this.columnDescription.equals("")){
			return this.columnName;
		}else{
			return columnDescription;
		}		
	}
}
