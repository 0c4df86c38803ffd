/*
 * Int-to-int map over boxed values; get returns -1 when the key is absent, so only containsKey
 * tells a stored -1 from a missing key.
 */
package com.SoldeBex.Map;

import java.util.HashMap;

public class HashMap_Integer
{
	protected final HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

	public void put(int key, int value) { map.put(key, value); }

	public int get(int key) { return map.getOrDefault(key, -1); }

	public boolean containsKey(int key) { return map.containsKey(key); }
}
