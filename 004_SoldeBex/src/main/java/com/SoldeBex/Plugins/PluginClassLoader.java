/*
 * Loads a plugin from a single jar. The loader is built over that jar's URL with this class's own
 * loader as parent. loadPlugin scans the jar's entry names for a candidate class, loads and
 * instantiates it through this loader, and returns it only if it implements IPlugin. Entry
 * filters, the charset name and log messages come from the table filled in the static block, and
 * any failure is passed to ExceptionMonitor and yields null.
 */
package com.SoldeBex.Plugins;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.ohb;

import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class PluginClassLoader
  extends URLClassLoader
{
  protected URL m_url;
  /**
   * Starts as the raw URL path and is overwritten with its decoded form on each loadPlugin call.
   */
  protected String m_path;
  /**
   * Holds the chosen jar entry name, then the class name derived from it, and stays empty until an
   * entry matches.
   */
  protected String m_className = "";
  private static final String[] strings;
  
  public PluginClassLoader(URL url)
  {
    super(new URL[] { url }, PluginClassLoader.class.getClassLoader());
    this.m_url = url;
    this.m_path = url.getPath();
  }
  
  public IPlugin loadPlugin()
  {
    try
    {
      // URL paths keep percent escapes such as %20 for a space, so the path must be decoded before
      // JarFile can open it on disk.
      this.m_path = URLDecoder.decode(this.m_path, strings[7]);
      Enumeration<JarEntry> localEnumeration = new JarFile(this.m_path).entries();
      // The last matching class entry in the jar becomes the plugin class
      while (localEnumeration.hasMoreElements())
      {
        String str = localEnumeration.nextElement().getName();
        // Entries containing strings[1] are dropped first, then only names ending in strings[6]
        // are kept. A name qualifies if it contains any of strings[0], [4], [3] or [5].
        if (str.contains(strings[1])) {
          continue;
        }
        if (!str.endsWith(strings[6])) {
          continue;
        }
        boolean matches = str.contains(strings[0]);
        if (!matches) {
          matches = str.contains(strings[4]);
        }
        if (!matches) {
          matches = str.contains(strings[3]);
        }
        if (!matches) {
          matches = str.contains(strings[5]);
        }
        if (matches) {
          this.m_className = str;
        }
      }
      // Drops the last six characters of the entry name. If no entry matched, the name is still
      // empty, substring throws, and the catch returns null.
      this.m_className = this.m_className.substring(0, this.m_className.length() - 6);
      this.m_className = this.m_className.replace("", "");

      // Passing true runs the class's static initializers now. Passing this loader lets the
      // classes it references be resolved through the same jar.
      Class<?> localClass = Class.forName(ohb.a(this.m_className), true, this);
      if (localClass == null) {
        return null;
      }
      System.out.println(strings[2] + localClass.getCanonicalName());
      // Requires an accessible no-argument constructor. Without one, the call throws and the
      // method returns null.
      Object instance = localClass.newInstance();
      System.out.println(strings[9] + IPlugin.class.getName());
      if (instance instanceof IPlugin) {
        return (IPlugin)instance;
      }
      // An instance that is not an IPlugin is discarded after this message.
      System.out.println(strings[8]);
      return null;
    }
    catch (Exception e)
    {
      ExceptionMonitor.add(e);
      return null;
    }
  }
  
  static
  {
    // loadPlugin reads this table by fixed index, so reordering its entries changes which filter,
    // charset or message each use picks up.
    strings = new String[] {
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode(""),
      decode("")
    };
  }

  // Strings are stored XOR-masked with a repeating five-value key.
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++)
    {
      int key;
      switch (i % 5)
      {
      case 0:
        key = 28;
        break;
      case 1:
        key = 80;
        break;
      case 2:
        key = 40;
        break;
      case 3:
        key = 4;
        break;
      default:
        key = 70;
        break;
      }
      chars[i] = (char)(chars[i] ^ key);
    }
    return new String(chars).intern();
  }
}
