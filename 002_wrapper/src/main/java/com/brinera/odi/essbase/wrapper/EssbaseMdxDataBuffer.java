package com.brinera.odi.essbase.wrapper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/***
 * This class collects the cells of an MDX result into records with several
 * data columns. The cells filled with the same non-data column values make
 * one record; its data columns take the cells of the members named like them.
 */
public class EssbaseMdxDataBuffer {
	private EssbaseMdxExtractionColIndex[] colIndex;

	/** Non-data column values to the data values (upper-case member names) of one record, in fill order. */
	private LinkedHashMap rows = new LinkedHashMap();

	public EssbaseMdxDataBuffer(EssbaseMdxExtractionColIndex[] colIndex) {
		this.colIndex = colIndex;
	}

	/***
	 * Adds the data values (member name to cell value) to the record of the
	 * row values (column name to value).
	 */
	public void fillData(HashMap rowValues, HashMap dataValues) {
		HashMap data = (HashMap) rows.get(rowValues);
		if (data == null) {
			data = new HashMap();
			rows.put(rowValues, data);
		}
		for (Iterator it = dataValues.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			data.put(((String) entry.getKey()).toUpperCase(), entry.getValue());
		}
	}

	public boolean hasNext() {
		return !rows.isEmpty();
	}

	/***
	 * Removes the first record and returns its values in source column order;
	 * a data column with no cell gives null.
	 */
	public Object next() {
		Map.Entry entry = (Map.Entry) rows.entrySet().iterator().next();
		rows.remove(entry.getKey());
		HashMap rowValues = (HashMap) entry.getKey();
		HashMap data = (HashMap) entry.getValue();
		String[] record = new String[colIndex.length];
		for (int i = 0; i < colIndex.length; i++) {
			if (colIndex[i].isData)
				record[i] = (String) data.get(colIndex[i].colName.toUpperCase());
			else
				record[i] = (String) rowValues.get(colIndex[i].colName);
		}
		return record;
	}
}
