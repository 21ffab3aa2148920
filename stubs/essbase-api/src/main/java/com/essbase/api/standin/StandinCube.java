// Stand-in for an Essbase database (cube) behind the Essbase Java API (not the vendor's code), read
// from two plain text files of its folder <home>/<application>/<database>/ ('#' starts a comment):
//   outline  one member a line in outline order: name|parent|key=value|... . A line with no parent is
//            a dimension (type=accounts or type=attribute marks its kind). Keys: alias, storage
//            (S N O V X or a code), consolidation (+ - * / % ~ ^ or a code), twopass (T), uda (a,b),
//            formula, comment, timebalance (F L A or a code), skip (M Z B or a code), expense (E),
//            currconv (N C or a code), currcategory, attributes (attribute members, comma-separated).
//   cells    one stored cell a line: one member of every dimension that is no attribute dimension, in
//            any order, then the value or #Missing: Jan|Sales|Cola|East|100
// A cell that is not stored is consolidated from the children of its first member that has any,
// each child's value applied with its consolidation operator (~ and ^ children left out); with no
// stored value below, the cell is #Missing. Names are matched ignoring case.
package com.essbase.api.standin;

import com.essbase.api.base.EssException;
import com.essbase.api.dataquery.IEssCubeView;
import com.essbase.api.datasource.IEssCube;
import com.essbase.api.metadata.IEssDimension;
import com.essbase.api.metadata.IEssMember;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class StandinCube implements IEssCube {
	final String application;

	final String name;

	/** The dimensions that are no attribute dimension, in outline order; a cell has one member of each. */
	final List<StandinMember> baseDimensions = new ArrayList<StandinMember>();

	private final Map<String, StandinMember> members = new HashMap<String, StandinMember>();

	private final Map<String, Double> cells = new HashMap<String, Double>();

	StandinCube(String application, String name, File folder) throws EssException {
		this.application = application;
		this.name = name;
		File outline = new File(folder, "outline");
		Map<StandinMember, String> associations = new LinkedHashMap<StandinMember, String>();
		List<String> lines = read(outline);
		for (int n = 0; n < lines.size(); n++) {
			String line = lines.get(n).trim();
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			String[] parts = line.split("\\|", -1);
			String memberName = parts[0].trim();
			String parentName = parts.length > 1 ? parts[1].trim() : "";
			StandinMember parent = null;
			if (parentName.length() > 0 && (parent = members.get(parentName.toUpperCase())) == null)
				throw error(outline, n, "the parent " + parentName + " is not listed before its child");
			if (memberName.length() == 0 || members.containsKey(memberName.toUpperCase()))
				throw error(outline, n, "the member name is empty or listed twice");
			StandinMember m = new StandinMember(memberName, parent);
			members.put(memberName.toUpperCase(), m);
			for (int i = 2; i < parts.length; i++) {
				if (parts[i].trim().length() == 0)
					continue;
				int eq = parts[i].indexOf('=');
				String key = eq < 0 ? parts[i].trim() : parts[i].substring(0, eq).trim().toLowerCase();
				String value = eq < 0 ? "" : parts[i].substring(eq + 1).trim();
				if (key.equals("type"))
					m.type = value;
				else if (key.equals("alias"))
					m.alias = value;
				else if (key.equals("storage"))
					m.share = code(outline, n, value, IEssMember.EEssShareOption.LETTERS);
				else if (key.equals("consolidation"))
					m.consolidation = code(outline, n, value, IEssMember.EEssConsolidationType.LETTERS);
				else if (key.equals("twopass"))
					m.twoPass = value.equalsIgnoreCase("T");
				else if (key.equals("uda"))
					m.udas = value.split("\\s*,\\s*");
				else if (key.equals("formula"))
					m.formula = value;
				else if (key.equals("comment"))
					m.comment = value;
				else if (key.equals("timebalance"))
					m.timeBalance = code(outline, n, value, IEssMember.EEssTimeBalanceOption.LETTERS);
				else if (key.equals("skip"))
					m.timeBalanceSkip = code(outline, n, value, IEssMember.EEssTimeBalanceSkipOption.LETTERS);
				else if (key.equals("expense"))
					m.expense = value.equalsIgnoreCase("E");
				else if (key.equals("currconv"))
					m.currencyConversion = code(outline, n, value, IEssMember.EEssCurrencyConversionType.LETTERS);
				else if (key.equals("currcategory"))
					m.currencyCategory = value;
				else if (key.equals("attributes"))
					associations.put(m, value);
				else
					throw error(outline, n, "unknown property " + key);
			}
			if (parent == null && !m.isAttribute())
				baseDimensions.add(m);
		}
		for (Map.Entry<StandinMember, String> association : associations.entrySet()) {
			for (String attribute : association.getValue().split("\\s*,\\s*")) {
				StandinMember a = members.get(attribute.toUpperCase());
				if (a == null || !a.isAttribute())
					throw new EssException(outline + ": " + attribute + " (associated with " + association.getKey().name
							+ ") is no attribute member.");
				association.getKey().attributes.add(a);
			}
		}
		readCells(new File(folder, "cells"));
	}

	private void readCells(File file) throws EssException {
		List<String> lines = read(file);
		for (int n = 0; n < lines.size(); n++) {
			String line = lines.get(n).trim();
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			String[] parts = line.split("\\|");
			StandinMember[] tuple = new StandinMember[baseDimensions.size()];
			for (int i = 0; i < parts.length - 1; i++) {
				StandinMember m = members.get(parts[i].trim().toUpperCase());
				int d = m == null ? -1 : baseDimensions.indexOf(m.dimension);
				if (d < 0 || tuple[d] != null)
					throw error(file, n, parts[i].trim() + " is no member or its dimension is named twice");
				tuple[d] = m;
			}
			for (int d = 0; d < tuple.length; d++) {
				if (tuple[d] == null)
					throw error(file, n, "no member of the dimension " + baseDimensions.get(d).name);
			}
			String value = parts[parts.length - 1].trim();
			try {
				cells.put(key(tuple), value.equalsIgnoreCase("#Missing") ? null : Double.valueOf(value));
			} catch (NumberFormatException e) {
				throw error(file, n, "the value " + value + " is no number");
			}
		}
	}

	StandinMember member(String memberName) throws EssException {
		StandinMember m = members.get(memberName.toUpperCase());
		if (m == null)
			throw new EssException("There is no member " + memberName + " in " + application + "." + name + ".");
		return m;
	}

	/** The cell at one member of each base dimension (in baseDimensions order); null for #Missing. */
	Double value(StandinMember[] tuple) {
		String key = key(tuple);
		if (cells.containsKey(key))
			return cells.get(key);
		for (int d = 0; d < tuple.length; d++) {
			if (tuple[d].children.isEmpty())
				continue;
			Double total = null;
			for (StandinMember child : tuple[d].children) {
				StandinMember[] childTuple = tuple.clone();
				childTuple[d] = child;
				Double v = value(childTuple);
				if (v == null || child.consolidation > 4)
					continue;
				double t = total == null ? 0 : total.doubleValue();
				switch (child.consolidation) {
				case 0:
					t += v;
					break;
				case 1:
					t -= v;
					break;
				case 2:
					t = total == null ? v : t * v;
					break;
				case 3:
					t = total == null ? v : t / v;
					break;
				case 4:
					t = total == null ? v : t / v * 100;
					break;
				}
				total = Double.valueOf(t);
			}
			return total;
		}
		return null;
	}

	public IEssDimension getDimension(String dimensionOrMemberName) throws EssException {
		return member(dimensionOrMemberName).dimension;
	}

	public IEssMember getMember(String memberName) throws EssException {
		return member(memberName);
	}

	public IEssCubeView openCubeView(String viewName) {
		return new StandinMdx(this);
	}

	private static String key(StandinMember[] tuple) {
		StringBuilder sb = new StringBuilder();
		for (StandinMember m : tuple)
			sb.append(m.name.toUpperCase()).append('|');
		return sb.toString();
	}

	/** A code given as digits, or the letter of one; none gives 0. */
	private static int code(File file, int line, String value, String[] letters) throws EssException {
		if (value.matches("\\d+"))
			return Integer.parseInt(value);
		for (int i = 0; i < letters.length; i++) {
			if (letters[i].equalsIgnoreCase(value))
				return i;
		}
		throw error(file, line, "unknown option " + value);
	}

	private static EssException error(File file, int line, String message) {
		return new EssException(file + " line " + (line + 1) + ": " + message + ".");
	}

	private static List<String> read(File file) throws EssException {
		List<String> lines = new ArrayList<String>();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			try {
				for (String line = in.readLine(); line != null; line = in.readLine())
					lines.add(line);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new EssException("Cannot read " + file + ": " + e.getMessage());
		}
		return lines;
	}
}
