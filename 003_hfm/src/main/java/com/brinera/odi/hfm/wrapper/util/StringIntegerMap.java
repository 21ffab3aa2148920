/*
 * Maps string keys to int values, optionally without regard to case. With ignoreCase set, keys are
 * upper-cased on every put, lookup and copy, so "Acct" and "ACCT" share one entry. Values are
 * stored as boxed Integers in a raw HashMap and unboxed on get. clone builds a new map from the
 * current entries, so later puts on one copy do not reach the other.
 */
package com.brinera.odi.hfm.wrapper.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StringIntegerMap 
{
	private final Map map;
	private final boolean ignoreCase;
	
	public StringIntegerMap(boolean ignoreCase) 
	{
		this.map = new HashMap();
		this.ignoreCase = ignoreCase;
	}
	
	public StringIntegerMap(Map sourceMap, boolean ignoreCase) 
	{
		this.ignoreCase = ignoreCase;
		this.map = new HashMap();
		Set keys = sourceMap.keySet();
		String key;
		Integer value;
		for (Iterator kiter = keys.iterator(); kiter.hasNext();) 
		{
			key = (String) kiter.next();
			value = (Integer) sourceMap.get(key);
			if (this.ignoreCase) 
			{
				// When copying with ignoreCase, source keys that differ only in case collapse into
				// one entry. Whichever comes later in HashMap iteration order wins.
				map.put(key.toUpperCase(), value);
			}
			else {
				map.put(key, value);
			}
		}
	}
	
	public Set keySet() 
	{
		// Returns the live key set. Keys show upper-cased when ignoreCase is set, and removals
		// through the set change this map.
		return map.keySet();
	}
	
	public boolean isEmpty() 
	{
		return map.isEmpty();
	}
	
	public boolean containsKey(String key) 
	{
		if (ignoreCase) 
		{
			return map.containsKey(key.toUpperCase());
		}
		
		return map.containsKey(key);
	}
	
	public void put(String key, int value) 
	{
		Integer intValue = new Integer(value);
		
		if (ignoreCase) 
		{
			map.put(key.toUpperCase(), intValue);
		}
		else 
		{
			map.put(key, intValue);
		}
	}
	
	public int get(String key) 
	{
		if (ignoreCase) 
		{
			// A missing key makes map.get return null, and unboxing it throws
			// NullPointerException. Call containsKey first when the key may be absent.
			return ((Integer)map.get(key.toUpperCase())).intValue();
		}
		
		return ((Integer)map.get(key)).intValue();
	}
	
	public void clear() 
	{
		map.clear();
	}
	
	public Object clone() 
	{
		return new StringIntegerMap(map, ignoreCase);
	}
	
	public String toString() {
		// Produces a pseudo-XML listing with CRLF line ends, one Property element per entry in
		// HashMap order, for example <Property key=A value=1/>.
		String lineEnd = "\r\n";
	
		if (map == null) {
			return "";
		}
		else {
			String result =
				"<StringIntegerMap>" + lineEnd;
			
			String strKey;
			String strValue;
			Set keySet = map.keySet();
	
			strKey = null;
			strValue = null;
			for (Iterator kiter = keySet.iterator(); kiter.hasNext();) {
				strKey = (String)kiter.next();
				if (strKey != null) {
					Object value = map.get(strKey);
					strValue = (value != null) ? value.toString() : null;
					if (strValue == null) {
						strValue = "NULL";
					}
				}
				else {
					strKey = "NULL";
					strValue = "NULL";
				}
	
				result =
					result + "<Property key=" + strKey + " value=" + strValue + "/>" + lineEnd;
			}
	
			result =
				result + "</StringIntegerMap>" + lineEnd;
	
			return result;
		}
	}
}
