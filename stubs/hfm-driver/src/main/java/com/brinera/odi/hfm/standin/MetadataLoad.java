/*
 * Stands in for the HFM server behind the native driver library "HFMDriver": the metadata load
 * (executeMetaDataLoad).
 */
package com.brinera.odi.hfm.standin;

import com.brinera.odi.hfm.wrapper.HFMException;
import com.brinera.odi.hfm.wrapper.HFMMetaDataLoadOptions;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Loads the UTF-16 HSMETADATA document HFMMetaDataLoader writes: a CURRENCIES section
 * (CURRENCY with LABEL, AT and DESCRIPTION elements) into Currency, and DIMENSION sections named
 * Scenario, Entity, Account or a custom dimension (MEMBERS/MEMBER with LABEL, AT, DESCRIPTION;
 * HIERARCHY/NODE with PARENT, CHILD and an optional AT AggrWeight) into that dimension. Non-empty
 * AT values become member properties under their names, descriptions under
 * "Description.&lt;Language&gt;". Replace mode (and clear-all, which here replaces each dimension
 * in the file) rebuilds the dimension from the file and drops the data cells of members it no
 * longer has; merge mode adds members and nodes and updates properties, moving a member that sat
 * only at the top under the parent a node gives, and leaving a placed member where it is for a
 * node under #root. A node under an unknown parent, or one that would make a loop, is logged as an
 * error and skipped, and so is a new member left without any node.
 */
final class MetadataLoad {

	private static final String ROOT = "#root";

	private final AppFolder app;
	private final HFMMetaDataLoadOptions options;
	private final List<String> log = new ArrayList<String>();

	MetadataLoad(AppFolder app, HFMMetaDataLoadOptions options) {
		this.app = app;
		this.options = options;
	}

	void run(String metaDataFileName, String logFileName) throws HFMException {
		Element root = parse(metaDataFileName).getDocumentElement();
		boolean replace = options.getReplaceEnabled() || options.getClearAllEnabled();
		for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			Element section = (Element) n;
			if (section.getTagName().equals("CURRENCIES")) {
				load(app.dimension(AppFolder.CURRENCY), children(section, "CURRENCY"),
						new ArrayList<Element>(), replace);
			} else if (section.getTagName().equals("DIMENSION")) {
				String name = section.getAttribute("Name");
				int index = app.dimensionIndex(name);
				if (index < 0 || index == AppFolder.YEAR || index == AppFolder.PERIOD
						|| index == AppFolder.VIEW || index == AppFolder.VALUE || index == AppFolder.ICP) {
					throw new HFMException("Dimension '" + name + "' cannot be loaded");
				}
				Dimension dim = app.dimension(index);
				load(dim, grandChildren(section, "MEMBERS", "MEMBER"),
						grandChildren(section, "HIERARCHY", "NODE"), replace);
				if (replace) {
					dropOrphanCells(index, dim);
				}
			}
		}
		AppFolder.writeLog(logFileName, log, options.getLogFileAppend());
	}

	private void load(Dimension dim, List<Element> memberElements, List<Element> nodeElements,
			boolean replace) throws HFMException {
		if (replace) {
			dim.clear();
		}
		int members = 0;
		Set<String> added = new HashSet<String>();
		for (int i = 0; i < memberElements.size(); i++) {
			Element element = memberElements.get(i);
			String label = text(element, "LABEL");
			if (label.length() == 0) {
				log.add("Error: " + dim.getName() + ": member without a label skipped");
				continue;
			}
			if (!dim.contains(label)) {
				added.add(label.toUpperCase());
			}
			Dimension.Member member = dim.addMember(label);
			List<Element> attributes = children(element, "AT");
			for (int a = 0; a < attributes.size(); a++) {
				String value = attributes.get(a).getTextContent().trim();
				if (value.length() > 0) {
					member.props.put(attributes.get(a).getAttribute("Name"), value);
				}
			}
			List<Element> descriptions = children(element, "DESCRIPTION");
			for (int d = 0; d < descriptions.size(); d++) {
				member.props.put("Description." + descriptions.get(d).getAttribute("Language"),
						descriptions.get(d).getTextContent());
			}
			members++;
		}
		int nodes = 0;
		Set<String> rejected = new HashSet<String>();
		for (int i = 0; i < nodeElements.size(); i++) {
			Element element = nodeElements.get(i);
			String child = dim.canonical(text(element, "CHILD"));
			String parentLabel = text(element, "PARENT");
			String parent = parentLabel.length() == 0 || parentLabel.equals(ROOT) ? ""
					: dim.canonical(parentLabel);
			if (child == null || parent == null) {
				log.add("Error: " + dim.getName() + ": node " + parentLabel + " - "
						+ text(element, "CHILD") + " names an unknown member, skipped");
				rejected.add(text(element, "CHILD").toUpperCase());
				continue;
			}
			if (parent.equalsIgnoreCase(child) || dim.descendants(child).contains(parent)) {
				log.add("Error: " + dim.getName() + ": node " + parent + " - " + child
						+ " would make a loop, skipped");
				rejected.add(child.toUpperCase());
				continue;
			}
			if (parent.length() == 0) {
				if (dim.parents(child).isEmpty()) {
					dim.addNode(child, "");
				}
			} else {
				dim.removeNode(child, "");
				dim.addNode(child, parent);
			}
			List<Element> attributes = children(element, "AT");
			for (int a = 0; a < attributes.size(); a++) {
				String value = attributes.get(a).getTextContent().trim();
				if (value.length() > 0) {
					dim.member(child).props.put(attributes.get(a).getAttribute("Name"), value);
				}
			}
			nodes++;
		}
		// A member new to the dimension whose every node was skipped is not added either.
		for (Iterator<String> it = rejected.iterator(); it.hasNext();) {
			String label = it.next();
			if (added.contains(label) && dim.parents(label).isEmpty()) {
				log.add("Error: " + dim.getName() + ": member " + dim.canonical(label) + " not added");
				dim.removeMember(label);
				members--;
			}
		}
		dim.placeOrphans();
		app.saveDimension(dim);
		log.add("Metadata load of " + dim.getName() + ": " + members + " member(s), " + nodes
				+ " node(s) " + (replace ? "replaced" : "merged"));
	}

	private void dropOrphanCells(int index, Dimension dim) throws HFMException {
		List<AppFolder.Cell> cells = app.readData();
		int before = cells.size();
		for (Iterator<AppFolder.Cell> it = cells.iterator(); it.hasNext();) {
			if (!dim.contains(it.next().members[index])) {
				it.remove();
			}
		}
		if (cells.size() != before) {
			app.writeData(cells);
			log.add("Data cells of members no longer in " + dim.getName() + " removed: "
					+ (before - cells.size()));
		}
	}

	private static Document parse(String fileName) throws HFMException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(new File(fileName));
		} catch (Exception ex) {
			throw new HFMException("Cannot read metadata file " + fileName + ": " + ex.getMessage(), ex);
		}
	}

	private static List<Element> children(Element parent, String tagName) {
		List<Element> result = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && ((Element) n).getTagName().equals(tagName)) {
				result.add((Element) n);
			}
		}
		return result;
	}

	private static List<Element> grandChildren(Element parent, String tagName, String childTagName) {
		List<Element> result = new ArrayList<Element>();
		List<Element> sections = children(parent, tagName);
		for (int i = 0; i < sections.size(); i++) {
			result.addAll(children(sections.get(i), childTagName));
		}
		return result;
	}

	private static String text(Element parent, String tagName) {
		List<Element> elements = children(parent, tagName);
		return elements.isEmpty() ? "" : elements.get(0).getTextContent().trim();
	}
}
