// Stand-in for the Essbase Java API (not the vendor's code): a database (cube) of an application.
package com.essbase.api.datasource;

import com.essbase.api.base.EssException;
import com.essbase.api.dataquery.IEssCubeView;
import com.essbase.api.metadata.IEssDimension;
import com.essbase.api.metadata.IEssMember;

public interface IEssCube {

	/** The dimension named so, or the dimension of the member named so; EssException for neither. */
	IEssDimension getDimension(String dimensionOrMemberName) throws EssException;

	/** A member (a dimension's own member included) by name; EssException when there is none. */
	IEssMember getMember(String memberName) throws EssException;

	IEssCubeView openCubeView(String viewName) throws EssException;
}
