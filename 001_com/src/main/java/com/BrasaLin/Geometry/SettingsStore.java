/*
 * Keeps string settings in a ParameterTree and caches AsciiHeaderFormat objects by name. Plain
 * values and file-path options share one tree, told apart by appending valueSuffix or pathSuffix
 * to the key. Each setter saves the whole tree to fileName straight away. getAsciiFile loads each
 * format once from its option path, and saveAll writes every cached format back to that path.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Windows.ASCII.AsciiHeaderFormat;

import java.util.HashMap;

public class SettingsStore {

  //<editor-fold desc="1 Global Variables">
  public static String sectionName;
  public static String defaultName;
  public static String extensionName;
  public static String pathSuffix;
  public static String valueSuffix;
  /**
   * fileName is the target of every save() call, including the automatic one in each setter.
   */
  protected boolean loaded = false;
  protected String directory;
  protected String basePath;
  protected String fileName;
  protected ParameterTree parameters = new ParameterTree();


  public HashMap<String, Table_Abstract> tables = new HashMap<String, Table_Abstract>();
  /**
   * Cache filled by getAsciiFile; only the names in it are written by saveAll.
   */
  protected HashMap<String, AsciiHeaderFormat> asciiFiles = new HashMap<String, AsciiHeaderFormat>();
  private static int currentState = 0;
  private static final String[] v;

  static {
    String[] decoded = new String[8];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    setCurrentState(0);
    String data = "";
    int dataLength = "".length();
    int chunkLength = 17;
    int position = -1;
    int key = 58;
    boolean lastPart = false;
    // Strings are stored XOR-encoded in length-prefixed chunks spread over two literals
    while (true) {
      position++;
      char[] chars = data.substring(Math.min(position, data.length()), Math.min(position + chunkLength, data.length())).toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int mask;
        switch (i % 7) {
          case 0:
            mask = 40;
            break;
          case 1:
            mask = 17;
            break;
          case 2:
            mask = 36;
            break;
          case 3:
            mask = 18;
            break;
          case 4:
            mask = 64;
            break;
          case 5:
            mask = 24;
            break;
          default:
            mask = 92;
            break;
        }
        chars[i] = (char) (chars[i] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      position += chunkLength;
      if (position < dataLength) {
        chunkLength = data.charAt(position);
        continue;
      }
      if (lastPart) {
        break;
      }
      data = "";
      dataLength = "".length();
      chunkLength = 8;
      position = -1;
      key = 22;
      lastPart = true;
    }
    v = decoded;
    // The public suffix and name fields are set here from v, so they are ready before any instance
    // is built.
    sectionName = v[5];
    defaultName = v[2];
    extensionName = v[6];
    pathSuffix = v[0];
    valueSuffix = v[4];
  }
  //</editor-fold>

  //<editor-fold desc="3 Methods">

  public boolean isLoaded() {
    return loaded;
  }
  public String getDirectory() {
    return directory;
  }
  public String getBasePath() {
    return basePath;
  }
  public ParameterTree getParameters() {
    return parameters;
  }

  public void save() {
    parameters.save(fileName);
  }

  public void setValue(String key, String value) {
    try {
      // Appending valueSuffix keeps plain values separate from path options stored under the same
      // base key.
      key = key + valueSuffix;
      parameters.string_put(key, value);
      save();
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public String getValue(String key) {
    try {
      key = key + valueSuffix;
      // Returns v[1] when the key is missing, and v[7] if the lookup throws.
      return parameters.string_get(key, v[1]);
    }
    catch  (Exception e) {
      ExceptionMonitor.add(e);
      return v[7];
    }
  }

  public void setOption(String key, String value) {
    try {
      key = key + pathSuffix;
      parameters.string_put(key, value);
      save();
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public String getOption(String key) {
    try {
      String fullKey = key + pathSuffix;
      // A missing option is created on first read as basePath + key + v[3]; it is stored in the
      // tree but is not saved until a later save().
      if (!parameters.string_exists(fullKey)) {
        String path = basePath + "" + key + v[3];
        parameters.string_put(fullKey, path);
      }
      return parameters.string_get(fullKey, v[7]);
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    return v[7];
  }


  public AsciiHeaderFormat getAsciiFile(String name) {
    try {
      if (!asciiFiles.containsKey(name)) {
        AsciiHeaderFormat format = new AsciiHeaderFormat();
        String path = getOption(name);
        // If no file exists at the option path, the format stays empty, and it is still cached
        // under that name.
        if (Tools_FileSystem.exists_file(path)) {
          format.load(path);
        }
        // Marks the freshly loaded or empty format as unmodified.
        format.modified = false;
        asciiFiles.put(name, format);
      }
      return asciiFiles.get(name);
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
    return null;
  }


  public void saveAll() {
    try {
      for (String key : asciiFiles.keySet()) {
        // Each cached format is written to its option path, even if it is unmodified.
        getAsciiFile(key).save(getOption(key));
      }
    }
    catch (Exception e) {
      ExceptionMonitor.add(e);
    }
  }

  public static void setCurrentState(int value) { currentState = value; }

  public static int getCurrentState() { return currentState; }

  /**
   * Returns 126 while currentState is 0, which is the value the static block sets, and 0
   * otherwise.
   */
  public static int getStateCode() { return (getCurrentState() == 0) ? 126 : 0; }

  //</editor-fold>
}
