package com.BrasaLin.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

// The project's named stacks, each kept in a file <name>.stack in the stack folder; tells listeners when one changes.
public class InterpolatorRegistry
{
	public enum ChangeKind
	{
		VersionAdded,
		Changed,
		Loaded
	}

	public interface Listener
	{
		void onStackEvent(String name, ChangeKind kind);
	}

	protected static final String Extension = ".stack";
	protected String directory;
	protected HashMap<String, ExecutionGuard> stacks = new HashMap<String, ExecutionGuard>();
	protected ArrayList<Listener> listeners = new ArrayList<Listener>();
	protected ExecutionGuard current = null;

	public InterpolatorRegistry(String directory)
	{
		this.directory = directory;
		new File(directory).mkdirs();
	}

	public void addListener(Listener listener)
	{
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	protected void broadcast(String name, ChangeKind kind)
	{
		for (Listener l : new ArrayList<Listener>(listeners))
		{
			try { l.onStackEvent(name, kind); } catch (Exception e) { ExceptionMonitor.add(e); }
		}
	}

	protected String path(String name)
	{
		return new File(directory, name + Extension).getPath();
	}

	// the names of the stacks on disk, sorted
	public ArrayList<String> names()
	{
		ArrayList<String> list = new ArrayList<String>();
		File[] files = new File(directory).listFiles();
		if (files != null)
		{
			for (File f : files)
			{
				if (f.isFile() && f.getName().endsWith(Extension))
					list.add(f.getName().substring(0, f.getName().length() - Extension.length()));
			}
		}
		for (String name : stacks.keySet())
		{
			if (!list.contains(name))
				list.add(name);
		}
		Collections.sort(list);
		return list;
	}

	// the stack of a name, read from its file the first time; an empty one when there is no file
	public ExecutionGuard get(String name) throws Exception
	{
		ExecutionGuard stack = stacks.get(name);
		if (stack == null)
		{
			stack = new ExecutionGuard();
			if (new File(path(name)).isFile())
				stack.load(path(name));
			stacks.put(name, stack);
		}
		current = stack;
		return stack;
	}

	// the stack last opened for viewing or editing; null before any
	public ExecutionGuard getGuard() { return current; }

	// makes a new empty stack; a taken name gets a number appended. Returns the name used.
	public String createStack(String name) throws Exception
	{
		String used = name;
		ArrayList<String> existing = names();
		for (int n = 2; existing.contains(used); n++)
			used = name + "_" + n;
		ExecutionGuard stack = new ExecutionGuard();
		stack.save(path(used));
		stacks.put(used, stack);
		broadcast(used, ChangeKind.VersionAdded);
		return used;
	}

	// saves the stack and tells the listeners it changed
	public void notifyChanged(String name) throws Exception
	{
		get(name).save(path(name));
		broadcast(name, ChangeKind.Changed);
	}

	// saves a stack that was just loaded from another file and tells the listeners
	public void notifyLoaded(String name) throws Exception
	{
		get(name).save(path(name));
		broadcast(name, ChangeKind.Loaded);
	}
}
