/*
 * Saves each job as a file named after it plus .job in one folder, which the constructor creates,
 * and tells listeners of every save or delete. A change first loads the previous version, then
 * writes or deletes the file, and then passes the old and new Task (null when deleted) to notify.
 * Listings are rebuilt from the folder on every call.
 */
package com.BrasaLin;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

// The job store: one job file per job in a folder, and the listeners that hear of changes to them
// (registered for a job name, or for all with "").
public class DataStore
{
	public static final String Extension = ".job";
	protected final File folder;
	protected final HashMap<String, ArrayList<RecordListener>> handlers = new HashMap<String, ArrayList<RecordListener>>();

	public DataStore(String directory)
	{
		folder = new File(directory);
		folder.mkdirs();
	}

	protected File file(String name) { return new File(folder, name + Extension); }

	/**
	 * Calls the listeners registered under the job's own name first, then those registered for all
	 * jobs. Each list is copied before the loop, so a listener may add or remove handlers while it
	 * is being called.
	 */
	protected void notify(String name, Task original, Task task)
	{
		for (String key : new String[] { name, "" })
			for (RecordListener listener : new ArrayList<RecordListener>(handlers.getOrDefault(key, new ArrayList<RecordListener>())))
				listener.onRecordChanged(name, original, task);
	}

	/**
	 * A record that isn't a Task is saved as a new Task that carries only its name. The previous
	 * version is loaded before the save so listeners can get both.
	 */
	public void addRecord(DataRecord record)
	{
		Task task = record instanceof Task ? (Task)record : new Task();
		task.setName(record.getName());
		Task original = findEntry(record.getName());
		Task.save(file(record.getName()).getPath(), task);
		notify(record.getName(), original, task);
	}

	public void removeRecord(DataRecord record) { removeEntry(record.getName()); }
	public boolean hasRecord(DataRecord record) { return file(record.getName()).isFile(); }

	/**
	 * Also deletes the job's companion .parameters file. Listeners are told even when no job file
	 * existed, with null as both the old and the new task.
	 */
	public void removeEntry(String name)
	{
		Task original = findEntry(name);
		file(name).delete();
		new File(file(name).getPath() + ".parameters").delete();
		notify(name, original, null);
	}

	public Task findEntry(String name)
	{
		return file(name).isFile() ? Task.loadTask(file(name).getPath()) : null;
	}

	public ArrayList<String> listEntries()
	{
		ArrayList<String> names = new ArrayList<String>();
		File[] files = folder.listFiles((dir, file) -> file.endsWith(Extension));
		if (files != null)
			for (File f : files)
				names.add(f.getName().substring(0, f.getName().length() - Extension.length()));
		java.util.Collections.sort(names);
		return names;
	}

	public ArrayList<String> queryEntries(TaskState state)
	{
		ArrayList<String> names = new ArrayList<String>();
		for (String name : listEntries())
			if (findEntry(name).getState() == state)
				names.add(name);
		return names;
	}

	/**
	 * Adds nothing and returns false when this name's list already holds the listener.
	 */
	public boolean registerHandler(String name, RecordListener listener)
	{
		ArrayList<RecordListener> list = handlers.computeIfAbsent(name, key -> new ArrayList<RecordListener>());
		if (list.contains(listener))
			return false;
		list.add(listener);
		return true;
	}

	public void removeHandler(String name, RecordListener listener)
	{
		if (handlers.containsKey(name))
			handlers.get(name).remove(listener);
	}

	public void unregisterListener(RecordListener listener)
	{
		for (ArrayList<RecordListener> list : handlers.values())
			list.remove(listener);
	}
}
