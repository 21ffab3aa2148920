/*
 * Stands in for the HFM server behind the native driver library "HFMDriver": the data extract
 * (executeDataExtract).
 */
package com.brinera.odi.hfm.standin;

import com.brinera.odi.hfm.wrapper.HFMDataExtractOptions;
import com.brinera.odi.hfm.wrapper.HFMException;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes the stored cells that pass the filters into the binary file HFMFlatFileReader reads, in
 * the platform's byte order. One record per group of cells sharing every member but Period:
 * <pre>
 * int len, chars   the Entity's parent (len counts a 0 terminator; 0 for none)
 * 12 x (int len, chars)  the members in server dimension order, the Period slot empty (len 0)
 * byte 0, int numPeriods (the scenario's period labels)
 * numPeriods x double    the values, NaN for no cell or a period outside [start, end]
 * numPeriods x (int len, chars)  the descriptions when asked for, else len 0
 * numPeriods x byte      line items flag, 0
 * </pre>
 * Value i belongs to period label i of the scenario, which is how the reader names the period.
 * Filters: scenarios, years, entities ("Parent.Entity" or "Entity") and accounts as comma-separated
 * lists (none given: all), view 0 Periodic, 1 YTD, 2 the scenario's DefaultView property (YTD when
 * unset).
 */
final class DataExtract {

	private static final String[] VIEWS = { "Periodic", "YTD" };
	private static final String DEFAULT_VIEW_PROPERTY = "DefaultView";

	private final AppFolder app;
	private final HFMDataExtractOptions options;

	DataExtract(AppFolder app, HFMDataExtractOptions options) {
		this.app = app;
		this.options = options;
	}

	/**
	 * The cells of one record: all members but Period, values and descriptions by period index.
	 */
	private static final class Group {
		final String[] members;
		final double[] values;
		final String[] descriptions;

		Group(String[] members, int numPeriods) {
			this.members = members;
			this.values = new double[numPeriods];
			this.descriptions = new String[numPeriods];
			for (int i = 0; i < numPeriods; i++) {
				values[i] = Double.NaN;
			}
		}
	}

	void run(String dataFileName, String logFileName) throws HFMException {
		Set<String> scenarios = filter(AppFolder.SCENARIO, options.getScenarios());
		Set<String> years = filter(AppFolder.YEAR, options.getYears());
		Set<String> entities = filter(AppFolder.ENTITY, options.getParentEntities());
		Set<String> accounts = filter(AppFolder.ACCOUNT, options.getAccounts());
		short view = options.getView();
		if (view < HFMDataExtractOptions.VIEW_PERIODIC || view > HFMDataExtractOptions.VIEW_SCENARIO) {
			throw new HFMException("Unknown view " + view);
		}
		String[] periods = app.getPeriodLabels();
		int start = options.getStartPeriod();
		int end = options.getEndPeriod();
		if (start < 1 || end > periods.length || start > end) {
			throw new HFMException("Invalid period range " + start + " to " + end
					+ ": the periods run from 1 to " + periods.length);
		}
		Map<String, Integer> periodIndex = new HashMap<String, Integer>();
		for (int i = 0; i < periods.length; i++) {
			periodIndex.put(periods[i].toUpperCase(), Integer.valueOf(i));
		}

		Map<String, Group> groups = new LinkedHashMap<String, Group>();
		List<AppFolder.Cell> cells = app.readData();
		for (int i = 0; i < cells.size(); i++) {
			AppFolder.Cell cell = cells.get(i);
			String[] m = cell.members;
			Integer period = periodIndex.get(m[AppFolder.PERIOD].toUpperCase());
			if (period == null || period.intValue() + 1 < start || period.intValue() + 1 > end
					|| !passes(scenarios, m[AppFolder.SCENARIO]) || !passes(years, m[AppFolder.YEAR])
					|| !passes(entities, m[AppFolder.ENTITY]) || !passes(accounts, m[AppFolder.ACCOUNT])
					|| !m[AppFolder.VIEW].equalsIgnoreCase(viewMember(view, m[AppFolder.SCENARIO]))) {
				continue;
			}
			String key = AppFolder.keyOf(m, AppFolder.PERIOD);
			Group group = groups.get(key);
			if (group == null) {
				String[] members = m.clone();
				members[AppFolder.PERIOD] = null;
				group = new Group(members, periods.length);
				groups.put(key, group);
			}
			group.values[period.intValue()] = cell.value;
			group.descriptions[period.intValue()] = cell.description;
		}

		int records = write(dataFileName, groups);
		List<String> log = new ArrayList<String>();
		log.add("Data extract to " + dataFileName + ": " + records + " record(s) of periods " + start
				+ " to " + end);
		AppFolder.writeLog(logFileName, log, options.getLogFileAppend());
	}

	private int write(String dataFileName, Map<String, Group> groups) throws HFMException {
		Dimension entities = app.dimension(AppFolder.ENTITY);
		boolean withDescriptions = options.getExtractDescriptionsEnabled();
		int records = 0;
		NativeWriter out = null;
		try {
			out = new NativeWriter(new BufferedOutputStream(new FileOutputStream(dataFileName)));
			for (Iterator<Group> it = groups.values().iterator(); it.hasNext();) {
				Group group = it.next();
				boolean any = false;
				for (int p = 0; p < group.values.length; p++) {
					any |= !Double.isNaN(group.values[p])
							|| (withDescriptions && group.descriptions[p] != null);
				}
				if (!any) {
					continue;
				}
				out.writeString(entities.parentOf(group.members[AppFolder.ENTITY]));
				for (int d = 0; d < group.members.length; d++) {
					out.writeString(group.members[d]);
				}
				out.writeByte(0);
				out.writeInt(group.values.length);
				for (int p = 0; p < group.values.length; p++) {
					out.writeDouble(group.values[p]);
				}
				for (int p = 0; p < group.values.length; p++) {
					out.writeString(withDescriptions ? group.descriptions[p] : null);
				}
				for (int p = 0; p < group.values.length; p++) {
					out.writeByte(0);
				}
				records++;
			}
		} catch (IOException ex) {
			throw new HFMException("Cannot write extract file " + dataFileName + ": " + ex.getMessage(), ex);
		} finally {
			if (out != null) {
				AppFolder.close(out.out);
			}
		}
		return records;
	}

	private String viewMember(short view, String scenario) throws HFMException {
		if (view != HFMDataExtractOptions.VIEW_SCENARIO) {
			return VIEWS[view];
		}
		String defaultView = app.dimension(AppFolder.SCENARIO).member(scenario).props
				.get(DEFAULT_VIEW_PROPERTY);
		return defaultView == null ? VIEWS[HFMDataExtractOptions.VIEW_YTD] : defaultView;
	}

	/**
	 * The members of a comma-separated filter, upper-cased; null for no filter. A member may be
	 * written as "Parent.Member". An unknown member throws.
	 */
	private Set<String> filter(int dimensionIndex, String list) throws HFMException {
		if (list == null || list.trim().length() == 0) {
			return null;
		}
		Set<String> members = new HashSet<String>();
		String[] items = list.split(",");
		for (int i = 0; i < items.length; i++) {
			String item = items[i].trim();
			if (dimensionIndex == AppFolder.SCENARIO) {
				members.add(app.scenario(item).toUpperCase());
			} else {
				if (dimensionIndex == AppFolder.ENTITY && !app.dimension(dimensionIndex).contains(item)
						&& item.indexOf('.') > 0) {
					item = item.substring(item.lastIndexOf('.') + 1);
				}
				members.add(app.member(dimensionIndex, item).toUpperCase());
			}
		}
		return members;
	}

	private static boolean passes(Set<String> filter, String member) {
		return filter == null || filter.contains(member.toUpperCase());
	}

	/**
	 * Writes ints, doubles and 16-bit chars in the platform's byte order.
	 */
	private static final class NativeWriter {
		final OutputStream out;
		private final ByteBuffer buffer = ByteBuffer.allocate(8).order(ByteOrder.nativeOrder());

		NativeWriter(OutputStream out) {
			this.out = out;
		}

		void writeByte(int b) throws IOException {
			out.write(b);
		}

		void writeInt(int v) throws IOException {
			buffer.clear();
			buffer.putInt(v);
			out.write(buffer.array(), 0, 4);
		}

		void writeDouble(double v) throws IOException {
			buffer.clear();
			buffer.putDouble(v);
			out.write(buffer.array(), 0, 8);
		}

		void writeChar(char c) throws IOException {
			buffer.clear();
			buffer.putChar(c);
			out.write(buffer.array(), 0, 2);
		}

		/**
		 * The length counts a 0 terminator; a null or empty string is written as length 0.
		 */
		void writeString(String s) throws IOException {
			if (s == null || s.length() == 0) {
				writeInt(0);
				return;
			}
			writeInt(s.length() + 1);
			for (int i = 0; i < s.length(); i++) {
				writeChar(s.charAt(i));
			}
			writeChar('\0');
		}
	}
}
