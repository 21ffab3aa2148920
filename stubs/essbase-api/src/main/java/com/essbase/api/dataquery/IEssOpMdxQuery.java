// Stand-in for the Essbase Java API (not the vendor's code): an MDX query operation.
package com.essbase.api.dataquery;

import com.essbase.api.base.EssException;

public interface IEssOpMdxQuery {

	/**
	 * Sets the MDX text. The three flags are accepted and not used by the stand-in; members are
	 * always named by their names.
	 */
	void setQuery(boolean flag1, boolean flag2, String query, boolean flag3, EEssMemberIdentifierType memberIdentifierType)
			throws EssException;

	class EEssMemberIdentifierType {
		public static final EEssMemberIdentifierType NAME = new EEssMemberIdentifierType();

		private EEssMemberIdentifierType() {
		}
	}
}
