/*
 * Divides a parent ensemble's traces into groups that share the parent's trace objects rather than
 * copies. setParentEnsemble must be called before any prepare method, because each one reads from
 * the parent. Each prepare method clears the list and rebuilds it from scratch.
 */
package com.SoldeBex.Ensemble;

import java.util.ArrayList;
import java.util.LinkedHashMap;

// Splits an ensemble into groups; each group's ensemble holds the parent's own traces and dictionary.
public class EnsembleGroupManager
{
	public static class GroupInfo
	{
		public int groupId;
		public Ensemble ensemble;

		public GroupInfo(int groupId, Ensemble ensemble)
		{
			this.groupId = groupId;
			this.ensemble = ensemble;
		}
	}

	public final ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();
	/**
	 * The same list object as groups, under a second name.
	 */
	public final ArrayList<GroupInfo> groupInfos = groups;
	protected Ensemble parent = null;

	public void setParentEnsemble(Ensemble ensemble)
	{
		parent = ensemble;
		// Groups built from a previous parent are dropped.
		groups.clear();
	}

	protected GroupInfo newGroup(int groupId)
	{
		GroupInfo group = new GroupInfo(groupId, new Ensemble(parent.dictionary()));
		groups.add(group);
		return group;
	}

	public void prepareNoGrouping()
	{
		groups.clear();
		GroupInfo group = newGroup(0);
		for (int t = 0; t < parent.traceCount(); t++)
			group.ensemble.addExistingTrace(parent.trace(t));
	}

	// consecutive runs of count traces
	public void prepareGroupsBasedOnCount(int count)
	{
		groups.clear();
		// A count of zero or less becomes 1. Five traces with count 2 give groups 0, 1 and 2
		// holding 2, 2 and 1 traces.
		count = Math.max(count, 1);
		for (int t = 0; t < parent.traceCount(); t++)
		{
			if (t % count == 0)
				newGroup(t / count);
			groups.get(groups.size() - 1).ensemble.addExistingTrace(parent.trace(t));
		}
	}

	// one group per value of the header entry, in the order the values first occur
	public void prepareGroupsBasedOnInteger(String table, String column)
	{
		groups.clear();
		int index = parent.dictionary().getEntryIndex(table, column);
		LinkedHashMap<Integer, GroupInfo> byValue = new LinkedHashMap<Integer, GroupInfo>();
		for (int t = 0; t < parent.traceCount(); t++)
		{
			EnsembleTrace trace = parent.trace(t);
			int value = trace.header().getInt(index);
			GroupInfo group = byValue.get(value);
			if (group == null)
			{
				// The header value itself becomes the group id; values 7, 3, 7 give group 7 with
				// two traces, then group 3.
				group = newGroup(value);
				byValue.put(value, group);
			}
			group.ensemble.addExistingTrace(trace);
		}
	}
}
