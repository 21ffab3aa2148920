/*
 * Stands in for the HFM server behind the native driver library "HFMDriver": the data load
 * (executeDataLoad).
 */
package com.brinera.odi.hfm.standin;

import com.brinera.odi.hfm.wrapper.HFMDataLoadOptions;
import com.brinera.odi.hfm.wrapper.HFMException;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Loads the UTF-16 file HFMDataLoader writes:
 * <pre>
 * !Column_Order = Scenario, Year, ...      (the dimensions, each once, in the order of the lines)
 * !DATA
 * member;member;...;value
 * !DESCRIPTIONS
 * member;member;...;"description"
 * </pre>
 * Each line is checked (field count, every member in its dimension, a base Period member, a
 * number as value); a rejected line is logged as {@code Line: <n>, Error: <reason>}, which
 * HFMDataLoader counts. The accepted lines are applied by import mode: replace (and replace by
 * security) first clears every Scenario/Year/Period/Entity/Value slice the file touches, merge
 * overwrites the cells in the file, accumulate adds to them. Within the file a later line for the
 * same cell wins, or adds to the earlier one when accumulating within the file.
 */
final class DataLoad {

	private static final String COLUMN_ORDER = "!Column_Order";
	private static final String DATA = "!DATA";
	private static final String DESCRIPTIONS = "!DESCRIPTIONS";

	private final AppFolder app;
	private final HFMDataLoadOptions options;

	DataLoad(AppFolder app, HFMDataLoadOptions options) {
		this.app = app;
		this.options = options;
	}

	void run(String dataFileName, String logFileName) throws HFMException {
		short mode = options.getImportMode();
		if (mode < HFMDataLoadOptions.IMPORT_MODE_REPLACE
				|| mode > HFMDataLoadOptions.IMPORT_MODE_REPLACEBYSECURITY) {
			throw new HFMException("Unknown import mode " + mode);
		}
		List<String> lines = readLines(dataFileName);
		List<String> log = new ArrayList<String>();
		String[] dimensionNames = app.getDimensionNames();
		int[] columns = null;
		String section = null;
		// Cells of the file: a NaN value or a null description means the file gave none.
		Map<String, AppFolder.Cell> fileCells = new LinkedHashMap<String, AppFolder.Cell>();
		int accepted = 0;
		int rejected = 0;

		for (int i = 0; i < lines.size(); i++) {
			int lineNo = i + 1;
			String line = lines.get(i);
			if (line.trim().length() == 0) {
				continue;
			}
			if (line.startsWith(COLUMN_ORDER)) {
				try {
					columns = parseColumnOrder(line, dimensionNames);
				} catch (HFMException ex) {
					log.add(error(lineNo, ex.getMessage()));
					AppFolder.writeLog(logFileName, log, options.getLogFileAppend());
					throw ex;
				}
				continue;
			}
			if (line.trim().equals(DATA) || line.trim().equals(DESCRIPTIONS)) {
				section = line.trim();
				continue;
			}
			String reason = null;
			AppFolder.Cell cell = null;
			// A description may hold ';', so its line splits into the member fields and the rest.
			String[] fields = line.split(";", DESCRIPTIONS.equals(section) && columns != null
					? columns.length + 1 : -1);
			if (columns == null || section == null) {
				reason = "Line before the " + COLUMN_ORDER + " header or a section header";
			} else if (fields.length != columns.length + 1) {
				reason = "Expected " + (columns.length + 1) + " fields, found " + fields.length;
			} else {
				String[] members = new String[dimensionNames.length];
				for (int c = 0; c < columns.length && reason == null; c++) {
					Dimension dim = app.dimension(columns[c]);
					members[columns[c]] = dim.canonical(fields[c].trim());
					if (members[columns[c]] == null) {
						reason = "Invalid member '" + fields[c] + "' of dimension "
								+ dimensionNames[columns[c]];
					} else if (columns[c] == AppFolder.PERIOD && dim.hasChildren(members[columns[c]])) {
						reason = "Period '" + fields[c] + "' is not a base period";
					}
				}
				if (reason == null) {
					cell = new AppFolder.Cell(members);
				}
			}
			String last = fields[fields.length - 1].trim();
			if (reason == null && section.equals(DATA)) {
				try {
					cell.value = Double.parseDouble(last);
				} catch (NumberFormatException ex) {
					cell.value = Double.NaN;
				}
				if (Double.isNaN(cell.value) || Double.isInfinite(cell.value)) {
					reason = "Invalid data value '" + last + "'";
				}
			} else if (reason == null) {
				cell.description = unquote(last);
			}
			if (reason != null) {
				log.add(error(lineNo, reason));
				rejected++;
				continue;
			}
			accepted++;
			AppFolder.Cell known = fileCells.get(cell.key());
			if (known == null) {
				fileCells.put(cell.key(), cell);
			} else if (section.equals(DATA)) {
				known.value = options.getAccumulateWithinFile() && !Double.isNaN(known.value)
						? known.value + cell.value : cell.value;
			} else {
				known.description = cell.description;
			}
		}

		apply(fileCells, mode);
		log.add("Data load of " + dataFileName + ": " + accepted + " line(s) loaded, " + rejected
				+ " line(s) rejected");
		AppFolder.writeLog(logFileName, log, options.getLogFileAppend());
	}

	private void apply(Map<String, AppFolder.Cell> fileCells, short mode) throws HFMException {
		Map<String, AppFolder.Cell> cells = new LinkedHashMap<String, AppFolder.Cell>();
		List<AppFolder.Cell> stored = app.readData();
		for (int i = 0; i < stored.size(); i++) {
			cells.put(stored.get(i).key(), stored.get(i));
		}
		if (mode == HFMDataLoadOptions.IMPORT_MODE_REPLACE
				|| mode == HFMDataLoadOptions.IMPORT_MODE_REPLACEBYSECURITY) {
			Set<String> slices = new HashSet<String>();
			for (Iterator<AppFolder.Cell> it = fileCells.values().iterator(); it.hasNext();) {
				slices.add(slice(it.next()));
			}
			for (Iterator<AppFolder.Cell> it = cells.values().iterator(); it.hasNext();) {
				if (slices.contains(slice(it.next()))) {
					it.remove();
				}
			}
		}
		for (Iterator<AppFolder.Cell> it = fileCells.values().iterator(); it.hasNext();) {
			AppFolder.Cell cell = it.next();
			AppFolder.Cell known = cells.get(cell.key());
			if (known == null) {
				known = new AppFolder.Cell(cell.members);
				cells.put(cell.key(), known);
			}
			if (!Double.isNaN(cell.value)) {
				known.value = mode == HFMDataLoadOptions.IMPORT_MODE_ACCUMULATE
						&& !Double.isNaN(known.value) ? known.value + cell.value : cell.value;
			}
			if (cell.description != null) {
				known.description = cell.description.length() == 0 ? null : cell.description;
			}
		}
		app.writeData(cells.values());
	}

	/**
	 * Maps each column of the header to its dimension; every dimension must appear once.
	 */
	private static int[] parseColumnOrder(String line, String[] dimensionNames) throws HFMException {
		int eq = line.indexOf('=');
		String[] names = line.substring(eq + 1).split(",");
		int[] columns = new int[names.length];
		boolean[] seen = new boolean[dimensionNames.length];
		for (int i = 0; i < names.length; i++) {
			columns[i] = -1;
			for (int d = 0; d < dimensionNames.length; d++) {
				if (dimensionNames[d].equalsIgnoreCase(names[i].trim())) {
					columns[i] = d;
				}
			}
			if (columns[i] < 0 || seen[columns[i]]) {
				throw new HFMException("Unknown or repeated dimension '" + names[i].trim() + "' in "
						+ COLUMN_ORDER);
			}
			seen[columns[i]] = true;
		}
		for (int d = 0; d < seen.length; d++) {
			if (!seen[d]) {
				throw new HFMException("Dimension " + dimensionNames[d] + " is missing from "
						+ COLUMN_ORDER);
			}
		}
		return columns;
	}

	private static String slice(AppFolder.Cell cell) {
		String[] m = cell.members;
		return AppFolder.keyOf(new String[] { m[AppFolder.SCENARIO], m[AppFolder.YEAR],
				m[AppFolder.PERIOD], m[AppFolder.ENTITY], m[AppFolder.VALUE] }, -1);
	}

	private static String unquote(String s) {
		if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
			return s.substring(1, s.length() - 1);
		}
		return s;
	}

	private static String error(int lineNo, String reason) {
		return "Line: " + lineNo + ", Error: " + reason;
	}

	/**
	 * Reads the file as UTF-16; its byte order mark gives the byte order.
	 */
	private static List<String> readLines(String fileName) throws HFMException {
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-16"));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				lines.add(line.replace("\ufeff", ""));
			}
		} catch (IOException ex) {
			throw new HFMException("Cannot read data file " + fileName + ": " + ex.getMessage(), ex);
		} finally {
			AppFolder.close(reader);
		}
		return lines;
	}
}
