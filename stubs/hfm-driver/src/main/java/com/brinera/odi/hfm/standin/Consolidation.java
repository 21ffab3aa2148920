/*
 * Stands in for the HFM server behind the native driver library "HFMDriver": the consolidation
 * (executeConsolidate).
 */
package com.brinera.odi.hfm.standin;

import com.brinera.odi.hfm.wrapper.HFMConsolidateOptions;
import com.brinera.odi.hfm.wrapper.HFMException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * For the scenario, year and period (0-based index into the period labels) given, sets each cell
 * of the parent entity to the sum of the same cell (all other members equal) of its children,
 * consolidating children that are parents themselves first. The parent's earlier cells in that
 * slice are replaced. Every consolidation type (0 to 4) sums the same way; a base entity has
 * nothing to consolidate. The entity may be written as "Parent.Entity".
 */
final class Consolidation {

	private final AppFolder app;
	private final HFMConsolidateOptions options;
	private final Map<String, AppFolder.Cell> cells = new LinkedHashMap<String, AppFolder.Cell>();
	private String scenario;
	private String year;
	private String period;

	Consolidation(AppFolder app, HFMConsolidateOptions options) {
		this.app = app;
		this.options = options;
	}

	void run() throws HFMException {
		short type = options.getConsolidationType();
		if (type < HFMConsolidateOptions.CONSOLIDATE_ALL
				|| type > HFMConsolidateOptions.CONSOLIDATE_FORCECALCULATECONTRIBUTION) {
			throw new HFMException("Unknown consolidation type " + type);
		}
		scenario = app.scenario(options.getScenario());
		year = app.member(AppFolder.YEAR, options.getYear());
		String[] periods = app.getPeriodLabels();
		if (options.getPeriod() < 0 || options.getPeriod() >= periods.length) {
			throw new HFMException("Invalid period " + (options.getPeriod() + 1)
					+ ": the periods run from 1 to " + periods.length);
		}
		period = periods[options.getPeriod()];
		String entity = options.getParentEntity() == null ? null : options.getParentEntity().trim();
		Dimension entities = app.dimension(AppFolder.ENTITY);
		if (entity != null && !entities.contains(entity) && entity.indexOf('.') > 0) {
			entity = entity.substring(entity.lastIndexOf('.') + 1);
		}
		entity = app.member(AppFolder.ENTITY, entity);

		List<AppFolder.Cell> stored = app.readData();
		for (int i = 0; i < stored.size(); i++) {
			cells.put(stored.get(i).key(), stored.get(i));
		}
		consolidate(entities, entity, new HashSet<String>());
		app.writeData(cells.values());
	}

	private void consolidate(Dimension entities, String parent, Set<String> path) {
		List<String> children = entities.children(parent);
		if (children.isEmpty() || !path.add(parent.toUpperCase())) {
			return;
		}
		for (int i = 0; i < children.size(); i++) {
			consolidate(entities, children.get(i), path);
		}
		Set<String> childSet = new HashSet<String>();
		for (int i = 0; i < children.size(); i++) {
			childSet.add(children.get(i).toUpperCase());
		}
		Map<String, AppFolder.Cell> sums = new LinkedHashMap<String, AppFolder.Cell>();
		for (Iterator<AppFolder.Cell> it = cells.values().iterator(); it.hasNext();) {
			AppFolder.Cell cell = it.next();
			if (!inSlice(cell)) {
				continue;
			}
			String entity = cell.members[AppFolder.ENTITY];
			if (entity.equalsIgnoreCase(parent)) {
				it.remove();
			} else if (childSet.contains(entity.toUpperCase()) && !Double.isNaN(cell.value)) {
				String[] members = cell.members.clone();
				members[AppFolder.ENTITY] = parent;
				AppFolder.Cell sum = new AppFolder.Cell(members);
				AppFolder.Cell known = sums.get(sum.key());
				if (known == null) {
					sum.value = cell.value;
					sums.put(sum.key(), sum);
				} else {
					known.value += cell.value;
				}
			}
		}
		cells.putAll(sums);
		path.remove(parent.toUpperCase());
	}

	private boolean inSlice(AppFolder.Cell cell) {
		return cell.members[AppFolder.SCENARIO].equalsIgnoreCase(scenario)
				&& cell.members[AppFolder.YEAR].equalsIgnoreCase(year)
				&& cell.members[AppFolder.PERIOD].equalsIgnoreCase(period);
	}
}
