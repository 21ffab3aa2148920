package com.brinera.odi.essbase.wrapper;

import java.util.ArrayList;
import java.util.HashMap;

/***
 * The attribute values of members by member and attribute dimension, filled
 * by the caller.
 */
public class MemberAttributeMap {
	private ArrayList attributeDimensions = new ArrayList();

	private HashMap memberAttributes = new HashMap();

	public void addAttribute(String member, String attributeDimension, String attribute) {
		if (!attributeDimensions.contains(attributeDimension))
			attributeDimensions.add(attributeDimension);
		HashMap attributes = (HashMap) memberAttributes.get(member);
		if (attributes == null) {
			attributes = new HashMap();
			memberAttributes.put(member, attributes);
		}
		attributes.put(attributeDimension, attribute);
	}

	/***
	 * The attribute dimensions added so far, in the order first added.
	 */
	public String[] getAttributeDimensions() {
		return (String[]) attributeDimensions.toArray(new String[attributeDimensions.size()]);
	}

	/***
	 * The member's attribute in the attribute dimension; null if none was added.
	 */
	public String getAttribute(String member, String attributeDimension) {
		HashMap attributes = (HashMap) memberAttributes.get(member);
		return attributes == null ? null : (String) attributes.get(attributeDimension);
	}
}
