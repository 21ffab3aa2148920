/*
 * Runs an MDX query read from a file against the cube and returns its cells as rows shaped like
 * the source column metadata. init reads and executes the query, then validateColumns ties each
 * source column to a dimension, a dimension property or a data value on the result axes, and picks
 * one of two modes. In single-data mode each cell becomes one record. Otherwise, fillDataBuffer
 * gathers the cells whose data-dimension member is named by a numeric column into an
 * EssbaseMdxDataBuffer, and next takes the records from it. Both modes share a cell counter and
 * one tuple position per axis, advanced together with axis 0 moving fastest; init must run before
 * hasNext or next.
 */
package com.brinera.odi.essbase.wrapper;

import com.essbase.api.base.EssException;
import com.essbase.api.dataquery.IEssCubeView;
import com.essbase.api.dataquery.IEssMdAxis;
import com.essbase.api.dataquery.IEssMdDataSet;
import com.essbase.api.dataquery.IEssMdMember;
import com.essbase.api.dataquery.IEssOpMdxQuery;
import com.brinera.odi.essbase.ODIEssbaseException;
import com.brinera.odi.essbase.i18n.Messages;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.SQLException;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/***
 * This class iterates over the records of an MDX query result.
 */
public class EssbaseMdxDataIterator extends EssbaseDataIterator {
	/**
	 * One slot per source column; the same array is refilled and returned by each single-data call
	 * to next.
	 */
	private String[] record;

	/**
	 * Mapping for each source column, in metadata order, to its axis, dimension index, property
	 * index and data flag.
	 */
	private EssbaseMdxExtractionColIndex[] colIndex;

	private IEssCubeView cubeView;

	private IEssMdDataSet mddata;

	private IEssMdAxis[] mdAxis;

	/**
	 * Current tuple position on each axis; together with curDataCellPos it names the cell being
	 * read.
	 */
	private int[] curTuplePositionInAxis;

	private int curDataCellPos = 0;

	private boolean isSingleDataExtract = false;

	/**
	 * Upper-cased names of the numeric (data) columns; in buffered mode these are the
	 * data-dimension member names whose cells are kept.
	 */
	private HashSet dataColNameSet = new HashSet();

	/**
	 * Axis and dimension index shared by every dimension-resolved data column; stays null until
	 * the first such column is found.
	 */
	private EssbaseMdxExtractionColIndex dataColIndex;

	private EssbaseMdxDataBuffer buffer;
	
	/**
	 * Dimensions and properties on the result axes that no source column maps, added so the buffer
	 * still receives their values in each row.
	 */
	private ArrayList unmappedTupleColumns = new ArrayList();

	public void init() throws ODIEssbaseException {

		try {
			record = new String[srcMetaData.getColumnCount()];

			colIndex = new EssbaseMdxExtractionColIndex[srcMetaData.getColumnCount()];

			cubeView = essApplication.getCube().openCubeView("MdxQueryExecution");

			IEssOpMdxQuery mdxQuery = cubeView.createIEssOpMdxQuery();
			StringBuffer sb = new StringBuffer();

			// Lines are appended with nothing between them, so the query must not depend on a line
			// break to separate two tokens.
			BufferedReader br = new BufferedReader(new FileReader(queryFile));
			try {
				for (String qryStr = br.readLine(); qryStr != null; qryStr = br.readLine()) {
					sb.append(qryStr);
				}
			} finally {
				br.close();
			}

			mdxQuery.setQuery(false, false, sb.toString(), true, IEssOpMdxQuery.EEssMemberIdentifierType.NAME);
			cubeView.performOperation(mdxQuery);

			mddata = cubeView.getMdDataSet();

			mdAxis = mddata.getAllAxes();

			// Every position starts at 0, the first tuple of each axis.
			curTuplePositionInAxis = new int[mdAxis.length];

			validateColumns();

		} catch (ODIEssbaseException ode) {
			
			ode.printStackTrace();
			throw ode;
		} catch (Exception e) {
			e.printStackTrace();
			throw new ODIEssbaseException(e.getLocalizedMessage(), e);
		}

	}

	/***
	 * This method finds the column indices for dimension members, properties
	 * and data columns of the source metadata.
	 * 
	 * @throws SQLException
	 * @throws EssException
	 */
	private void validateColumns() throws ODIEssbaseException, EssException, SQLException {
		boolean isColFound = false;
		String dataCol = "Data";

		for (int c = 0; c < srcMetaData.getColumnCount(); c++) {
			String colName = srcMetaData.getColumnName(c + 1);
			isColFound = false;
			for (int axisIndex = 0; axisIndex < mdAxis.length && !isColFound; axisIndex++) {
				IEssMdMember[] mdMember = mdAxis[axisIndex].getAllDimensions();
				for (int i = 0; i < mdMember.length && !isColFound; i++) {
					// non-character columns hold data values
					if (srcMetaData.getColumnType(c + 1) != Types.VARCHAR && srcMetaData.getColumnType(c + 1) != Types.CHAR) {
						String dimName = null;
						try {
							// A failed lookup leaves dimName null, which sends the column to the
							// check against the fixed "Data" name.
							dimName = essApplication.getCube().getDimension(colName).getName();
						} catch (EssException e) {
						}

						if (dimName == null) {
							if (dataCol.equalsIgnoreCase(colName)) {
								isSingleDataExtract = true;
								isColFound = true;
								dataColNameSet.add(colName.toUpperCase());
								colIndex[c] = createColIndex(colName, -1, -1, false, -1, true);

							} else {
								// A numeric column must either resolve through the cube to a
								// dimension or be called "Data", in any case.
								throw new ODIEssbaseException(MessageFormat.format(Messages.getMessage("INVALID_DATA_COL_NAME"),
										new String[] { colName, dataCol }));
							}
						} else if (mdMember[i].getName().equalsIgnoreCase(dimName)) {
							colIndex[c] = createColIndex(colName, axisIndex, i, false, 0, true);
							isColFound = true;
							dataColNameSet.add(colName.toUpperCase());
							// All data columns must come from one dimension; a second one at
							// another axis or index is rejected.
							if (dataColIndex != null && (dataColIndex.axis != colIndex[c].axis || dataColIndex.index != colIndex[c].index))
								throw new ODIEssbaseException(Messages.getMessage("DATA_DIMENSION_MISMATCH"));
							dataColIndex = colIndex[c];
						}
					} else if (mdMember[i].getName().equalsIgnoreCase(colName)) {
						colIndex[c] = createColIndex(colName, axisIndex, i, false, 0, false);
						isColFound = true;
					} else {
						for (int j = 0; j < mdMember[i].getCountProperties() && !isColFound; j++) {
							if (mdMember[i].getPropertyName(j).equalsIgnoreCase(colName)) {
								colIndex[c] = createColIndex(colName, axisIndex, i, true, j, false);
								isColFound = true;
							}
						}
					}

				}
			}
			if (isColFound == false) {
				throw new ODIEssbaseException(MessageFormat.format(Messages.getMessage("SRC_COLUMN_NOT_FOUND_IN_MDX_DATASET"),
						new String[] { colName }));
			}
		}

		// Mode choice: a lone "Data" column keeps single-data mode; a lone column resolved through
		// a dimension gives buffered mode, unless its name is "Data", which turns single-data mode
		// on; two or more data columns require buffered mode and reject the "Data" column.
		if (dataColNameSet.size() == 0)
			throw new ODIEssbaseException(Messages.getMessage("NO_DATA_COL_DEFINED"));
		else if (dataColNameSet.size() == 1) {
			if (isSingleDataExtract || !dataColNameSet.contains(dataCol.toUpperCase()))
				buffer = new EssbaseMdxDataBuffer(colIndex);
			else
				isSingleDataExtract = true;
		} else if (dataColNameSet.size() > 1) {
			if (isSingleDataExtract)
				throw new ODIEssbaseException(Messages.getMessage("MULTIPLE_DATA_COL_FOR_TYPE2"));
			else {
				buffer = new EssbaseMdxDataBuffer(colIndex);
			}
		}

		for (int axisIndex = 0; axisIndex < mdAxis.length; axisIndex++) {
			IEssMdMember[] mdMember = mdAxis[axisIndex].getAllDimensions();
			for (int i = 0; i < mdMember.length; i++) {			
				boolean memberMapFound = false;
				for (int j=0;j<colIndex.length && memberMapFound==false;j++) {
					 // Property columns are skipped here, so a dimension counts as mapped only
					 // through a column holding its member name or a data column; the "Data"
					 // column has axis -1 and never matches.
					 if(!colIndex[j].isProperty && axisIndex == colIndex[j].axis && i == colIndex[j].index)
						  memberMapFound=true;
				}
				if(memberMapFound == false) {
					unmappedTupleColumns.add(createColIndex(mdMember[i].getName(), axisIndex, i, false, 0, false));
				}
				
				for (int k=0;k<mdMember[i].getCountProperties();k++) {
					boolean propMapFound = false;
					for (int l=0;l<colIndex.length && propMapFound==false;l++) {
						 if(colIndex[l].isProperty && axisIndex == colIndex[l].axis && i==colIndex[l].index && k== colIndex[l].propertyIndex)
							 propMapFound=true;
					}
					if(propMapFound == false) {
						unmappedTupleColumns.add(createColIndex(mdMember[i].getPropertyName(k), axisIndex, i, true, k, false));
					}
				}
			}
		}

	}

	private EssbaseMdxExtractionColIndex createColIndex(String colName,
			int axisIndex, int index, boolean isProperty, int propIndex, boolean isData) {
		EssbaseMdxExtractionColIndex cidx = new EssbaseMdxExtractionColIndex();
		cidx.colName = colName;
		cidx.axis = axisIndex;
		cidx.index = index;
		cidx.isProperty = isProperty;
		cidx.propertyIndex = propIndex;
		cidx.isData = isData;
		return cidx;
	}

	/***
	 * This method returns true if there is atleast one record in the list of
	 * records. Returns false otherwise. Also this method throws an
	 * EssbaseRecordFetchException if there is an exception
	 */
	public boolean hasNext() {
		try {
			// In single-data mode each remaining cell is one record; in buffered mode whole tuples
			// are read until the buffer holds a record or the cells run out.
			if (isSingleDataExtract)
				return curDataCellPos < mddata.getCellCount();
			else {
				while (!buffer.hasNext() && curDataCellPos < mddata.getCellCount())
					fillDataBuffer();
				
				return buffer.hasNext();
			}
		} catch (Exception e) {
			throw new EssbaseRecordFetchException(e.getLocalizedMessage(), e);
		}
	}

	/***
	 * This method returns the next record in the list of records.
	 */
	public Object next() {
		if (!hasNext())
			throw new EssbaseRecordFetchException(Messages.getMessage("END_OF_RECORDS"));

		if (isSingleDataExtract)
			return nextType2Record();
		else
			return buffer.next();

	}

	/***
	 * This method builds the record for the current data cell, fills the data
	 * and member columns and returns it.
	 */
	private Object nextType2Record() {
		try {
			for (int i = 0; i < colIndex.length; i++) {

				if (colIndex[i].isData) {
					// Missing cells give null rather than a string.
					if (mddata.isMissingCell(curDataCellPos))
						record[i] = null;
					else
						record[i] = String.valueOf(mddata.getCellValue(curDataCellPos));
				} else {
					IEssMdMember[] mdMember = mdAxis[colIndex[i].axis].getAllTupleMembers(curTuplePositionInAxis[colIndex[i].axis]);
					if (colIndex[i].isProperty)
						record[i] = mdMember[colIndex[i].index].getPropertyValueAny(colIndex[i].propertyIndex).toString();
					else
						record[i] = mdMember[colIndex[i].index].getName();
				}
			}

			// Positions advance like an odometer with axis 0 fastest: with 3 tuples on axis 0 and
			// 2 on axis 1, cells 0 to 5 read positions (0,0), (1,0), (2,0), (0,1), (1,1), (2,1),
			// and after the last cell both wrap to 0. This assumes the data set stores its cells
			// in that order.
			curDataCellPos++;

			int len = mdAxis.length;

			/***
			 * This section implements the logic to iterate through tuples in
			 * the given axis
			 */
			for (int i = 0; i < len; i++) {
				if (mdAxis[i].getTupleCount() - 1 > curTuplePositionInAxis[i]) {
					curTuplePositionInAxis[i]++;
					break;
				}

				curTuplePositionInAxis[i] = 0;
			}
		} catch (EssException ess) {
			throw new EssbaseRecordFetchException(ess.getLocalizedMessage(), ess);
		}

		return record;
	}

	/***
	 * This method walks the cells of the current tuple of the data axis and
	 * fills the buffer with their row and data values.
	 */
	private void fillDataBuffer() {
		try {
			do {
				HashMap rowValues = new HashMap();
				HashMap dataValues = new HashMap();
				
				IEssMdMember[] mdMember = mdAxis[dataColIndex.axis].getAllTupleMembers(curTuplePositionInAxis[dataColIndex.axis]);
				// Cells whose data-dimension member is not one of the data columns are passed
				// over, but still move the position on.
				if (dataColNameSet.contains(mdMember[dataColIndex.index].getName().toUpperCase())) {
				
					if (mddata.isMissingCell(curDataCellPos))
						dataValues.put(mdMember[dataColIndex.index].getName(), null);
					else
						dataValues.put(mdMember[dataColIndex.index].getName(), String.valueOf(mddata.getCellValue(curDataCellPos)));

					for (int i = 0; i < colIndex.length; i++) {
						mdMember = mdAxis[colIndex[i].axis].getAllTupleMembers(curTuplePositionInAxis[colIndex[i].axis]);
						if(!colIndex[i].isData){
							if (colIndex[i].isProperty)
								rowValues.put(colIndex[i].colName, mdMember[colIndex[i].index].getPropertyValueAny(colIndex[i].propertyIndex).toString());
							else
								rowValues.put(colIndex[i].colName, mdMember[colIndex[i].index].getName());
						}
					}
					
					for(int i=0;i<unmappedTupleColumns.size();i++){
						EssbaseMdxExtractionColIndex cindex = (EssbaseMdxExtractionColIndex) unmappedTupleColumns.get(i);
						mdMember = mdAxis[cindex.axis].getAllTupleMembers(curTuplePositionInAxis[cindex.axis]);
						if(cindex.isProperty)
							rowValues.put(cindex.colName,mdMember[cindex.index].getPropertyValueAny(cindex.propertyIndex).toString());
						else
							rowValues.put(cindex.colName,mdMember[cindex.index].getName());
					}
					
					// Row values are keyed by column name for mapped columns and by dimension or
					// property name for unmapped ones.
					buffer.fillData(rowValues, dataValues);
				}

				curDataCellPos++;
				for (int i = 0; i < mdAxis.length; i++) {

					if (mdAxis[i].getTupleCount() - 1 > curTuplePositionInAxis[i]) {
						curTuplePositionInAxis[i]++;
						break;
					}

					curTuplePositionInAxis[i] = 0;
				}
			} while (curTuplePositionInAxis[dataColIndex.axis] > 0);
		} catch(EssException ess) {
			throw new EssbaseRecordFetchException(ess.getLocalizedMessage(), ess);
		}

	}

}
