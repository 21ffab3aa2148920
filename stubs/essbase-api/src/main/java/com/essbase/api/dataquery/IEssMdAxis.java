// Stand-in for the Essbase Java API (not the vendor's code): one axis of an MDX result.
package com.essbase.api.dataquery;

import com.essbase.api.base.EssException;

public interface IEssMdAxis {

	int getTupleCount() throws EssException;

	/** One entry per dimension of the axis, named as the dimension, with the axis' properties. */
	IEssMdMember[] getAllDimensions() throws EssException;

	/** The members of a tuple, in the order of getAllDimensions, with their property values. */
	IEssMdMember[] getAllTupleMembers(int tupleIndex) throws EssException;
}
