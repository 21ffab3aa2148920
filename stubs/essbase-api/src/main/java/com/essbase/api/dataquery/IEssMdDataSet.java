// Stand-in for the Essbase Java API (not the vendor's code): the result of an MDX query. Cell i
// stands at the tuples given by i counted with axis 0 fastest.
package com.essbase.api.dataquery;

import com.essbase.api.base.EssException;

public interface IEssMdDataSet {

	/** The axes in order: 0 columns, 1 rows, further AXIS(n). */
	IEssMdAxis[] getAllAxes() throws EssException;

	int getCellCount() throws EssException;

	boolean isMissingCell(int cellIndex) throws EssException;

	/** The cell's value; NaN for a missing cell. */
	double getCellValue(int cellIndex) throws EssException;
}
