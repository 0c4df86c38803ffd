package com.SoldeBex.Plugins;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.NameMapper;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 *	ClassLoader for Plugins
 */
public class PluginClassLoader extends URLClassLoader {

	protected URL sourceUrl;
	protected String classPath;
	protected String jarPath;
	private static final String[] messages;

	static {
		// Decode the message table: each chunk is XOR-ed with a seed and a seven-entry key
		String[] decoded = new String[17];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\t';
		int position = -1;
		int seed = 49;
		boolean secondSource = false;
		while (true) {
			position++;
			if (position + chunkLength > source.length()) break;
			char[] chars = source.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++) {
				int key;
				switch (index % 7) {
					case 0:
						key = 45;
						break;
					case 1:
						key = 86;
						break;
					case 2:
						key = 49;
						break;
					case 3:
						key = 99;
						break;
					case 4:
						key = 37;
						break;
					case 5:
						key = 40;
						break;
					default:
						key = 84;
						break;
				}
				chars[index] = (char) (chars[index] ^ (seed ^ key));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < sourceLength) {
				chunkLength = source.charAt(position);
				continue;
			}
			if (secondSource) {
				break;
			}
			source = "";
			sourceLength = "".length();
			chunkLength = '\u000b';
			position = -1;
			seed = 125;
			secondSource = true;
		}
		messages = decoded;
	}

	public PluginClassLoader(URL url){
		super (new URL[] {url}, PluginClassLoader.class.getClassLoader());
		classPath = "";

		try{
			sourceUrl = url;
			jarPath = url.getPath();
		}
		catch (Exception ex){
			ExceptionMonitor.add(ex);
		}
	}


	public IPlugin loadPlugin(){
		/*
		 * Load the JAR file provided by the URL
		 */
		boolean debug = PluginManager.isDebugEnabled();
		try {
			jarPath = URLDecoder.decode(jarPath, messages[10]);
			System.out.println(messages[7]+jarPath);

			//Open up the JAR to scan for the class file
			JarFile jar = new JarFile(jarPath);

			String testPath = "";
			String className = null;
			//Iterate through the files and find a class
			System.out.println(messages[3]);
			Enumeration<JarEntry> e = jar.entries();
			while (e.hasMoreElements()) {
				JarEntry je = e.nextElement();
				testPath = je.getName();
				System.out.println(messages[14]+testPath);
				if (debug) {
					className = testPath;
					break;
				}
				// Scan the name for a class
				if (testPath.contains(messages[0])) {
					continue;
				}
				if (testPath.endsWith(messages[9])) {
					// The last matching entry wins
					if (testPath.contains(messages[15]) ||
						testPath.contains(messages[1]) ||
						testPath.contains(messages[2]) ||
						testPath.contains(messages[13])) {
						classPath = testPath;
						System.out.println(messages[8]+classPath);
					}
				}
			}

			if (className == null) {
				System.out.println(messages[4]+classPath);
				// Drop the last six characters of the entry name
				classPath = classPath.substring(0, (classPath.length() - 6));

				System.out.println(messages[16]+classPath);
				classPath = classPath.replace("", "");
				className = classPath;
			}

			//Load the class
			final Class<?> pluginClass = Class.forName(NameMapper.remapDescriptor(
					className
				), true, this);
			System.out.println(messages[6]+classPath);
			if (pluginClass == null){
				return null;
			}
			System.out.println(messages[12]+pluginClass.getCanonicalName());
			final Object objectIPlugin = pluginClass.newInstance();
			System.out.println(messages[5]+IPlugin.class.getName());
			if (objectIPlugin instanceof IPlugin){
				final IPlugin plugin = (IPlugin)objectIPlugin;
				return plugin;
			}

			System.out.println(messages[11]);
		}
		catch (Exception ex){
			ExceptionMonitor.add(ex);
		}
		return null;
	}

}
