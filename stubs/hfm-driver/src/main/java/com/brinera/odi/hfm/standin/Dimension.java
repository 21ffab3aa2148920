/*
 * Stands in for the HFM server behind the native driver library "HFMDriver": the outline of one
 * dimension of a stand-in application, read from and written to its <Dimension>.members file.
 */
package com.brinera.odi.hfm.standin;

import com.brinera.odi.hfm.wrapper.HFMException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One dimension: its members (labels matched without regard to case, spelled as first defined)
 * and its hierarchy as parent-child nodes in outline order. A member may sit under several
 * parents; the parent "" is the top of the dimension.
 * <p>
 * File format, one node a line: {@code member;parent[;property=value...]} in outline order, an
 * empty parent for a top member. The member's properties are written on its first line. Lines
 * starting with '#' at the top of the file are a comment kept when the file is rewritten; blank
 * lines are skipped. ';', '\' and line breaks in a field are escaped with '\'.
 */
final class Dimension {

	/**
	 * A member and its properties (metadata attributes and descriptions), in load order.
	 */
	static final class Member {
		final String name;
		final Map<String, String> props = new LinkedHashMap<String, String>();

		Member(String name) {
			this.name = name;
		}
	}

	private final String name;
	private final List<String> comment = new ArrayList<String>();
	private final Map<String, Member> members = new LinkedHashMap<String, Member>();
	/** {child, parent} pairs, canonical spelling, parent "" for a top member. */
	private final List<String[]> nodes = new ArrayList<String[]>();

	Dimension(String name) {
		this.name = name;
	}

	String getName() {
		return name;
	}

	static Dimension read(String name, File file) throws HFMException {
		if (!file.isFile()) {
			throw new HFMException("Members file of dimension " + name + " not found: " + file);
		}
		Dimension dim = new Dimension(name);
		List<String[]> lines = new ArrayList<String[]>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			boolean top = true;
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				if (line.startsWith("#")) {
					if (top) {
						dim.comment.add(line);
					}
					continue;
				}
				top = false;
				if (line.trim().length() == 0) {
					continue;
				}
				String[] fields = AppFolder.splitFields(line);
				String label = fields[0].trim();
				String parent = fields.length > 1 ? fields[1].trim() : "";
				if (label.length() == 0) {
					throw new HFMException("Empty member label in " + file + ": " + line);
				}
				Member member = dim.addMember(label);
				for (int i = 2; i < fields.length; i++) {
					int eq = fields[i].indexOf('=');
					if (eq > 0 && !member.props.containsKey(fields[i].substring(0, eq))) {
						member.props.put(fields[i].substring(0, eq), fields[i].substring(eq + 1));
					}
				}
				lines.add(new String[] { member.name, parent });
			}
		} catch (IOException ex) {
			throw new HFMException("Cannot read " + file + ": " + ex.getMessage(), ex);
		} finally {
			AppFolder.close(reader);
		}
		// Parents are resolved once every member is known, so a child may come before its parent.
		for (int i = 0; i < lines.size(); i++) {
			String[] node = lines.get(i);
			String parent = node[1].length() == 0 ? "" : dim.canonical(node[1]);
			if (parent == null) {
				throw new HFMException("Member " + node[0] + " of dimension " + name
						+ " has the unknown parent " + node[1] + " in " + file);
			}
			dim.addNode(node[0], parent);
		}
		return dim;
	}

	void write(File file) throws HFMException {
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			for (int i = 0; i < comment.size(); i++) {
				writer.write(comment.get(i) + "\n");
			}
			Set<String> written = new HashSet<String>();
			for (int i = 0; i < nodes.size(); i++) {
				String[] node = nodes.get(i);
				StringBuffer line = new StringBuffer();
				line.append(AppFolder.escape(node[0])).append(';').append(AppFolder.escape(node[1]));
				if (written.add(key(node[0]))) {
					Iterator<Map.Entry<String, String>> it = member(node[0]).props.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<String, String> prop = it.next();
						line.append(';').append(AppFolder.escape(prop.getKey() + "=" + prop.getValue()));
					}
				}
				writer.write(line.append('\n').toString());
			}
		} catch (IOException ex) {
			throw new HFMException("Cannot write " + file + ": " + ex.getMessage(), ex);
		} finally {
			AppFolder.close(writer);
		}
	}

	/**
	 * Returns the member's label as the dimension spells it, or null when it is no member.
	 */
	String canonical(String label) {
		Member member = member(label);
		return member == null ? null : member.name;
	}

	boolean contains(String label) {
		return member(label) != null;
	}

	Member member(String label) {
		return label == null ? null : members.get(key(label));
	}

	Collection<Member> members() {
		return members.values();
	}

	/**
	 * Returns the existing member of that label or a new one without a node yet.
	 */
	Member addMember(String label) {
		Member member = member(label);
		if (member == null) {
			member = new Member(label);
			members.put(key(label), member);
		}
		return member;
	}

	/**
	 * Drops a member that has no node.
	 */
	void removeMember(String label) {
		members.remove(key(label));
	}

	/**
	 * Adds the node unless it exists; both labels must be members (or parent "").
	 */
	void addNode(String child, String parent) {
		if (!hasNode(child, parent)) {
			nodes.add(new String[] { canonical(child), parent.length() == 0 ? "" : canonical(parent) });
		}
	}

	boolean hasNode(String child, String parent) {
		for (int i = 0; i < nodes.size(); i++) {
			String[] node = nodes.get(i);
			if (node[0].equalsIgnoreCase(child) && node[1].equalsIgnoreCase(parent)) {
				return true;
			}
		}
		return false;
	}

	void removeNode(String child, String parent) {
		for (Iterator<String[]> it = nodes.iterator(); it.hasNext();) {
			String[] node = it.next();
			if (node[0].equalsIgnoreCase(child) && node[1].equalsIgnoreCase(parent)) {
				it.remove();
			}
		}
	}

	/**
	 * Drops every member and node.
	 */
	void clear() {
		members.clear();
		nodes.clear();
	}

	/**
	 * The parents of a member in outline order; "" stands for the top.
	 */
	List<String> parents(String member) {
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < nodes.size(); i++) {
			String[] node = nodes.get(i);
			if (node[0].equalsIgnoreCase(member)) {
				result.add(node[1]);
			}
		}
		return result;
	}

	/**
	 * The first parent of a member, "" for a top member.
	 */
	String parentOf(String member) {
		List<String> parents = parents(member);
		return parents.isEmpty() ? "" : parents.get(0);
	}

	/**
	 * The children of a member in outline order; parent "" gives the top members.
	 */
	List<String> children(String parent) {
		Set<String> result = new LinkedHashSet<String>();
		for (int i = 0; i < nodes.size(); i++) {
			String[] node = nodes.get(i);
			if (node[1].equalsIgnoreCase(parent)) {
				result.add(node[0]);
			}
		}
		return new ArrayList<String>(result);
	}

	boolean hasChildren(String member) {
		return !children(member).isEmpty();
	}

	/**
	 * The member and everything below it, depth first in outline order; a null or empty top gives
	 * the whole dimension. Each member appears once.
	 */
	List<String> hierarchy(String top) {
		Set<String> result = new LinkedHashSet<String>();
		if (top == null || top.length() == 0) {
			List<String> roots = children("");
			for (int i = 0; i < roots.size(); i++) {
				walk(roots.get(i), result, new HashSet<String>());
			}
		} else {
			walk(canonical(top), result, new HashSet<String>());
		}
		return new ArrayList<String>(result);
	}

	/**
	 * Everything below the member; a null or empty top gives the whole dimension.
	 */
	List<String> descendants(String top) {
		List<String> result = hierarchy(top);
		if (top != null && top.length() > 0) {
			result.remove(canonical(top));
		}
		return result;
	}

	/**
	 * The members without children in hierarchy(top), the top itself when it has none.
	 */
	List<String> base(String top) {
		List<String> all = hierarchy(top);
		List<String> result = new ArrayList<String>();
		for (int i = 0; i < all.size(); i++) {
			if (!hasChildren(all.get(i))) {
				result.add(all.get(i));
			}
		}
		return result;
	}

	private void walk(String member, Set<String> result, Set<String> path) {
		// The path guards against a loop in a hand-edited file.
		if (!path.add(key(member))) {
			return;
		}
		result.add(member);
		List<String> children = children(member);
		for (int i = 0; i < children.size(); i++) {
			walk(children.get(i), result, path);
		}
		path.remove(key(member));
	}

	/**
	 * Gives each member without a node a place at the top.
	 */
	void placeOrphans() {
		Iterator<Member> it = members.values().iterator();
		while (it.hasNext()) {
			Member member = it.next();
			if (parents(member.name).isEmpty()) {
				nodes.add(new String[] { member.name, "" });
			}
		}
	}

	private static String key(String label) {
		return label.toUpperCase();
	}
}
