/*
 * Manages one per-process instance that locates the data and working directories, builds
 * per-record file paths, reads command-line flags and starts plugins on worker threads. Most
 * record and entry calls go through getDatabase, which lazily opens a DataStore on the data
 * directory; these wrappers report failures to ExceptionMonitor and return false, null or an empty
 * list in place of throwing. The directory getters create any missing directory on each call.
 * runFromArguments chains the flag readers into runPlugin, which loads a record's input and output
 * files, instantiates the plugin by reflection and queues and starts a PluginThread. Most paths
 * also check Task.stopped.
 */
package com.BrasaLin;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class RunFileManager
{
  //  the single instance.
  
  static RunFileManager instance = null;
    
  //  the directory, name and full path of the file,
  //  set by locateFile when the file is found.
  
  String dataDirectory = "";
  String fileName = "";
  String filePath = "";
  
  /**
   * Set by locateFile: true only when the file was found in one of its two places; lastError holds
   * the failure otherwise.
   */
  boolean fileFound = false;
  Exception lastError = null;
  
  //  identifies the user selected custom application
  //  directory path.  When set, it replaces the
  //  default home directory as the base location for
  //  the data sub-directory.
  
  String customHome = "";
  
  //  The working directory; when blank, a sub-directory
  //  of the home directory is used.
  
  String workingDirectory = "";
  
  //  text table, stored XOR-masked and decoded when the class loads.
  
  private static final String[] strings;

  /**
   * Directory name appended to the home directory when no working directory has been set.
   */
  public static final String subdirName;
  
  static
  {
    subdirName = decode("");
    
    strings = new String[]
    {
      decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode(""),
      decode(""), decode(""), decode(""), decode("")
    };
  }
  
  /**
   * XORs each character with one of five masks picked by its index modulo 5, then interns the
   * result.
   */
  private static String decode(String text)
  {
    char[] chars = text.toCharArray();
    
    for (int i=0; i<chars.length; i++)
    {
      int mask;
      
      switch (i % 5)
      {
        case 0:  mask = 34;  break;
        case 1:  mask = 64;  break;
        case 2:  mask = 40;  break;
        case 3:  mask = 124; break;
        default: mask = 114; break;
      }
      
      chars[i] = (char) (chars[i] ^ mask);
    }
    
    return new String(chars).intern();
  }
  
  //  this class is a singleton.
  
  RunFileManager() { }
  
  /**
   * An instance is created only while Task.stopped is false; once stopped, whatever instance
   * exists is returned, which is null if none was made earlier.
   */
  public static RunFileManager getInstance()
  {
    if (!Task.stopped)
    {
      if (instance == null)
        instance = new RunFileManager();
      
      return instance;
    }
    else
    {
      return instance;
    }
  }
  
  //  miscellaneous queries.
  
  public void addRecord(DataRecord record)
  {
    try
    {
      getDatabase().addRecord(record);
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }

  public void removeRecord(DataRecord record)
  {
    try
    {
      getDatabase().removeRecord(record);
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }
  
  public void removeHandler(String path, RecordListener handler)
  {
    try
    {
      getDatabase().removeHandler(path, handler);
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }

  public boolean hasRecord(DataRecord record)
  {
    try
    {
      return (getDatabase().hasRecord(record));
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
      // Any failure, including a database that could not be opened, is reported as "record
      // absent".
      return false;
    }
  }
  
  public boolean registerHandler(String path, RecordListener handler)
  {
    try
    {
      return (getDatabase().registerHandler(path, handler));
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
      return false;
    }
  }
  
  public void unregisterListener(RecordListener handler)
  {
    try
    {
      getDatabase().unregisterListener(handler);
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }
  
  public TaskRegistry getTaskQueue(){ return taskQueue; }

  TaskQueue taskQueue = new TaskQueue();
  DataStore database = null;
  
  /**
   * The DataStore is created on first use, after getDataDirectory has ensured its directory
   * exists. When Task.stopped is set the current field is returned as is, possibly null, so a
   * wrapper calling through it fails with a NullPointerException that its own catch reports.
   */
  public DataStore getDatabase() throws Exception
  {
    try
    {
      if (Task.stopped) return database;
      
      try
      {
        if (database == null)
          database = new DataStore(getDataDirectory());
    
        return database;
      }
      catch (Exception exception)
      {
        throw exception;
      }
    }
    catch (Exception exception)
    {
      throw exception;
    }
  }
  
  public void removeEntries(ArrayList<String> entries)
  {
    // Task.stopped is read once here; if it was set, the loop removes only the first entry and
    // then stops.
    boolean stopped = Task.stopped;
    
    try
    {
      if (entries == null)
        return;
      else
      {
        for (int i=0; i<entries.size(); i++)
        {
          String item = entries.get(i);
          try
          {
            // removeEntry reports its own failures, so one failed name does not stop the rest of
            // the list.
            removeEntry(item);
  
            if (stopped) break;
          }
          catch (Exception exception)
          {
            throw exception;
          }
        }
      }
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }

  public void removeEntry(String name)
  {
    try
    {
      getDatabase().removeEntry(name);
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
    }
  }
  
  public Task findEntry(String name)
  {
    try
    {
      return getDatabase().findEntry(name);
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
      return null;
    }

  }
  
  public ArrayList<String> queryEntries(TaskState state)
  {
    ArrayList<String> result;
    
    try
    {
      result = getDatabase().queryEntries(state);
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
      result = new ArrayList<String>();
    }
    
    return result;
  }
  
  public ArrayList<String> listEntries()
  {
    ArrayList<String> result = new ArrayList<String>();
    
    try
    {
      result = getDatabase().listEntries();
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
      result = new ArrayList<String>();
    }
    
    return result;
  }

  
  //  Loads the record's input and output files and starts the
  //  named plugin on them in a new thread.

  public void runPlugin(String recordName, String pluginName) throws Exception
  {
    try
    {
      // Both paths are the data directory plus the record name plus a fixed suffix; the input file
      // is loaded as a Task and the output file is read as the plugin's ParameterTree.
      String inputFilePath = getInputPath(recordName);
      String outputFilePath = getOutputPath(recordName);
      
      File inputFile = new File(inputFilePath);
      File outputFile = new File(outputFilePath);

      try
      {
        if (!inputFile.exists())
          throw new Exception(strings[12] + recordName);

        if (!outputFile.exists())
          throw new Exception(strings[11] + recordName);
      
        Task libraryEntry = Task.loadTask(inputFilePath);
        ParameterTree task = new ParameterTree();
        
        task.read(outputFilePath);

        // The resolved name must be a class with a public no-argument constructor; a class that
        // does not implement PluginTask is rejected by the check below.
        Object plugin = Class.forName(NameResolver.resolveName(pluginName)).newInstance();
        
        try
        {
          if (!(plugin instanceof PluginTask))
            throw new Exception(strings[13] + pluginName + "");
          
          PluginTask ploader = (PluginTask) plugin;
          PluginThread thread = new PluginThread(ploader, task, libraryEntry, inputFilePath);
          
          // The thread is registered in the queue before start so it is tracked from the moment it
          // begins running.
          taskQueue.addThread(thread);
          thread.start();;
        }
        catch (Exception exception)
        {
          throw exception;
        }
      }
      catch (Exception exception)
      {
        throw exception;
      }
    }
    catch (Exception exception)
    {
      throw exception;
    }
  }

  /**
   * Each path getter calls getDataDirectory, so it can create that directory and throws if
   * creation fails.
   */
  public String getLogPath(String item) throws Exception
  {
    String dir = getDataDirectory();
    return (dir + File.separator + item + strings[1]);
  }
  
  public String getInputPath(String item) throws Exception
  {
    String dir = getDataDirectory();
    return (dir + File.separator + item + strings[2]);
  }

  public String getOutputPath(String item) throws Exception
  {
    String dir = getDataDirectory();
    return (dir + File.separator + item + strings[6]);
  }

  public String getLibraryPath(String item) throws Exception
  {
    String dir = getDataDirectory();
    return (dir + File.separator + item + strings[5]);
  }

  public void setWorkingDirectory(String path) throws Exception
  {
    File directory = new File(path);
    
    try
    {
      // While stopped the call returns without touching the field; otherwise the field changes
      // only after the directory exists or has been made.
      if (Task.stopped) return;
      
      try
      {
        if (!directory.exists())
        {
          try
          {
            if (!directory.mkdirs())
              throw new Exception(strings[10] + path);
          }
          catch (Exception exception)
          {
            throw exception;
          }
        }
      }
      catch (Exception exception)
      {
        throw exception;
      }
      
      workingDirectory = path;
    }
    catch (Exception exception)
    {
      throw exception;
    }
  }
  
  public String getWorkingDirectory() throws Exception
  {
    String result;
    
    try
    {
      // With no working directory set, the default under the home directory is recomputed and
      // created on each call; the field itself stays blank.
      if (!workingDirectory.equals(""))
      {
        File directory = new File(workingDirectory);
        
        try
        {
          if (!directory.exists())
          {
            if (!directory.mkdirs())
              throw new Exception(strings[10] + workingDirectory);
          }
        }
        catch (Exception exception)
        {
          throw exception;
        }
        
        result = workingDirectory;
      }
      else
      {
        String home = SharedApplicationData.singleton().homeDirectory();
        
        result = home + File.separator + subdirName;
        File directory = new File(result);
        
        try
        {
          if (!directory.exists())
          {
            if (!directory.mkdirs())
              throw new Exception(strings[10] + result);
          }
        }
        catch (Exception exception)
        {
          throw exception;
        }
      }
    }
    catch (Exception exception)
    {
      throw exception;
    }
    
    return result;
  }

  //  Returns the data sub-directory of the custom home directory,
  //  or of the application home directory when none is set.
  //  An exception is thrown if the directory cannot be created.
  
  String getDataDirectory() throws Exception
  {
    String dir;
    
    try
    {
      dir = SharedApplicationData.singleton().homeDirectory();
      
      String result;
      
      try
      {
        // A non-blank customHome replaces the application home directory as the base for the data
        // sub-directory.
        if (!customHome.equals(""))
          dir = customHome;

        result = dir + File.separator + strings[14];
      
        File directory = new File(result);
        
        try
        {
          if (!directory.exists())
          {
            if (!directory.mkdirs())
              throw new Exception(strings[10] + result);
          }
        }
        catch (Exception exception)
        {
          throw exception;
        }
        
        return result;
      }
      catch (Exception exception)
      {
        throw exception;
      }
    }
    catch (Exception exception)
    {
      throw exception;
    }
  }

  public String getScriptArgument(String[] arguments)
  {
    boolean stopped = Task.stopped;
    
    if (arguments == null)
      return "";
    else
    {
      // The loop stops one short of the end, so a flag in the last position has no value and is
      // ignored. Example: for {a, F, b}, where F is the flag in strings[0], index 1 matches and b
      // is returned; for {a, F}, only index 0 is checked and "" is returned.
      for (int i=0; i<arguments.length-1; i++)
      {
        String item = arguments[i];
        String next = arguments[i+1];
        
        if (!stopped)
        {
          if (item.equals(strings[0]))
          {
            return next;
          }
        }
        
        // When Task.stopped was set at entry, no flag is compared and "" is returned after the
        // first pass.
        if (stopped) break;
      }

      return "";
    }
  }
  
  
  public String getConfigArgument(String[] arguments)
  {
    boolean stopped = Task.stopped;
    
    if (arguments == null)
      return "";
    else
    {
      for (int i=0; i<arguments.length-1; i++)
      {
        String item = arguments[i];
        String next = arguments[i+1];
        
        if (!stopped)
        {
          // Same scan as getScriptArgument, matching the flag held in strings[3]; the first match
          // wins when the flag appears twice.
          if (item.equals(strings[3]))
          {
            return next;
          }
        }
        
        if (stopped) break;
      }

      return "";
    }
  }

  public String getPluginArgument(String[] arguments)
  {
    boolean stopped = Task.stopped;
    
    if (arguments == null)
      return "";
    else
    {
      for (int i=0; i<arguments.length-1; i++)
      {
        String item = arguments[i];
        String next = arguments[i+1];
        
        if (!stopped)
        {
          // Same scan, matching the flag held in strings[15].
          if (item.equals(strings[15]))
          {
            return next;
          }
        }
        
        if (stopped) break;
      }

      return "";
    }
  }

  /**
   * True only when both the plugin flag and the config flag have non-blank values.
   */
  public boolean hasArgumentPair(String[] arguments)
  {
    try
    {
      String plugin = getPluginArgument(arguments);
      String config = getConfigArgument(arguments);
    
      try
      {
        if (plugin.equals("")) return false;
      
        try
        {
          if (config.equals("")) return false;
        
          return true;
        }
        catch (Exception exception)
        {
          throw exception;
        }
      }
      catch (Exception exception)
      {
        throw exception;
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      return false;
    }
  }
  
  public void runFromArguments(String[] arguments)
  {
    try
    {
      String plugin = getPluginArgument(arguments);
      String config = getConfigArgument(arguments);
    
      try
      {
        String script = getScriptArgument(arguments);

        try
        {
          if (Task.stopped) return;
      
          try
          {
            // A script value longer than one character is handed to ExceptionMonitor as its path
            // before the plugin runs.
            if (script.length() > 1)
              ExceptionMonitor.instance().setPath(script);
      
            // The config value is used as the record name, so runPlugin resolves the input and
            // output files from it.
            runPlugin(config, plugin);
          }
          catch (Exception exception)
          {
            throw exception;
          }
        }
        catch (Exception exception)
        {
          throw exception;
        }
      }
      catch (Exception exception)
      {
        throw exception;
      }
    }
    catch (Exception exception)
    {
      // Failures, including a missing input file or a class that is not a PluginTask, are printed
      // and not rethrown.
      exception.printStackTrace();
    }
  }
  
  public void setCustomHome(String custom)
  {
    customHome = custom;
  }
  
  public String getCustomHome(){ return customHome; }

  //  Looks for the file in the given directory, then in a fixed
  //  sub-directory two levels above it; records the location found,
  //  or the error when it is in neither place.

  public void locateFile(String parent, String file)
  {
    boolean stopped = Task.stopped;
    
    try
    {
      fileFound = false;
      
      String path = parent + File.separator + file;

      // Example: for parent /a/b/c, the fallback looked at is /a, then the strings[8] directory,
      // then file.
      File directory = new File(parent);
      File testFile = new File(path);

      try
      {
        if ((!stopped) && (testFile.exists()))
        {
          fileName = file;
          dataDirectory = parent;
          filePath = path;
          fileFound = true;
        
          return;
        }

        // Not found there; try the fallback directory.

        if (!stopped)
          testFile = directory.getParentFile();
        
        // For a parent with no grandparent, such as /a or a bare relative name, getParentFile
        // yields null here; the resulting exception is stored in lastError and rethrown.
        File temp = testFile.getParentFile();
        
        String fallbackDir = temp.getPath() + File.separator + strings[8];
        String fallbackPath = fallbackDir + File.separator + file;

        testFile = new File(fallbackPath);

        try
        {
          if (stopped) return;
          
          if (testFile.exists())
          {
            fileName = file;
            // dataDirectory stays the given parent even when the file was found in the fallback
            // directory; only filePath points there.
            dataDirectory = parent;
            filePath = fallbackPath;
            fileFound = true;

            return;
          }
          else
          {
            // Not found in either place: fileFound stays false and the error names the file and
            // the parent searched.
            lastError = new Exception(strings[7] + file + strings[9] + parent);
            return;
          }
        }
        catch (Exception exception)
        {
          throw exception;
        }
      }
      catch (Exception exception)
      {
        throw exception;
      }
    }
    catch (Exception exception)
    {
      lastError = exception;
      
      throw exception;
    }
  }
    
  public String createTempDirectory()
  {
    try
    {
      // Create a uniquely named sub-directory of the working directory.
      
      String parent = getWorkingDirectory();
      // A random UUID name keeps repeated calls from reusing one directory.
      String temp = UUID.randomUUID().toString();
      String retrn = Tools_FileSystem.confirmSubDirectoryExists(parent, temp);
      
      return retrn;
    }
    catch (Exception exception)
    {
      ExceptionMonitor.add(exception);
      // On failure the fixed string in strings[4] is returned in place of a directory path, so
      // callers cannot tell failure apart by a null.
      return strings[4];
    }
  }
}
