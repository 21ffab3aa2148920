/*
 * Stands in for the HFM server behind the native driver library "HFMDriver": the storage of one
 * stand-in application, a folder <home>/<cluster>/<application> (see ServerFolder).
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * One application folder, read afresh for every driver call so that each step may run in its own
 * process:
 * <ul>
 * <li>{@code app.properties}: {@code version}, {@code schemaVersion}, {@code languages} (comma
 * separated) and {@code dimensions}, the comma-separated dimension names in server order: Scenario,
 * Year, Period, View, Entity, Value, Account, ICP, then up to four custom dimensions.</li>
 * <li>{@code <Dimension>.members} for every dimension and {@code Currency.members} (see
 * {@link Dimension}).</li>
 * <li>{@code data}: one cell a line, {@code member;...;value;description} with the members in
 * the order of {@code dimensions}, an empty value for a cell holding only a description. Leading
 * '#' lines are a comment kept on rewrite.</li>
 * </ul>
 */
final class AppFolder {

	static final int SCENARIO = 0;
	static final int YEAR = 1;
	static final int PERIOD = 2;
	static final int VIEW = 3;
	static final int ENTITY = 4;
	static final int VALUE = 5;
	static final int ACCOUNT = 6;
	static final int ICP = 7;
	static final int NUM_FIXED_DIMENSIONS = 8;

	static final String CURRENCY = "Currency";

	private static final String[] FIXED_NAMES = { "Scenario", "Year", "Period", "View", "Entity",
			"Value", "Account", "ICP" };

	private static final String DATA_FILE = "data";

	/**
	 * One data cell. A value of NaN means none; a null description means none.
	 */
	static final class Cell {
		final String[] members;
		double value = Double.NaN;
		String description;

		Cell(String[] members) {
			this.members = members;
		}

		String key() {
			return keyOf(members, -1);
		}
	}

	private final File dir;
	private final String name;
	private final Properties props = new Properties();
	private final String[] dimensionNames;
	private final Map<String, Dimension> dimensions = new HashMap<String, Dimension>();
	private final List<String> dataComment = new ArrayList<String>();

	AppFolder(File dir) throws HFMException {
		this.dir = dir;
		this.name = dir.getName();
		File file = new File(dir, "app.properties");
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			props.load(new InputStreamReader(in, "UTF-8"));
		} catch (IOException ex) {
			throw new HFMException("Cannot read " + file + ": " + ex.getMessage(), ex);
		} finally {
			close(in);
		}
		dimensionNames = list("dimensions");
		if (dimensionNames.length < NUM_FIXED_DIMENSIONS || dimensionNames.length > 12) {
			throw new HFMException(file + ": dimensions must list 8 to 12 names");
		}
		for (int i = 0; i < NUM_FIXED_DIMENSIONS; i++) {
			if (!dimensionNames[i].equalsIgnoreCase(FIXED_NAMES[i])) {
				throw new HFMException(file + ": dimension " + (i + 1) + " must be " + FIXED_NAMES[i]);
			}
		}
	}

	String getName() {
		return name;
	}

	String getVersion() {
		return props.getProperty("version", "");
	}

	String getSchemaVersion() {
		return props.getProperty("schemaVersion", "");
	}

	String[] getLanguages() {
		return list("languages");
	}

	String[] getDimensionNames() {
		return dimensionNames.clone();
	}

	String[] getCustomDimensionNames() {
		String[] names = new String[dimensionNames.length - NUM_FIXED_DIMENSIONS];
		System.arraycopy(dimensionNames, NUM_FIXED_DIMENSIONS, names, 0, names.length);
		return names;
	}

	/**
	 * The position of a dimension in server order, ignoring case; -1 for none.
	 */
	int dimensionIndex(String dimensionName) {
		for (int i = 0; dimensionName != null && i < dimensionNames.length; i++) {
			if (dimensionNames[i].equalsIgnoreCase(dimensionName)) {
				return i;
			}
		}
		return -1;
	}

	Dimension dimension(int index) throws HFMException {
		return dimension(dimensionNames[index]);
	}

	/**
	 * A dimension (or Currency) by name, ignoring case; null when the application has none.
	 */
	Dimension dimension(String dimensionName) throws HFMException {
		String fileName;
		int index = dimensionIndex(dimensionName);
		if (index >= 0) {
			fileName = dimensionNames[index];
		} else if (CURRENCY.equalsIgnoreCase(dimensionName)) {
			fileName = CURRENCY;
		} else {
			return null;
		}
		Dimension dim = dimensions.get(fileName);
		if (dim == null) {
			dim = Dimension.read(fileName, new File(dir, fileName + ".members"));
			dimensions.put(fileName, dim);
		}
		return dim;
	}

	void saveDimension(Dimension dim) throws HFMException {
		dim.write(new File(dir, dim.getName() + ".members"));
	}

	/**
	 * The member as the dimension spells it; HFMException naming the dimension when it is none.
	 */
	String member(int dimensionIndex, String label) throws HFMException {
		String member = dimension(dimensionIndex).canonical(label == null ? null : label.trim());
		if (member == null) {
			throw new HFMException("Invalid member '" + label + "' of dimension "
					+ dimensionNames[dimensionIndex]);
		}
		return member;
	}

	/**
	 * A Scenario member; an unknown one fails with the server's code 110 in the message, which
	 * ODIHFMDataExtracter turns into its own message.
	 */
	String scenario(String label) throws HFMException {
		String member = dimension(SCENARIO).canonical(label == null ? null : label.trim());
		if (member == null) {
			throw new HFMException("Invalid member '" + label + "' of dimension "
					+ dimensionNames[SCENARIO] + " (code '110')");
		}
		return member;
	}

	/**
	 * The base members of the Period dimension in outline order; every scenario uses them.
	 */
	String[] getPeriodLabels() throws HFMException {
		List<String> base = dimension(PERIOD).base(null);
		return base.toArray(new String[base.size()]);
	}

	List<Cell> readData() throws HFMException {
		File file = new File(dir, DATA_FILE);
		List<Cell> cells = new ArrayList<Cell>();
		dataComment.clear();
		if (!file.exists()) {
			return cells;
		}
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			int lineNo = 0;
			boolean top = true;
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				lineNo++;
				if (line.startsWith("#")) {
					if (top) {
						dataComment.add(line);
					}
					continue;
				}
				top = false;
				if (line.trim().length() == 0) {
					continue;
				}
				String[] fields = splitFields(line);
				if (fields.length < dimensionNames.length + 1) {
					throw new HFMException(file + " line " + lineNo + ": expected "
							+ (dimensionNames.length + 2) + " fields");
				}
				String[] members = new String[dimensionNames.length];
				System.arraycopy(fields, 0, members, 0, members.length);
				Cell cell = new Cell(members);
				String value = fields[members.length].trim();
				if (value.length() > 0) {
					cell.value = Double.parseDouble(value);
				}
				if (fields.length > members.length + 1 && fields[members.length + 1].length() > 0) {
					cell.description = fields[members.length + 1];
				}
				cells.add(cell);
			}
		} catch (IOException ex) {
			throw new HFMException("Cannot read " + file + ": " + ex.getMessage(), ex);
		} catch (NumberFormatException ex) {
			throw new HFMException("Bad value in " + file + ": " + ex.getMessage(), ex);
		} finally {
			close(reader);
		}
		return cells;
	}

	/**
	 * Rewrites the data file; cells with neither value nor description are dropped.
	 */
	void writeData(Collection<Cell> cells) throws HFMException {
		File file = new File(dir, DATA_FILE);
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			for (int i = 0; i < dataComment.size(); i++) {
				writer.write(dataComment.get(i) + "\n");
			}
			for (Iterator<Cell> it = cells.iterator(); it.hasNext();) {
				Cell cell = it.next();
				if (Double.isNaN(cell.value) && cell.description == null) {
					continue;
				}
				StringBuffer line = new StringBuffer();
				for (int i = 0; i < cell.members.length; i++) {
					line.append(escape(cell.members[i])).append(';');
				}
				if (!Double.isNaN(cell.value)) {
					line.append(formatValue(cell.value));
				}
				line.append(';');
				if (cell.description != null) {
					line.append(escape(cell.description));
				}
				writer.write(line.append('\n').toString());
			}
		} catch (IOException ex) {
			throw new HFMException("Cannot write " + file + ": " + ex.getMessage(), ex);
		} finally {
			close(writer);
		}
	}

	/**
	 * Joins the members upper-cased, leaving out the one at index skip (-1 for none).
	 */
	static String keyOf(String[] members, int skip) {
		StringBuffer key = new StringBuffer();
		for (int i = 0; i < members.length; i++) {
			if (i != skip) {
				key.append(members[i].toUpperCase()).append('\u0001');
			}
		}
		return key.toString();
	}

	static String formatValue(double value) {
		if (value == Math.rint(value) && Math.abs(value) < 1e15) {
			return Long.toString((long) value);
		}
		return Double.toString(value);
	}

	/**
	 * Splits a line at every ';' not escaped by '\' and unescapes the fields.
	 */
	static String[] splitFields(String line) {
		List<String> fields = new ArrayList<String>();
		StringBuffer field = new StringBuffer();
		for (int i = 0; i < line.length(); i++) {
			char ch = line.charAt(i);
			if (ch == '\\' && i + 1 < line.length()) {
				char next = line.charAt(++i);
				field.append(next == 'n' ? '\n' : next == 'r' ? '\r' : next);
			} else if (ch == ';') {
				fields.add(field.toString());
				field.setLength(0);
			} else {
				field.append(ch);
			}
		}
		fields.add(field.toString());
		return fields.toArray(new String[fields.size()]);
	}

	static String escape(String s) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == ';' || ch == '\\') {
				sb.append('\\').append(ch);
			} else if (ch == '\n') {
				sb.append("\\n");
			} else if (ch == '\r') {
				sb.append("\\r");
			} else {
				sb.append(ch);
			}
		}
		return sb.toString();
	}

	/**
	 * Writes log lines as UTF-16 with a byte order mark, as HFMDataLoader reads the log back.
	 * Appending to a non-empty log adds no second mark.
	 */
	static void writeLog(String logFileName, List<String> lines, boolean append) throws HFMException {
		if (logFileName == null || logFileName.length() == 0) {
			return;
		}
		File file = new File(logFileName);
		boolean continued = append && file.length() > 0;
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(file, continued),
					continued ? "UTF-16BE" : "UTF-16");
			for (int i = 0; i < lines.size(); i++) {
				writer.write(lines.get(i));
				writer.write(System.getProperty("line.separator"));
			}
		} catch (IOException ex) {
			throw new HFMException("Cannot write log " + logFileName + ": " + ex.getMessage(), ex);
		} finally {
			close(writer);
		}
	}

	private String[] list(String key) {
		String value = props.getProperty(key, "").trim();
		if (value.length() == 0) {
			return new String[0];
		}
		String[] items = value.split(",");
		for (int i = 0; i < items.length; i++) {
			items[i] = items[i].trim();
		}
		return items;
	}

	static void close(java.io.Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException ex) {
		}
	}
}
