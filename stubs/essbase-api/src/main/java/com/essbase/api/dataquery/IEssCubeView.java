// Stand-in for the Essbase Java API (not the vendor's code): a view on a cube that runs queries.
package com.essbase.api.dataquery;

import com.essbase.api.base.EssException;

public interface IEssCubeView {

	IEssOpMdxQuery createIEssOpMdxQuery() throws EssException;

	/** Runs the query; its result is then read through getMdDataSet. */
	void performOperation(IEssOpMdxQuery operation) throws EssException;

	/** The result of the last query run on this view. */
	IEssMdDataSet getMdDataSet() throws EssException;
}
