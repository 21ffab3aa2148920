/*
 * String-to-string map with optional case-insensitive keys; with ignoreCase set, keys are
 * upper-cased on put, lookup and copy. Values keep their case and may be null. combineMaps chains
 * two maps by replacing each value of the first with the second map's entry for that value, when
 * one exists.
 */
package com.brinera.odi.hfm.wrapper.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StringMap 
{
	private final Map map;
	private final boolean ignoreCase;
	
	public StringMap(boolean ignoreCase) 
	{
		this.map = new HashMap();
		this.ignoreCase = ignoreCase;
	}
	
	public StringMap(Map sourceMap, boolean ignoreCase) 
	{
		this.ignoreCase = ignoreCase;
		this.map = new HashMap();
		Set keys = sourceMap.keySet();
		String key;
		String value;
		for (Iterator kiter = keys.iterator(); kiter.hasNext();) 
		{
			key = (String) kiter.next();
			value = (String) sourceMap.get(key);
			if (this.ignoreCase) 
			{
				// With ignoreCase, source keys that differ only in case collapse into one entry,
				// and HashMap iteration order decides which value survives.
				map.put(key.toUpperCase(), value);
			}
			else {
				map.put(key, value);
			}
		}
	}
	
	public Set keySet() 
	{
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
	
	public void put(String key, String value) {
		if (ignoreCase) 
		{
			map.put(key.toUpperCase(), value);
		}
		else 
		{
			map.put(key, value);
		}
	}
	
	public String get(String key) 
	{
		if (ignoreCase) 
		{
			// Returns null both for a missing key and for a key mapped to null. containsKey tells
			// the two apart.
			return (String)map.get(key.toUpperCase());
		}
		
		return (String)map.get(key);
	}
	
	public void clear() 
	{
		map.clear();
	}
	
	public Object clone() 
	{
		return new StringMap(map, ignoreCase);
	}
	
	public static StringMap combineMaps(StringMap firstMap, StringMap secondMap)
	{
		// The work is done on a clone, so firstMap is left unchanged. Only values of existing keys
		// are replaced during iteration, so the key set never changes and the iterator stays
		// valid.
		StringMap  map = (StringMap)firstMap.clone();
		for (Iterator kiter = map.keySet().iterator(); kiter.hasNext();) 
		{
			String key = (String)kiter.next();
			String value = map.get(key);
			
			// Example: first {A→x, B→y} and second {x→1} give {A→1, B→y}. Values not found as keys
			// in the second map are kept as they are.
			if (secondMap.containsKey(value)) 
			{
				map.put(key, secondMap.get(value));
			}
		}		
		
		return map;
	}	
	
	public String toString() {
		// Renders <StringMap>, then one <Property key=K value=V/> line per entry in HashMap order,
		// then </StringMap>, all with CRLF line ends. Null values print as NULL.
		String lineEnd = "\r\n";
	
		if (map == null) {
			return "";
		}
		else {
			String result =
				"<StringMap>" + lineEnd;
			
			String strKey;
			String strValue;
			Set keySet = map.keySet();
	
			strKey = null;
			strValue = null;
			for (Iterator kiter = keySet.iterator(); kiter.hasNext();) {
				strKey = (String)kiter.next();
				if (strKey != null) {
					strValue = (String)map.get(strKey);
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
				result + "</StringMap>" + lineEnd;
	
			return result;
		}
	}
}
