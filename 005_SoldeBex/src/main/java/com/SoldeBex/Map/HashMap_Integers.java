/*
 * Maps int tuples to values, building a HashKey_Integers for each call. The LinkedHashMap keeps
 * insertion order, so getValues returns a new list in the order the keys were first put.
 */
package com.SoldeBex.Map;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class HashMap_Integers<V>
{
	protected final LinkedHashMap<HashKey_Integers, V> map = new LinkedHashMap<HashKey_Integers, V>();

	public void put(V value, int... keys) { map.put(new HashKey_Integers(keys), value); }

	public V get(int... keys) { return map.get(new HashKey_Integers(keys)); }

	public boolean containsKey(int... keys) { return map.containsKey(new HashKey_Integers(keys)); }

	public ArrayList<V> getValues() { return new ArrayList<V>(map.values()); }

	public int size() { return map.size(); }

	public void clear() { map.clear(); }
}
