/*
 * Opens Swing file and directory dialogs and returns the chosen absolute path, or null on cancel
 * or error. The last directory used is remembered in the user Preferences tree under prefKey.
 * prepareCurrentPath points a new chooser at that directory before the dialog opens, and
 * saveCurrentPath stores the chooser's directory after approval. Tools_Widget.widgetFlag changes
 * the flow: in several methods it skips showing the dialog, or skips the approval and directory
 * checks. Exceptions are passed to ExceptionMonitor, and the method then returns null.
 */
package com.SoldeBex.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public class Tools_Chooser
{
	/**
	 * Preference key read by prepareCurrentPath and written by saveCurrentPath, so every dialog
	 * that calls both shares one remembered directory.
	 */
	private static final String prefKey;

	static
	{
		// XOR-decodes the preferences key
		char ac[] = "".toCharArray();
		// Each character is XORed with one of five key values chosen by its index modulo 5.
		for(int j = 0; j < ac.length; j++)
			ac[j] ^= (char)(j % 5 == 0 ? 123 : j % 5 == 1 ? 6 : j % 5 == 2 ? 90 : j % 5 == 3 ? 12 : 108);

		prefKey = (new String(ac)).intern();
	}


	/**
	 * Returns the stored directory, or an empty string when none is stored or an exception occurs.
	 * The chooser is moved there only when widgetFlag is clear, the chooser is non-null and the
	 * path exists.
	 */
	public static String prepareCurrentPath(JFileChooser chooser)
	{
		try
		{
			String currentDirectoryPath = Preferences.userRoot().get(prefKey, "");
			if(!Tools_Widget.widgetFlag)
			{
				if(chooser == null) return currentDirectoryPath;
				// A directory that does not exist is not applied, so the chooser keeps its default
				// start directory.
				if(!Tools_FileSystem.exists_path(currentDirectoryPath)) return currentDirectoryPath;

				chooser.setCurrentDirectory(new File(currentDirectoryPath));
			}

			return currentDirectoryPath;
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return "";
	}


	/**
	 * Persists the chooser's current directory, but only when that path exists, so a stale
	 * location never replaces one already stored.
	 */
	public static void saveCurrentPath(JFileChooser chooser)
	{
		try
		{
			if(!Tools_Widget.widgetFlag)
			{
				if(chooser == null) return;
			}

			String currentDirectoryPath = chooser.getCurrentDirectory().getAbsolutePath();
			if(!Tools_FileSystem.exists_path(currentDirectoryPath)) return;
			Preferences root = Preferences.userRoot();

			root.put( prefKey, currentDirectoryPath);

			// sync and flush push the new value to the backing store immediately rather than at
			// some later point.
			root.sync();
			root.flush();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	

	/**
	 * Starts in the given directory and neither reads nor writes the remembered path. When
	 * widgetFlag is clear, a cancel or a directory selection yields null.
	 */
	public static String getSaveFileName_StartPath(String startpath,String extension)
	{
		boolean widgetFlag = Tools_Widget.widgetFlag;
		try
		{
			  JFileChooser chooser = new JFileChooser();
			  chooser.setCurrentDirectory(new File( startpath ));
			  chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			  int result = chooser.showSaveDialog(null);
			  if(!widgetFlag)
			  {
				  if(result != JFileChooser.APPROVE_OPTION) return null;
				  File theFile = chooser.getSelectedFile();
				  if(widgetFlag) { return theFile.getAbsolutePath(); }
				  // Setting result to -1 makes it differ from APPROVE_OPTION, so the check below
				  // returns null when a directory is selected.
				  if(theFile.isDirectory()) result = -1;
			  }
			  if(result != JFileChooser.APPROVE_OPTION) return null;
			  File theFile = chooser.getSelectedFile();
			  return theFile.getAbsolutePath();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return null;
	}


    /**
     * Starts in the remembered directory and stores the new directory after approval. It then
     * passes the absolute path and the extension to Tools_Strings.confirmSuffix and returns that
     * result.
     */
    public static String getSaveFileName(String extension)
    {
    	boolean widgetFlag = Tools_Widget.widgetFlag;
        try
        {
           JFileChooser chooser = new JFileChooser();
           prepareCurrentPath(chooser);
                
           chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
           int result = chooser.showSaveDialog(null);
           if(!widgetFlag)
           {
	           if(result != JFileChooser.APPROVE_OPTION) return null;
	           File theFile = chooser.getSelectedFile();
	           if(widgetFlag) { return theFile.getAbsolutePath(); }
	           if(theFile.isDirectory()) result = -1;
           }
           if(result != JFileChooser.APPROVE_OPTION) return null;
           File theFile = chooser.getSelectedFile();
           if(!widgetFlag)
           {
	           // The null check, the path saving and the re-read of the selection happen only when
	           // widgetFlag is clear.
	           if(theFile == null) return null;
	           saveCurrentPath(chooser);
	           theFile = chooser.getSelectedFile();
           }
           String filePath = Tools_Strings.confirmSuffix(theFile.getAbsolutePath(), extension);
           return filePath;

        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        return null;
    }


	 /**
     * @return A list of names of files on success; null if dialog is cancelled or error occurs
     */
    public static ArrayList<String> getFileNames(ArrayList<String> fileTypes)
    {
    	// Returns null on cancel or when nothing is selected, but returns an empty list when every
    	// selected entry fails the isFile test. When widgetFlag is set, no dialog is shown and the
    	// loop skips every entry, so any non-empty selection yields an empty list.
    	boolean widgetFlag = Tools_Widget.widgetFlag;
    	
        try
        {
           JFileChooser chooser = new JFileChooser();
           prepareCurrentPath(chooser);
           
           chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
           chooser.setMultiSelectionEnabled(true);
           if(!widgetFlag)
           {
	           int result = chooser.showOpenDialog(null);
	           if(result != JFileChooser.APPROVE_OPTION) return null;
	           saveCurrentPath(chooser);
           }
           File[] theFiles = chooser.getSelectedFiles();
           if(!widgetFlag)
           {
	           if(theFiles == null) return null;
           }
           if(theFiles.length < 1) return null;
           ArrayList<String> fileNames = new ArrayList();
           	for(File theFile: theFiles)
           	{
           		if(widgetFlag) continue;
                if(theFile.isFile())
                {
                    fileNames.add(theFile.getAbsolutePath());
                }
           	}
           return fileNames;

        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        return null;
    }
	 
	 /**
     * @return The path of the selected file on success; null if dialog is cancelled or error occurs
     */
    public static String getFileName(String title, FileNameExtensionFilter fileExt)
    {
        // A null title or filter leaves the chooser's default in place. The dialog and the path
        // saving run only when widgetFlag is clear; otherwise the chooser's current selection is
        // read directly.
        try
        {
           JFileChooser chooser = new JFileChooser();
           if (title != null) { chooser.setDialogTitle(title); }
           if (fileExt != null) { chooser.setFileFilter(fileExt); }

           prepareCurrentPath(chooser);
           
           chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
           if(!Tools_Widget.widgetFlag)
           {
	           int result = chooser.showOpenDialog(null);
	           if(result != JFileChooser.APPROVE_OPTION) return null;
	           saveCurrentPath(chooser);
           }
           File theFile = chooser.getSelectedFile();
           return theFile.getAbsolutePath();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

    
    /**
     * @return The path of the selected file on success; null if dialog is cancelled or error occurs
     */
    public static String getFileName()
    {
    	// Follows the same flow as the titled overload, without setting a title or filter.
    	boolean widgetFlag = Tools_Widget.widgetFlag;
        try
        {
           JFileChooser chooser = new JFileChooser();
           prepareCurrentPath(chooser);
           
           chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
           if(!widgetFlag)
           {
	           int result = chooser.showOpenDialog(null);
	           if(result != JFileChooser.APPROVE_OPTION) return null;
	           saveCurrentPath(chooser);
           }
           File theFile = chooser.getSelectedFile();
           return theFile.getAbsolutePath();
        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        return null;
    }

	/**
	 * Starts in startPath and, unlike getFileName, shows the dialog whatever the flag. The
	 * files-only mode and the optional filter are applied only when widgetFlag is clear. With the
	 * flag clear, a cancel or a directory selection returns null, and approval updates the
	 * remembered path.
	 */
	public static String getFileName_StartPath(String startPath,FileNameExtensionFilter fileExt)
	{
		boolean widgetFlag = Tools_Widget.widgetFlag;
		try
		{
			
			JFileChooser chooser = new JFileChooser();
			chooser.setCurrentDirectory(new File(startPath));
			if(!widgetFlag)
			{
				chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				if(fileExt != null) { chooser.setFileFilter(fileExt); }
			}
			int result = chooser.showOpenDialog(null);
			if(!widgetFlag)
			{
				if(result != JFileChooser.APPROVE_OPTION) return null;
				File theFile = chooser.getSelectedFile();
				if(widgetFlag) { return theFile.getAbsolutePath(); }
				if(theFile.isDirectory()) result = -1;
			}
			if(result != JFileChooser.APPROVE_OPTION) return null;
			File theFile = chooser.getSelectedFile();
			if(!widgetFlag)
			{
				if(theFile == null) return null;
				saveCurrentPath(chooser);
				theFile = chooser.getSelectedFile();
			}
			return theFile.getAbsolutePath();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return null;
	}




	/**
	 * Same as the filtered overload, except that selection is always restricted to files and no
	 * filter is set.
	 */
	public static String getFileName_StartPath(String startPath)
	{
		boolean widgetFlag = Tools_Widget.widgetFlag;
		try
		{
			JFileChooser chooser = new JFileChooser();
			chooser.setCurrentDirectory(new File(startPath));
			chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			
			int result = chooser.showOpenDialog(null);
			if(!widgetFlag)
			{
				if(result != JFileChooser.APPROVE_OPTION) return null;
				File theFile = chooser.getSelectedFile();
				if(widgetFlag) { return theFile.getAbsolutePath(); }
				if(theFile.isDirectory()) result = -1;
			}
			if(result != JFileChooser.APPROVE_OPTION) return null;
			File theFile = chooser.getSelectedFile();
			if(!widgetFlag)
			{
				if(theFile == null) return null;
				saveCurrentPath(chooser);
				theFile = chooser.getSelectedFile();
			}
			return theFile.getAbsolutePath();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
		return null;
	}

    /**
     * Picks a directory rather than a file, starting in the remembered directory and updating it
     * after approval. The dialog is shown only when widgetFlag is clear.
     */
    public static String getDirectory(String title)
    {
        try
        {
           JFileChooser chooser = new JFileChooser();
           chooser.setDialogTitle(title);
           
           prepareCurrentPath(chooser);
           
           chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
           if(!Tools_Widget.widgetFlag)
           {
	        	int result = chooser.showOpenDialog(null);
	           if(result != JFileChooser.APPROVE_OPTION) return null;
	           saveCurrentPath(chooser);
           }
           File theFile = chooser.getSelectedFile();
           return theFile.getAbsolutePath();

        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
        return null;
    }
}
