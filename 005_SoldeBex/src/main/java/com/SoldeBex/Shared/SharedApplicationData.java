/*
 * Holds the application's shared state as one lazily created instance: building it finds a
 * readable, writable home directory, then loads a parameter tree, an optional override tree and
 * two SQL line lists from files under that directory. The home directory is tried in turn from a
 * stored user preference, a subdirectory under a system-property directory and an environment
 * variable, and a directory chooser is shown repeatedly until checkHomePath accepts a path. The
 * static project-path helpers go through singleton() and homeSubDirectory, so they resolve against
 * whatever home path setHomePath last accepted. Two of them return the IAppDataOverride's path
 * instead when one is installed.
 */
package com.SoldeBex.Shared;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.prefs.Preferences;

import javax.swing.JFrame;

public class SharedApplicationData
{
	protected String           osName    = "";
	/**
	 * Set by the constructor, or later by singleton(override) only while it is still null, so the
	 * first non-null override sticks.
	 */
	protected IAppDataOverride appOverride = null;

	public String  label;
	public int     offset;
	public static int     limit      = 1000;
	/**
	 * -2 is kept when the user preference holds no saved level.
	 */
	public int     savedLevel = -2;
	public static int     version    = 1;
	public static boolean debugMode  = false;
	public static boolean testMode   = false;
	public static boolean offlineMode = false;
	public static boolean strictMode = false;
	public static boolean enabled    = true;
	public static boolean verbose    = false;
	public static boolean tracing    = false;
	protected int  toolBarSize = 15;
	public Object  pendingObject = null;

	protected static SharedApplicationData instance = null;

	protected String       homePath      = "";
	protected String       guiDirectory  = "";
	protected JFrame       appFrame      = null;
	protected IComponentManager componentManager;
	public String        lastValue     = null;
	public String        SharedString  = null;
	public String        modelPath     = null;
	public static boolean ExpertMode   = false;
	public static boolean delayTimeEnabled = false;
	public HashMap<String,String> overrides = null;

	public static int layoutDefault     = 0;
	public static int layoutAlt         = 1;
	public static int layoutThird       = 2;
	protected int layout              = layoutDefault;
	protected boolean gravity          = true;

	/**
	 * Filled in setHomePath: read from parameterTreePath if that file exists, otherwise saved
	 * there empty.
	 */
	protected ParameterTree parameterTree = new ParameterTree();
	protected String        parameterTreePath = "";

	/**
	 * Only read when its file exists under the home path; otherwise it stays an empty tree.
	 */
	protected ParameterTree overrideTree = new ParameterTree();
	protected String        overrideTreePath;

	protected String sqlFileA;
	protected String sqlFileB;
	/**
	 * In-memory copies of sqlFileA and sqlFileB, one entry per line; appendSQL adds to them and
	 * rewrites the whole matching file.
	 */
	protected ArrayList<String> sqlListA = new ArrayList<String>();
	protected ArrayList<String> sqlListB = new ArrayList<String>();

	protected boolean tricon            = false;
	protected int     lineDigits        = 3;

	private static final String[] strings;

	// Decodes the string table: each block holds length-prefixed chunks,
	// XORed with the block's key and a repeating seven-value mask.
	static {
		// Slots are pre-filled so that entries no chunk reaches are non-null Strings.
		String[] decoded = new String[43];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String[] blocks = { "", "" };
		char[] firstLengths = { '\t', '\b' };
		int[] keys = { 53, 115 };
		int[] mask = { 77, 25, 98, 71, 36, 32, 72 };
		for (int block = 0; block < blocks.length; block++) {
			String data = blocks[block];
			int pos = 0;
			int len = firstLengths[block];
			while (pos + len <= data.length()) {
				char[] chars = data.substring(pos, pos + len).toCharArray();
				for (int n = 0; n < chars.length; n++)
					chars[n] = (char) (chars[n] ^ (keys[block] ^ mask[n % 7]));
				decoded[count++] = new String(chars).intern();
				pos += len;
				// Stops before reading a length character past the end of the block.
				if (pos >= data.length()) break;
				len = data.charAt(pos);
				pos++;
			}
		}
		strings = decoded;
	}

	public int toolBarHeight()   { return toolBarSize; }
	/**
	 * Enforces a minimum of 15; for example 10 becomes 15 and 20 stays 20.
	 */
	public void setToolBarHeight(int size) { toolBarSize = Math.max(size,15); }
	public int windowLayout() { return layout; }
	public boolean gravityOkay() { return gravity; }

	/**
	 * Upper-cases the statement, picks the target list and file by a case-insensitive version tag,
	 * appends, then rewrites the full file from the list. An unmatched tag returns without storing
	 * anything, and any failure is only printed.
	 */
	public void appendSQL(String version,String s)
	{
		try {
			ArrayList<String> master = null;
			String path = null;

			s = s.toUpperCase();
			if (version.equalsIgnoreCase(strings[4])) {
				path   = sqlFileA;
				master = sqlListA;
			}
			if (version.equalsIgnoreCase(strings[15])) {
				// replaceAll treats its first argument as a regular expression, not literal text.
				s = s.replaceAll(strings[5],strings[33]);
				s = s.replaceAll(strings[41],strings[32]);
				path   = sqlFileB;
				master = sqlListB;
			}
			if (master == null) return;
			master.add(s);

			// FileWriter truncates the file, so after each call the file mirrors the list line for
			// line.
			BufferedWriter bw = new BufferedWriter(new FileWriter(path));
			for (String sql : master) {
				bw.write(sql);
				bw.newLine();
			}
			bw.close();
		} catch (Exception exc) { exc.printStackTrace(); }
	}

	/**
	 * Returns the live list field, so changes a caller makes to it are written out by the next
	 * appendSQL; an unmatched tag gives null.
	 */
	public ArrayList<String> getListSQL(String version)
	{
		try {
			if      (version.equalsIgnoreCase(strings[31])) return sqlListA;
			else if (version.equalsIgnoreCase(strings[1])) return sqlListB;
			else return null;
		} catch (Exception exc) { exc.printStackTrace(); return null; }
	}

	public String getOS()
	{
		return osName;
	}

	public boolean isWindows()
	{
		// Case-insensitive prefix test on the OS name read at construction.
		try { return (osName.toLowerCase().startsWith(strings[9])); }
		catch (Exception exc) { exc.printStackTrace(); return false; }
	}


	public boolean isTricon() { return tricon; }

	protected SharedApplicationData(IAppDataOverride override)
	{
		try {
			appOverride = override;
			osName = System.getProperty(strings[12],strings[13]);
			Preferences prefs = Preferences.userRoot();
			// Saved level and layout come from the user preference root, falling back to -2 and
			// layoutDefault.
			savedLevel = prefs.getInt(strings[35],-2);
			layout = prefs.getInt(strings[42],layoutDefault);
			Map<String,String>  env       = System.getenv();
			String     path     = null;
			path = prefs.get(strings[11],"");
			// A stored path that passes checkHomePath is kept and the fallbacks are skipped.
			if (checkHomePath(path)) ;
			else {
				try {
					Properties props = System.getProperties();
					// Uses a subdirectory under a system-property directory, created if needed;
					// any failure clears the path.
					if (props.containsKey(strings[26])) {
						String key = props.getProperty(strings[0]);
						path = Tools_FileSystem.confirmSubDirectoryExists(key,strings[37]);
					}
				} catch (Exception exc) {
					exc.printStackTrace();
					path = "";
				}
			}
			// Next fallback is an environment variable when it is set.
			if (!checkHomePath(path)) {
				if (env.containsKey(strings[2]))
					path = env.get(strings[30]);
			}
			// Exits only once a path passes checkHomePath, so an unusable or cancelled choice
			// brings the chooser back.
			while (true) {
				if (checkHomePath(path)) {
					setHomePath(path);
					break;
				}
				path = Tools_Chooser.getDirectory(strings[24]);
			}

			// Class.forName loads and initializes the named class; failure is only printed.
			try { Class.forName(strings[28]); }
			catch (Exception exc) { exc.printStackTrace(); }
		} catch (Exception exc) { exc.printStackTrace(); }
	}

	/**
	 * False for null, missing, unreadable or unwritable paths; on success it also creates a
	 * required subdirectory, so merely checking a path can change the disk.
	 */
	protected boolean checkHomePath(String path)
	{
		try {
			if (path       == null)    return false;
			if (!Tools_FileSystem.exists_path(path)) return false;

			File file = new File(path);
			if (!file.canWrite()) return false;
			if (!file.canRead())  return false;
			Tools_FileSystem.confirmSubDirectoryExists(path,strings[22]);
			return true;
		} catch (Exception exc) { exc.printStackTrace(); return false; }
	}

	/**
	 * True only when a marker file exists under the home directory; the call creates the singleton
	 * if it does not yet exist.
	 */
	public static boolean allowTestCode()
	{
		try {
			String s = SharedApplicationData.singleton().homeDirectory();
			s += strings[36];
			return Tools_FileSystem.exists_file(s);
		}
		catch (Exception exc) { exc.printStackTrace(); return false; }
	}

	/**
	 * Returns an empty string when the preference is absent or reading fails; failures go to
	 * ExceptionMonitor rather than being printed.
	 */
	public String getEchosUser()
	{
		String user = "";
		try {
			Preferences prefs = Preferences.userRoot();
			user = prefs.get(strings[6],"");
		}
		catch (Exception exc) { ExceptionMonitor.add(exc); }
		return user;
	}

	public void setEchosUser(String u)
	{
		try {
			Preferences prefs = Preferences.userRoot();
			prefs.put(strings[8],u);
			// flush writes the preference to its backing store at once.
			prefs.flush();
		}
		catch (Exception exc) { ExceptionMonitor.add(exc); }
	}

	/**
	 * Does nothing unless the path passes checkHomePath; it then stores the path as a preference
	 * and derives the GUI, tree, flag and SQL paths from it, in that order.
	 */
	public void setHomePath(String path)
	{
		try {
			if (!checkHomePath(path)) return;

			homePath = path;
			Preferences prefs = Preferences.userRoot();
			prefs.put(strings[27],homePath);
			prefs.flush();
			guiDirectory   = homeSubDirectory(strings[25]);

			// Saving on first run creates the file that saveParameterTree writes to later.
			parameterTreePath = homePath + strings[7];
			if (Tools_FileSystem.exists_file(parameterTreePath))
				parameterTree.read(parameterTreePath);
			else
				parameterTree.save(parameterTreePath);

			String tricon_path = homePath + strings[16];
			// The flag is true when that path exists under the home directory.
			tricon = Tools_FileSystem.exists_path(tricon_path);

			overrideTreePath = homePath + strings[34];
			if (Tools_FileSystem.exists_file(overrideTreePath))
				overrideTree.read(overrideTreePath);

			sqlFileA = homePath
                     + strings[38];
			sqlFileB = homePath
                     + strings[39];

			String line;
			// readLine strips line terminators, matching the newLine appendSQL writes after each
			// entry.
			if (Tools_FileSystem.exists_file(sqlFileA)) {
				BufferedReader br = new BufferedReader(
                                    new FileReader(sqlFileA));
				line = br.readLine();
				while (line != null) {
					sqlListA.add(line);
					line = br.readLine();
				}
				br.close();
			}
			if (Tools_FileSystem.exists_file(sqlFileB)) {
				BufferedReader br = new BufferedReader(
                                    new FileReader(sqlFileB));
				line = br.readLine();
				while (line != null) {
					sqlListB.add(line);
					line = br.readLine();
				}
				br.close();
			}
		} catch (Exception exc) { exc.printStackTrace(); }
	}

	public ParameterTree getParameterTree() { return parameterTree; }

	public void saveParameterTree()
	{
		// Writes to the path set by setHomePath; before that call the path is still empty.
		try { parameterTree.save(parameterTreePath); }
		catch (Exception exc) { exc.printStackTrace(); }
	}

	public String  defaultGuiDirectory()          { return guiDirectory; }

	public void setComponentManager(IComponentManager manager) { componentManager = manager; }
	public IComponentManager getComponentManager() { return componentManager; }

	public JFrame appFrame()                 { return appFrame; }
	public void   setAppFrame(JFrame frame)  { appFrame = frame; }

	/**
	 * Clamps len to 64..4096 (10 becomes 64, 5000 becomes 4096, 300 stays 300) and fills both
	 * format slots with it; the command is printed, then started without waiting for it.
	 */
	public void launchBatch(int len)
	{
		try {
			len = Math.max(len,64);
			len = Math.min(len,4096);
			String command = String.format(strings[17],len,len);
			System.out.println(strings[29] + command);
			Runtime.getRuntime().exec(command);
		} catch (Exception exc) { exc.printStackTrace(); }
	}

	public void startAnotherApplication(String className, int maximizedLevel)
	{
	}

	public void saveUserPreference(String key,String value)
	{
		try {
			Preferences prefs = Preferences.userRoot();
			prefs.put(key,value);
			prefs.flush();
		} catch (Exception exc) { exc.printStackTrace(); }
	}

	/**
	 * Case-insensitive search over the environment keys, returning the first match in map
	 * iteration order, or null if none matches.
	 */
	public String getEnvironmentVariable(String name)
	{
		try {
			Map<String,String> env = System.getenv();
			for (String k : env.keySet()) {
				if (k.equalsIgnoreCase(name)) {
					return env.get(k);
				}
			}
			return null;
		} catch (Exception exc) { exc.printStackTrace(); return null; }
	}

	/**
	 * Creates the subdirectory under homePath when absent; returns null on failure.
	 */
	public String homeSubDirectory(String name)
	{
		try { return Tools_FileSystem.confirmSubDirectoryExists(homePath,name); }
		catch (Exception exc) { ExceptionMonitor.add(exc); return null; }
	}

	public static String coordinateInterpolationProjectsPath()
	{
		return SharedApplicationData.singleton().homeSubDirectory(strings[20]);
	}

	public static String avoProjectPath()
	{
		return SharedApplicationData.singleton().homeSubDirectory(strings[21]);
	}

	/**
	 * An installed override replaces the home subdirectory entirely.
	 */
	public static String staticsProjectPath()
	{
		if (SharedApplicationData.singleton().appOverride == null)
			return SharedApplicationData.singleton().homeSubDirectory(strings[23]);
		return SharedApplicationData.singleton().appOverride.overrideProjectsPath();
	}

	public static String volumeProjectPath()
	{
		return SharedApplicationData.singleton().homeSubDirectory(strings[40]);
	}

	public static String velocityProjectPath()
	{
		return SharedApplicationData.singleton().homeSubDirectory(strings[19]);
	}

	public static String geometryProjectPath()
	{
		return SharedApplicationData.singleton().homeSubDirectory(strings[3]);
	}

	/**
	 * Same override rule as staticsProjectPath.
	 */
	public static String residualProjectPath()
	{
		if (SharedApplicationData.singleton().appOverride == null)
			return SharedApplicationData.singleton().homeSubDirectory(strings[18]);
		return SharedApplicationData.singleton().appOverride.overrideProjectsPath();
	}

	public static String residualDataPath()
	{
		return SharedApplicationData.singleton().homeSubDirectory(strings[10]);
	}

	public static String residualScratch()
	{
		return SharedApplicationData.singleton().homeSubDirectory(strings[14]);
	}

	public String homeDirectory() { return homePath; }

	/**
	 * The first call runs the constructor, which may block on the directory chooser; later calls
	 * only install an override while none is set.
	 */
	public static SharedApplicationData singleton(IAppDataOverride override)
	{
		try {
			if (instance==null)
				instance = new SharedApplicationData(override);
			else
				if (override != null)
					if (instance.appDataOverride() == null)
						instance.appOverride = override;

			return instance;
		}
		catch (Exception exc) { exc.printStackTrace(); return null; }
	}

	/**
	 * Passes null, so it never changes the installed override.
	 */
	public static SharedApplicationData singleton()
	{
		try { return singleton(null); }
		catch (Exception exc) { exc.printStackTrace(); return null; }
	}

	public IAppDataOverride appDataOverride()
	{
		return appOverride;
	}

	/**
	 * Stored as given, with no range check.
	 */
	public void setLineNumberLength(int len)   { lineDigits = len; }
	public int  lineNumberLength()             { return lineDigits; }
}
