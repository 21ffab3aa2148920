package com.brinera.odi.essbase.wrapper;

/**
 * Where the value of a column is found in an MDX result: the dimension at position index of axis
 * (or its property propertyIndex), or the cell itself for a data column. The column "Data" has axis
 * -1.
 */
public class EssbaseMdxExtractionColIndex {
	public String colName;

	public int axis;

	public int index;

	public boolean isProperty;

	public int propertyIndex;

	public boolean isData;
}
