/*
 * Keeps a single manager that finds plugin jars on disk, records their names, and loads one chosen
 * jar through a PluginClassLoader so the rest of the application can reach the plugin and its
 * config service. Callers store a name with setCurrentPlugin and then call loadCurrentPlugin,
 * which finds the jar directory through getPluginsDir; that method runs loadList the first time it
 * is needed. loadList scans a directory beside the running code, or in debug runs one of several
 * directories above the executable directory, and addDebugXtGeoPlugin adds full jar paths from one
 * more debug directory. Console messages and path suffixes come from a string table built once in
 * the static initializer, and failures go to ExceptionMonitor instead of being thrown.
 */
package com.SoldeBex.Plugins;

import com.SoldeBex.Application.Environment;
import com.SoldeBex.Refraction.IRefractionStaticsProject;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

/**
 * Manages the plugin interface to the Refraction Statics application.
 */
public class PluginManager
    {

    /**
     * Created by the first call to singleton(); every later call returns this same object.
     */
    protected static PluginManager instance;

    /**
     * Stays null until a call to loadCurrentPlugin succeeds, and keeps its last value if a later
     * load fails.
     */
    protected IPlugin plugin;
    /**
     * Either a bare jar name from loadList or a full jar path from addDebugXtGeoPlugin;
     * loadCurrentPlugin decides which one it is.
     */
    protected String requestedPlugin;
    /**
     * Name of the last successful load, used so the same request is not loaded twice.
     */
    protected String loadedPlugin;
    /**
     * Holds bare names from loadList and full paths from addDebugXtGeoPlugin; it is never cleared,
     * so repeated scans rely on contains checks to avoid duplicates.
     */
    protected ArrayList<String> pluginList;
    /**
     * Set only when loadList finds an existing directory; while it is null, each getPluginsDir
     * call runs the scan again.
     */
    protected String pluginsDir;
    protected IRefractionStaticsProject project;
    /**
     * Replaced on each successful load with the service that the new plugin returns.
     */
    protected IPluginConfigService configService;
    protected boolean checkConfigEnabled;
    protected static final boolean overrideAllowed = false;

    /**
     * Returns the singleton instance of the manager.
     *
     * @return  The singleton instance of the manager.
     */
    public static PluginManager singleton()
        {

        if (instance == null)
            {
            instance = new PluginManager();
            }

        return instance;
        }

    /**
     * Constructs the manager.
     */
    protected PluginManager()
        {
        // The static initializer has already set debugEnabled to false, so release is true unless
        // setDebugEnabled(true) ran before the first singleton() call.
        boolean release = isRelease();

        pluginList = new ArrayList<>();
        configService = null;
        checkConfigEnabled = false;

        if (!release)
            {
            ExceptionMonitor.report(new String[2]);
            }
        }

    /**
     * Returns the current loaded plugin. Until the plugin is loaded it will be
     * null.
     *
     * @return  The current loaded plugin.
     */
    public IPlugin currentPlugin()
        {
        return plugin;
        }

    /**
     * Specifies the plugin to use.
     *
     * @param pluginName Name or jar path of the plugin to use.
     */
    public void setCurrentPlugin(String pluginName)
        {
        try
            {
            // Only stores the request; nothing is loaded until loadCurrentPlugin runs.
            requestedPlugin = pluginName;
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            }
        }

    /**
     * Loads the current specified plugin.
     */
    public void loadCurrentPlugin()
        {
        try
            {
            // A null or empty request returns at once, and so does one equal to the loaded name.
            // The equality check ignores case, so a request for "Foo" after "foo" has loaded does
            // not reload.
            if (requestedPlugin == null)
                {
                return;
                }

            if (requestedPlugin.length() < 1)
                {
                return;
                }

            if (requestedPlugin.equalsIgnoreCase(loadedPlugin))
                {
                return;
                }

            URL url;
            // Going through getPluginsDir may start a full loadList scan if no directory has been
            // recorded yet.
            String jarDir = PluginManager.singleton().getPluginsDir();
            // The default path joins the plugins directory, the request and a table suffix, which
            // suits bare names from loadList.
            String jarPath = jarDir + "" + requestedPlugin + decodedStrings[1];
            System.out.println(decodedStrings[7] + jarPath);

            File pluginFile = new File(requestedPlugin);
            File parent = pluginFile.getParentFile();

            // A request that has a parent directory and ends with the suffix is used as the jar
            // path itself, which is how full paths from addDebugXtGeoPlugin get loaded.
            if (parent != null)
            {
                if (pluginFile.getAbsolutePath().endsWith(decodedStrings[1]))
                {
                    jarPath = requestedPlugin;
                    System.out.println(decodedStrings[6] + requestedPlugin);
                }

            }

            // A missing jar prints a message and returns, leaving plugin, loadedPlugin and
            // configService as they were.
            if (!Tools_FileSystem.exists_file(jarPath))
            {
                System.out.println(decodedStrings[13] + jarPath);
                return;
            }

                pluginFile = new File(jarPath);
                if (pluginFile == null)
                {
                System.out.println(decodedStrings[15] + jarPath);
                    return;
                }

                url = pluginFile.toURI().toURL();

                if (!pluginFile.canRead())
                {
                System.out.println(decodedStrings[11] + jarPath);
                    return;
                }


            // The loader covers only this one jar URL, and its loadPlugin call returns the plugin
            // instance.
            PluginClassLoader loader = new PluginClassLoader(url);
            System.out.println(decodedStrings[12]);

            plugin = loader.loadPlugin();
            System.out.println(decodedStrings[10]);

            // Recorded only after loadPlugin returns, so a throw above leaves the previous name in
            // place and the same request will be tried again.
            loadedPlugin = new String(requestedPlugin);
            System.out.println(decodedStrings[8] + loadedPlugin);

            configService = plugin.getConfigService();
            System.out.println(decodedStrings[3]);

            }
        catch (Exception ex)
            {
            // The caller gets no signal of failure here; currentPlugin() shows whether anything
            // loaded.
            ExceptionMonitor.add(ex);
            }

        }

    /**
     * Loads the list of available plugins
     *
     */
    public void loadList()
        {
        // Read once, before the scan starts.
        final boolean addDebugJar = isDebugEnabled();

        try
            {
            String jarPath;
            String jarName;

            // The location of the code source, either a jar or a class directory. Taking it as a
            // URI lets getPath decode escapes such as %20.
            URI jarUri = PluginManager.class.
                getProtectionDomain().getCodeSource().getLocation().toURI();
            String jarLocation = jarUri.getPath();
            jarLocation = jarLocation.substring(0, jarLocation.lastIndexOf(""));

            jarLocation = jarLocation.substring(0, jarLocation.lastIndexOf(""));

            // Default directory to scan, used unless a debug candidate below exists.
            jarPath = jarLocation + decodedStrings[5];

            // Debug runs climb four levels from the executable directory and try four candidate
            // directories in a fixed order, and the first one that exists wins. The base of the
            // second candidate, parent2's grandparent, is the same directory as parent4. If the
            // path is fewer than four levels deep, getParentFile returns null and the catch below
            // absorbs the NullPointerException, leaving pluginsDir unset.
            if (Environment.getIsDebug() == true)
            {
                String exe = Environment.getExecuteableDirectory();
                File exeFile = new File(exe);
                File parent1 = exeFile.getParentFile();
                File parent2 = parent1.getParentFile();
                File parent3 = parent2.getParentFile();
                File parent4 = parent3.getParentFile();

                File directory_path_1 = new File(parent4.getAbsolutePath() + decodedStrings[0]);

                File directory_path_2 = new File(parent2.getParentFile().getParentFile().getAbsolutePath() + decodedStrings[2]);

                File directory_path_3 = new File(parent4.getAbsolutePath() + decodedStrings[4]);

                File directory_path_4 = new File(parent4.getAbsolutePath() + decodedStrings[16]);

                File directory_to_use = null;

                if (directory_path_1.exists())
                    {
                    directory_to_use = directory_path_1;
                    }
                else if (directory_path_2.exists())
                    {
                    directory_to_use = directory_path_2;
                    }
                else if (directory_path_3.exists())
                    {
                    directory_to_use = directory_path_3;
                    }
                else if (directory_path_4.exists())
                    {
                    directory_to_use = directory_path_4;
                    }

                if (directory_to_use != null)
                {
                    jarPath = directory_to_use.getAbsolutePath();
                }

            }

            // When the directory is absent, pluginsDir stays null and only the debug additions
            // below can add entries.
            boolean exists = Tools_FileSystem.exists_path(jarPath);

            if (exists)
                {
                ArrayList<String> fileList = Tools_FileSystem.files(jarPath, false);
                pluginsDir = jarPath;

                for (Object fileNam : fileList)
                    {
                    String fileName = (String) fileNam;

                    if (addDebugJar)
                        {
                        return;
                        }

                    // Matching names lose a trailing suffix, leaving the bare name that
                    // loadCurrentPlugin later joins back with the directory and suffix.
                    if (fileName.endsWith(decodedStrings[14]))
                    {
                        jarName = fileName.substring(0,fileName.length()- decodedStrings[1].length());

                        if (!pluginList.contains(jarName))
                            pluginList.add(jarName);

                    }
                }
            }

           // Runs whether or not the main directory existed.
           addDebugXtGeoPlugin(pluginList);

            }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

        }

    /**
     * Adds full jar paths rather than bare names to the manager's own pluginList field, so that
     * loadCurrentPlugin uses them as given.
     */
    void addDebugXtGeoPlugin(ArrayList pluginList)
    {
            final boolean addDebugJar = isDebugEnabled();
        try
        {
            String jarPath;
            String jarName;

                if (Environment.getIsDebug() == true)
                {
                    String exe = Environment.getExecuteableDirectory();
                    File exeFile = new File(exe);
                    File parent1 = exeFile.getParentFile();
                    File parent2 = parent1.getParentFile();
                    File parent3 = parent2.getParentFile();
                    File parent4 = parent3.getParentFile();

                    // Uses the same four-level climb as loadList, with the same null-parent case
                    // handled by the catch.
                    jarPath = parent4.getAbsolutePath() + decodedStrings[9];

                    File directory_path_3 = new File(jarPath);

                   if (directory_path_3.exists())
                    {
                        jarPath = directory_path_3.getAbsolutePath();
                        boolean exists = Tools_FileSystem.exists_path(jarPath);

                        if (exists)
                        {
                            ArrayList<String> fileList = Tools_FileSystem.files(jarPath, false);

                            for (Object fileNam : fileList)
                            {
                                String fileName = (String) fileNam;

                                if (addDebugJar)
                                {
                                    return;
                                }

                                if (fileName.endsWith(decodedStrings[1]))
                                {
                                    jarName = fileName.substring(0,fileName.length()- decodedStrings[1].length());

                                    // The full path that is stored is the directory joined with
                                    // the file name, with the suffix kept.
                                    String pluginPath = jarPath + "" + fileName;

                                    if (!this.pluginList.contains(pluginPath))
                                        this.pluginList.add(pluginPath);

                                }
                            }
                        }
                    }
                }
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * Returns the list of available plugins.
     *
     * @return  The list of available plugins.
     */
    public ArrayList getPluginList()
        {
        // Returns the field itself, so any change a caller makes to the list changes the manager's
        // list.
        return pluginList;
        }

    /**
     * Locates the list of plugins.
     */
    public String getPluginsDir()
            {
        try
            {
            // Runs the scan lazily; it returns null when no existing directory was found, and the
            // next call scans again.
            if (pluginsDir == null)
                {
                loadList();
                }
            }
        catch (Exception ex)
            {
            ExceptionMonitor.add(ex);
            return null;
            }

        return pluginsDir;
        }

    /**
     * Sets the current project.
     *
     * @param project
     */
    public void setProject(IRefractionStaticsProject project)
        {
        this.project = project;
        }

    /**
     * Returns the current project.
     *
     * @return  The current project.
     */
    public IRefractionStaticsProject getProject()
        {
        return project;
        }

    /**
     * Returns a boolean value indicating if the plugin needs to check if the
     * configuration is valid.
     *
     * @return  A boolean value indicating if the plugin needs to check if the
     *          configuration is valid.
     */
    public boolean checkConfig()
        {
        return checkConfigEnabled;
        }

    /**
     * Sets the flag indicating if the plugin needs to check if the
     * configuration is valid.
     *
     * @param check Boolean value indicating if config check is needed.
     */
    public void setCheckConfig(boolean check)
        {
        checkConfigEnabled = check;
        }

    /**
     * Returns true if overriding of plugins is allowed.
     *
     * @return  true if overriding of plugins is allowed; false otherwise.
     */
    public boolean overrideOK()
        {
        // Always false, because it returns the final constant.
        return overrideAllowed;
        }


    /**
     * Static and shared by all callers; isRelease returns its negation.
     */
    private static boolean debugEnabled;

    public static void setDebugEnabled (boolean enable)
            {debugEnabled = enable;}

    public static boolean isDebugEnabled ()
            {return debugEnabled;}

    public static boolean isRelease ()
            {
            if (isDebugEnabled ()) return false;
                else return true;
            }


    /**
     * Filled once during class initialization, before any instance exists; the methods above read
     * entries by fixed index.
     */
    private static final String[] decodedStrings;
    static {
        // Decodes the string table from two length-prefixed encoded sections.
        String[] strings = new String[17];
        // Every one of the 17 slots starts filled, so indexes that no chunk reaches still hold a
        // non-null value.
        java.util.Arrays.fill(strings, "");
        int count = 0;

        setDebugEnabled (false);

        String codedStrings = "";
        int codedLength = "".length();
        char chunkLength = '0';
        int index = -1;
        int key = 47;
        boolean secondSection = false;

        // Each section is a run of chunks in which a length character comes before the chunk's
        // characters. The numeric value of the char is used as the length.
        while (true) {
            // The pre-increment steps over the length character that the previous pass read at
            // index.
            index++;
            // Decoding of a section stops when the next chunk would run past its end.
            if (index + chunkLength > codedLength) break;
            char[] codedChars = codedStrings.substring(index, index + chunkLength).toCharArray();
            for (int pos = 0; pos < codedChars.length; pos++) {
                int mask;
                switch (pos % 7) {
                    case 0: mask = 1; break;
                    case 1: mask = 124; break;
                    case 2: mask = 48; break;
                    case 3: mask = 22; break;
                    case 4: mask = 89; break;
                    case 5: mask = 126; break;
                    default: mask = 26; break;
                }
                // Each char is XORed with key ^ mask, and the mask repeats every seven positions.
                // For example, position 8 uses the position-1 mask, 124, so in the first section
                // the char is XORed with 47 ^ 124 = 83.
                codedChars[pos] = (char) (codedChars[pos] ^ (key ^ mask));
            }
            strings[count++] = new String(codedChars).intern();

            // After the chunk, index points at the length char of the next chunk, if there is one.
            index += chunkLength;
            if (index < codedLength) {
                chunkLength = codedStrings.charAt(index);
                continue;
            }

            // The end of the second section ends decoding.
            if (secondSection) {
                break;
            }

            // Switches to the second section, which has its own starting length and key 46.
            codedStrings = "";
            codedLength = "".length();
            chunkLength = '+';
            index = -1;
            key = 46;
            secondSection = true;
        }

        // Published only after both sections are done.
        decodedStrings = strings;
    }

    }
