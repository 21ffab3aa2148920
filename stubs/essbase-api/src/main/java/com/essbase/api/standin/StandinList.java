// Stand-in for the Essbase Java API (not the vendor's code): the IEssIterator the stand-in returns.
package com.essbase.api.standin;

import com.essbase.api.base.EssException;
import com.essbase.api.base.IEssIterator;

import java.util.List;

class StandinList implements IEssIterator {
	private final List<?> items;

	StandinList(List<?> items) {
		this.items = items;
	}

	public int getCount() {
		return items.size();
	}

	public Object getAt(int index) throws EssException {
		if (index < 0 || index >= items.size())
			throw new EssException("No entry at index " + index + " of a list of " + items.size() + ".");
		return items.get(index);
	}
}
