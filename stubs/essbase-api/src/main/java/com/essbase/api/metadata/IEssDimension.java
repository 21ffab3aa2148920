// Stand-in for the Essbase Java API (not the vendor's code): a dimension of a cube's outline.
package com.essbase.api.metadata;

import com.essbase.api.base.EssException;

public interface IEssDimension {

	String getName() throws EssException;

	/** True for the dimension tagged as the accounts dimension. */
	boolean isAccountsDimension() throws EssException;
}
