// Stand-in for the Essbase Java API (not the vendor's code): a dimension or tuple member of an MDX
// axis with the properties asked for by DIMENSION PROPERTIES.
package com.essbase.api.dataquery;

import com.essbase.api.base.EssException;

public interface IEssMdMember {

	String getName() throws EssException;

	int getCountProperties() throws EssException;

	String getPropertyName(int index) throws EssException;

	/** The property's value: a String, or an Integer for GEN_NUMBER and LEVEL_NUMBER. */
	Object getPropertyValueAny(int index) throws EssException;
}
