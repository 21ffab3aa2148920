/*
 * Stands in for the HFM server behind the native driver library "HFMDriver": the member list
 * extract (executeListMemberExtract).
 */
package com.brinera.odi.hfm.standin;

import com.brinera.odi.hfm.wrapper.HFMException;

import java.util.List;

/**
 * The system member lists of a dimension (or Currency), below a top member or, without one, over
 * the whole dimension, in outline order: [Hierarchy] the top and everything below it,
 * [Descendants] everything below it, [Children] its children (without a top: the top members),
 * [Base] the members without children below it (the top itself when it has none). The brackets
 * and the case of the list name do not matter.
 */
final class MemberListExtract {

	private MemberListExtract() {
	}

	static String[] run(AppFolder app, String dimensionName, String memberListName, String topMember)
			throws HFMException {
		Dimension dim = app.dimension(dimensionName);
		if (dim == null) {
			throw new HFMException("Unknown dimension '" + dimensionName + "'");
		}
		String top = topMember == null ? "" : topMember.trim();
		if (top.length() > 0 && !dim.contains(top)) {
			throw new HFMException("Invalid member '" + topMember + "' of dimension " + dim.getName());
		}
		String list = memberListName == null ? "" : memberListName.trim();
		if (list.startsWith("[") && list.endsWith("]")) {
			list = list.substring(1, list.length() - 1);
		}
		List<String> members;
		if (list.equalsIgnoreCase("Hierarchy")) {
			members = dim.hierarchy(top);
		} else if (list.equalsIgnoreCase("Descendants")) {
			members = dim.descendants(top);
		} else if (list.equalsIgnoreCase("Children")) {
			members = dim.children(top.length() == 0 ? "" : dim.canonical(top));
		} else if (list.equalsIgnoreCase("Base")) {
			members = dim.base(top);
		} else {
			throw new HFMException("Unknown member list '" + memberListName + "' of dimension "
					+ dim.getName());
		}
		return members.toArray(new String[members.size()]);
	}
}
