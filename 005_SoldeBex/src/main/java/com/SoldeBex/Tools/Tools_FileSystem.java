package com.SoldeBex.Tools;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;

import com.SoldeBex.Shared.ExceptionMonitor;

// File and folder helpers. Folder paths that these return end with the separator, so names can be appended.
public class Tools_FileSystem
{
	public static boolean exists_file(String path)
	{
		return path != null && new File(path).isFile();
	}

	public static boolean exists_path(String path)
	{
		return path != null && new File(path).exists();
	}

	// parent/name, made when missing; null when it cannot be made.
	public static String confirmSubDirectoryExists(String parent, String name)
	{
		try
		{
			File dir = new File(parent, name);
			if (!dir.isDirectory() && !dir.mkdirs())
				return null;
			return withSeparator(dir.getPath());
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		return null;
	}

	public static String convertToUnixFileName(String path)
	{
		return path == null ? null : path.replace('\\', '/');
	}

	// The last name in the path: the file or folder the path stands for.
	public static String getObjectName(String path)
	{
		return new File(path).getName();
	}

	public static boolean copyFile(String source, String destination)
	{
		try
		{
			Files.copy(new File(source).toPath(), new File(destination).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		return false;
	}

	// Copies sourceParent/name with all it holds to destinationParent/name.
	public static boolean copySubdirectory(String sourceParent, String destinationParent, String name)
	{
		try
		{
			copyTree(new File(sourceParent, name), new File(destinationParent, name));
			return true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		return false;
	}

	protected static void copyTree(File source, File destination) throws Exception
	{
		if (source.isDirectory())
		{
			if (!destination.isDirectory() && !destination.mkdirs())
				throw new java.io.IOException(destination.getPath());
			File[] children = source.listFiles();
			if (children != null)
				for (File child : children)
					copyTree(child, new File(destination, child.getName()));
		}
		else
			Files.copy(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public static boolean deleteFile(String path)
	{
		File file = new File(path);
		return file.isFile() && file.delete();
	}

	// Deletes the file or folder (with all it holds) when it exists.
	public static boolean deletePathIfExists(String path)
	{
		File file = new File(path);
		if (!file.exists())
			return false;
		return deleteTree(file);
	}

	protected static boolean deleteTree(File file)
	{
		File[] children = file.isDirectory() ? file.listFiles() : null;
		if (children != null)
			for (File child : children)
				deleteTree(child);
		return file.delete();
	}

	// Copies a resource of the program to a temporary file that is removed when the program ends.
	public static File createTempFileFromResource(String resource)
	{
		try (InputStream in = Tools_FileSystem.class.getResourceAsStream(resource.startsWith("/") ? resource : "/" + resource))
		{
			if (in == null)
				return null;
			String name = new File(resource).getName();
			int dot = name.lastIndexOf('.');
			File file = File.createTempFile("res", dot > 0 ? name.substring(dot) : null);
			file.deleteOnExit();
			Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return file;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		return null;
	}

	public static ArrayList<String> files(String path, boolean fullPath)
	{
		return files(path, fullPath, false);
	}

	// The files in the folder, sorted; with recursive, those in its subfolders too (named from the folder).
	public static ArrayList<String> files(String path, boolean fullPath, boolean recursive)
	{
		ArrayList<String> list = new ArrayList<String>();
		collect(new File(path), "", fullPath, recursive, false, list);
		Collections.sort(list);
		return list;
	}

	public static ArrayList<String> subdirectories(String path, boolean fullPath)
	{
		ArrayList<String> list = new ArrayList<String>();
		collect(new File(path), "", fullPath, false, true, list);
		Collections.sort(list);
		return list;
	}

	protected static void collect(File dir, String prefix, boolean fullPath, boolean recursive, boolean folders, ArrayList<String> list)
	{
		File[] children = dir.listFiles();
		if (children == null)
			return;
		for (File child : children)
		{
			if (child.isDirectory() == folders)
				list.add(fullPath ? (folders ? withSeparator(child.getPath()) : child.getPath()) : prefix + child.getName());
			if (recursive && child.isDirectory())
				collect(child, prefix + child.getName() + File.separator, fullPath, true, folders, list);
		}
	}

	protected static String withSeparator(String path)
	{
		return path.endsWith(File.separator) ? path : path + File.separator;
	}
}
