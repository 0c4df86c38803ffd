/*
 * Keeps the elements nearest to one element, sorted by ascending distance and capped at maxCount;
 * the element itself and anything farther than maxDistance are ignored.
 */
package com.SoldeBex.Data;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;

public class ClosestElementList
{
	public final ArrayList<Map.Entry<Integer, Double>> elements = new ArrayList<Map.Entry<Integer, Double>>();
	protected final long id;
	protected final int maxCount;
	protected final double maxDistance;

	public ClosestElementList(long id, int maxCount, double maxDistance)
	{
		this.id = id;
		this.maxCount = maxCount;
		this.maxDistance = maxDistance;
	}

	public void add(long elementId, double distance)
	{
		if (elementId == id || distance > maxDistance)
			return;
		int position = elements.size();
		// Steps back only past strictly larger distances, so a tie goes after the entries already
		// held at that distance.
		while (position > 0 && elements.get(position - 1).getValue() > distance)
			position--;
		// An element that would land past the last kept place is dropped; otherwise the former
		// last entry is removed when the list overflows.
		if (position >= maxCount)
			return;
		// Element IDs are narrowed to int when stored.
		elements.add(position, new AbstractMap.SimpleEntry<Integer, Double>((int) elementId, distance));
		if (elements.size() > maxCount)
			elements.remove(elements.size() - 1);
	}
}
