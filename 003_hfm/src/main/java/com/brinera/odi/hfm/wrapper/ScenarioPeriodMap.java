/*
 * Groups period labels by scenario member, so a label can be looked up by its position in that
 * scenario's list.
 */
package com.brinera.odi.hfm.wrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ScenarioPeriodMap
{
	private Map scenarioPeriodMap = new HashMap();
	
	public void addPeriod(String scenarioMember, String periodLabel)
	{
		List periods = (List)scenarioPeriodMap.get(scenarioMember);
		
		if (periods != null)
		{
			// The order of addPeriod calls sets each label's index. Duplicates are kept.
			periods.add(periodLabel);
		}
		else
		{
			List newPeriodList = new ArrayList();
			newPeriodList.add(periodLabel);
			scenarioPeriodMap.put(scenarioMember, newPeriodList);
		}
	}
	
	public String getPeriodLabel(String scenarioMember, int period)
	{
		String periodLabel = null;
		List periodList = (List)scenarioPeriodMap.get(scenarioMember);
		
		// An unknown scenario or an index past the end yields null instead of throwing.
		if (periodList != null && period < periodList.size())
			periodLabel = (String)periodList.get(period);
		
		return periodLabel;
	}
}
