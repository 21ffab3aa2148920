// Stand-in for the Essbase Java API (not the vendor's code): a list of API objects read by index.
package com.essbase.api.base;

public interface IEssIterator {

	int getCount() throws EssException;

	/** The object at index (0-based); an index outside the list throws EssException. */
	Object getAt(int index) throws EssException;
}
