// Stand-in for the Essbase server's MDX query (cube view, query operation and result) behind the
// Essbase Java API (not the vendor's code). It reads only this form (keywords in any case):
//   SELECT <set> [DIMENSION PROPERTIES <p>, ...] ON COLUMNS|ROWS|AXIS(n) [DIMENSION PROPERTIES ...],
//          ... FROM <application>.<database>
// <set> is {m, ...} or {(m, m, ...), ...}: members by name ([Diet Cola], [Year].[Jan]); every tuple of
// an axis names the same dimensions in the same order. A property is MEMBER_ALIAS, GEN_NUMBER,
// LEVEL_NUMBER or the name of an attribute dimension (the associated attribute member), for every
// dimension of its axis or, written [Dimension].[property], for that one. Dimensions on no axis
// stand at their top member. Cells are ordered with axis 0 fastest. /* */ encloses a comment.
package com.essbase.api.standin;

import com.essbase.api.base.EssException;
import com.essbase.api.dataquery.IEssCubeView;
import com.essbase.api.dataquery.IEssMdAxis;
import com.essbase.api.dataquery.IEssMdDataSet;
import com.essbase.api.dataquery.IEssMdMember;
import com.essbase.api.dataquery.IEssOpMdxQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class StandinMdx implements IEssCubeView, IEssOpMdxQuery, IEssMdDataSet {
	private static final String[] BUILT_IN_PROPERTIES = { "MEMBER_ALIAS", "GEN_NUMBER", "LEVEL_NUMBER" };

	private final StandinCube cube;

	private String query;

	private List<String> tokens;

	private int pos;

	private Axis[] axes;

	private Double[] cells;

	StandinMdx(StandinCube cube) {
		this.cube = cube;
	}

	/**
	 * Returns the cube view itself rather than a separate operation object as the Essbase API
	 * does, so every operation made from one view shares a single query text.
	 */
	public IEssOpMdxQuery createIEssOpMdxQuery() {
		return this;
	}

	/**
	 * The three flags and the member identifier type are ignored here and only the query text is
	 * kept, whereas the Essbase API uses them to shape the query and its result.
	 */
	public void setQuery(boolean flag1, boolean flag2, String query, boolean flag3, EEssMemberIdentifierType memberIdentifierType) {
		this.query = query;
	}

	public void performOperation(IEssOpMdxQuery operation) throws EssException {
		run(((StandinMdx) operation).query);
	}

	public IEssMdDataSet getMdDataSet() throws EssException {
		if (cells == null)
			throw new EssException("No query has been run on this cube view.");
		return this;
	}

	public IEssMdAxis[] getAllAxes() {
		return axes.clone();
	}

	public int getCellCount() {
		return cells.length;
	}

	public boolean isMissingCell(int cellIndex) {
		return cells[cellIndex] == null;
	}

	public double getCellValue(int cellIndex) {
		return cells[cellIndex] == null ? Double.NaN : cells[cellIndex].doubleValue();
	}

	private void run(String text) throws EssException {
		tokens = tokenize(text == null ? "" : text);
		pos = 0;
		Map<Integer, Axis> byNumber = new TreeMap<Integer, Axis>();
		List<StandinMember> used = new ArrayList<StandinMember>();
		expect("SELECT");
		do {
			Axis axis = new Axis();
			List<String[]> properties = new ArrayList<String[]>();
			expect("{");
			if (!accept("}")) {
				do {
					axis.tuples.add(tuple());
				} while (accept(","));
				expect("}");
			}
			properties(properties);
			expect("ON");
			int number = axisNumber();
			properties(properties);
			if (byNumber.put(Integer.valueOf(number), axis) != null)
				throw error("the axis " + number + " is given twice");
			axis.build(properties, used);
		} while (accept(","));
		expect("FROM");
		List<String> from = name();
		if (from.size() != 2 || !from.get(0).equalsIgnoreCase(cube.application) || !from.get(1).equalsIgnoreCase(cube.name))
			throw error("FROM names " + from + ", not " + cube.application + "." + cube.name);
		accept(";");
		if (pos < tokens.size())
			throw error("unexpected " + tokens.get(pos));
		axes = byNumber.values().toArray(new Axis[byNumber.size()]);
		if (!byNumber.containsKey(Integer.valueOf(axes.length - 1)))
			throw error("the axes must be numbered from 0 without gaps");

		int count = 1;
		for (Axis axis : axes)
			count *= axis.tuples.size();
		cells = new Double[count];
		for (int i = 0; i < count; i++) {
			StandinMember[] tuple = cube.baseDimensions.toArray(new StandinMember[0]);
			int rest = i;
			for (Axis axis : axes) {
				for (StandinMember m : axis.tuples.get(rest % axis.tuples.size()))
					tuple[cube.baseDimensions.indexOf(m.dimension)] = m;
				rest /= axis.tuples.size();
			}
			cells[i] = cube.value(tuple);
		}
	}

	private List<StandinMember> tuple() throws EssException {
		List<StandinMember> tuple = new ArrayList<StandinMember>();
		if (accept("(")) {
			do {
				tuple.add(member());
			} while (accept(","));
			expect(")");
		} else
			tuple.add(member());
		return tuple;
	}

	private StandinMember member() throws EssException {
		List<String> parts = name();
		StandinMember m = cube.member(parts.get(parts.size() - 1));
		if (m.isAttribute())
			throw error("the attribute member " + m.name + " cannot stand on an axis");
		return m;
	}

	/** Reads an optional DIMENSION PROPERTIES list as {dimension or null, property} pairs. */
	private void properties(List<String[]> properties) throws EssException {
		if (!accept("DIMENSION"))
			return;
		expect("PROPERTIES");
		do {
			List<String> parts = name();
			properties.add(new String[] { parts.size() > 1 ? parts.get(parts.size() - 2) : null, parts.get(parts.size() - 1) });
		} while (pos + 1 < tokens.size() && tokens.get(pos).equals(",") && !tokens.get(pos + 1).equals("{") && accept(","));
	}

	private int axisNumber() throws EssException {
		if (accept("COLUMNS"))
			return 0;
		if (accept("ROWS"))
			return 1;
		boolean axis = accept("AXIS");
		if (axis)
			expect("(");
		String number = pos < tokens.size() ? tokens.get(pos++) : "";
		if (!number.matches("\\d+"))
			throw error("an axis must be COLUMNS, ROWS or AXIS(n)");
		if (axis)
			expect(")");
		return Integer.parseInt(number);
	}

	/** A name of one or more dotted parts, each a word or [bracketed text]. */
	private List<String> name() throws EssException {
		List<String> parts = new ArrayList<String>();
		do {
			String token = pos < tokens.size() ? tokens.get(pos) : "";
			if (token.length() == 0 || "{}(),.;".indexOf(token.charAt(0)) >= 0)
				throw error("a name is expected instead of '" + token + "'");
			parts.add(token.startsWith("[") ? token.substring(1) : token);
			pos++;
		} while (accept("."));
		return parts;
	}

	private boolean accept(String word) {
		if (pos < tokens.size() && !tokens.get(pos).startsWith("[") && tokens.get(pos).equalsIgnoreCase(word)) {
			pos++;
			return true;
		}
		return false;
	}

	private void expect(String word) throws EssException {
		if (!accept(word))
			throw error(word + " is expected" + (pos < tokens.size() ? " instead of " + tokens.get(pos) : " at the end"));
	}

	private EssException error(String message) {
		return new EssException("MDX: " + message + ".");
	}

	/** Words, punctuation and bracketed names (kept with their opening bracket); comments dropped. */
	private List<String> tokenize(String text) throws EssException {
		List<String> list = new ArrayList<String>();
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int start = i;
			if (Character.isWhitespace(c))
				i++;
			else if (text.startsWith("/*", i)) {
				i = text.indexOf("*/", i + 2) + 2;
				if (i < 2)
					throw error("a /* comment is not closed");
			} else if (c == '[') {
				i = text.indexOf(']', i);
				if (i < 0)
					throw error("a [ is not closed");
				list.add(text.substring(start, i++));
			} else if ("{}(),.;".indexOf(c) >= 0)
				list.add(String.valueOf(text.charAt(i++)));
			else {
				while (i < text.length() && (Character.isLetterOrDigit(text.charAt(i)) || "_-&".indexOf(text.charAt(i)) >= 0))
					i++;
				if (i == start)
					throw error("unexpected character " + c);
				list.add(text.substring(start, i));
			}
		}
		return list;
	}

	private class Axis implements IEssMdAxis {
		final List<List<StandinMember>> tuples = new ArrayList<List<StandinMember>>();

		final List<StandinMember> dimensions = new ArrayList<StandinMember>();

		/** The property names of each dimension of the axis. */
		final List<List<String>> properties = new ArrayList<List<String>>();

		void build(List<String[]> asked, List<StandinMember> used) throws EssException {
			for (int t = 0; t < tuples.size(); t++) {
				List<StandinMember> tuple = tuples.get(t);
				for (int i = 0; i < tuple.size(); i++) {
					if (t == 0) {
						if (used.contains(tuple.get(i).dimension))
							throw error("the dimension " + tuple.get(i).dimension.name + " is named twice");
						used.add(tuple.get(i).dimension);
						dimensions.add(tuple.get(i).dimension);
						properties.add(new ArrayList<String>());
					}
					if (tuple.size() != tuples.get(0).size() || tuple.get(i).dimension != tuples.get(0).get(i).dimension)
						throw error("the tuples of an axis must name the same dimensions in the same order");
				}
			}
			for (String[] property : asked) {
				String name = property[1].toUpperCase();
				if (!Arrays.asList(BUILT_IN_PROPERTIES).contains(name)) {
					StandinMember attribute = cube.member(property[1]);
					if (attribute.parent != null || !attribute.isAttribute())
						throw error("unknown property " + property[1]);
					name = attribute.name;
				}
				int only = property[0] == null ? -1 : dimensions.indexOf(cube.member(property[0]).dimension);
				if (property[0] != null && only < 0)
					throw error("the dimension of the property " + property[0] + "." + property[1] + " is not on its axis");
				for (int d = 0; d < dimensions.size(); d++) {
					if (only < 0 || only == d)
						properties.get(d).add(name);
				}
			}
		}

		public int getTupleCount() {
			return tuples.size();
		}

		public IEssMdMember[] getAllDimensions() {
			return members(dimensions);
		}

		public IEssMdMember[] getAllTupleMembers(int tupleIndex) throws EssException {
			if (tupleIndex < 0 || tupleIndex >= tuples.size())
				throw new EssException("No tuple " + tupleIndex + " on an axis of " + tuples.size() + ".");
			return members(tuples.get(tupleIndex));
		}

		private IEssMdMember[] members(List<StandinMember> list) {
			IEssMdMember[] result = new IEssMdMember[list.size()];
			for (int i = 0; i < result.length; i++)
				result[i] = new MdMember(list.get(i), properties.get(i));
			return result;
		}
	}

	private static class MdMember implements IEssMdMember {
		private final StandinMember member;

		private final List<String> properties;

		MdMember(StandinMember member, List<String> properties) {
			this.member = member;
			this.properties = properties;
		}

		public String getName() {
			return member.name;
		}

		public int getCountProperties() {
			return properties.size();
		}

		public String getPropertyName(int index) {
			return properties.get(index);
		}

		public Object getPropertyValueAny(int index) {
			String property = properties.get(index);
			if (property.equals("MEMBER_ALIAS"))
				return member.alias == null ? "" : member.alias;
			if (property.equals("GEN_NUMBER"))
				return Integer.valueOf(member.generation());
			if (property.equals("LEVEL_NUMBER"))
				return Integer.valueOf(member.level());
			for (StandinMember attribute : member.attributes) {
				if (attribute.dimension.name.equals(property))
					return attribute.name;
			}
			return "";
		}
	}
}
