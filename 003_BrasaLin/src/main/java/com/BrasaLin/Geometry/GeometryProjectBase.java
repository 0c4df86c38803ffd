/*
 * Keeps a project's name, directory, parameter tree and a per-key cache of ASCII header files, and
 * maps keys to stored page and data values. The static initializer fills a private string table
 * and the public key suffixes, and sets the shared guard to 0 before anything reads it. Page and
 * data keys get different suffixes, so one key can hold both a page entry and a data-path entry in
 * the same parameter tree. getAsciiFile reads both entries, and saveAsciiFiles writes each cached
 * file back to its data path.
 */
package com.BrasaLin.Geometry;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Windows.ASCII.AsciiHeaderFormat;

import java.util.HashMap;

public class GeometryProjectBase{

  /**
   * Only set to true by code outside this class once the parameter file has been read.
   */
  protected boolean loaded = false; public boolean isLoaded(){return loaded;}
  protected String name;            public String getName(){return name;}
  protected String dir;             public String getDirectory(){return dir;}
  protected String path;
  protected ParameterTree param = new ParameterTree();  public ParameterTree getParameters(){return param;}
  public HashMap<String,Table_Abstract> table = new HashMap<>();
  /**
   * Caches one parsed file per key, so repeated getAsciiFile calls share one object and its
   * unsaved edits.
   */
  protected HashMap<String,AsciiHeaderFormat> ascii = new HashMap<>();
  /**
   * These suffixes are filled once by the static initializer, so their values hold only after
   * class loading has finished.
   */
  public static String lockKey;
  public static String fileExtension;
  public static String tableSuffix;
  public static String dataKeySuffix;
  public static String pageKeySuffix;
  private static final String[] baseStrings;

  // builds the string table used by this class
  static{
    String[] decoded = new String[8];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String source = "";
    int sourceLength = ""
        .length();
    char chunkLength = '\b';
    int position = -1;
    // Runs before any decoding step, so guardCode returns 2 ^ 124 = 126 rather than 0 unless
    // setGuard is called again later.
    setGuard(0);
    outer:
    while(true){
      int key = 106;
      position++;
      // Returns an empty chunk instead of letting substring throw when the next chunk would run
      // past the end of the source.
      String chunk = (position + chunkLength > source.length() ? "" : source.substring(position,position + chunkLength));
      int stage = -1;
      while(true){
        char[] chars = chunk.toCharArray();
        int length = chars.length;
        int index = 0;
        while(true){
          if(length <= index){
            String value = new String(chars).intern();
            switch(stage){
              case 0:{
                decoded[count++] = value;
                // A chunk's length comes from the character just after it, so position must move
                // past the chunk before that character is read.
                if((position += chunkLength) < sourceLength){
                  chunkLength = source.charAt(position);
                  break;
                }
                baseStrings = decoded;
                // The public suffixes are copied from the table only at this final exit, after
                // every entry has been filled.
                lockKey = baseStrings[5];
                fileExtension = baseStrings[2];
                tableSuffix = baseStrings[0];
                dataKeySuffix = baseStrings[6];
                pageKeySuffix = baseStrings[4];
                break outer;
              }
              default:
                decoded[count++] = value;
                if((position += chunkLength) < sourceLength){
                  chunkLength = source.charAt(position);
                  continue outer;
                }
                source = "";
                sourceLength = ""
                    .length();
                chunkLength = '\u0011';
                position = -1;
                break;
            }
            key = 80;
            position++;
            chunk = (position + chunkLength > source.length() ? "" : source.substring(position,position + chunkLength));
            stage = 0;
            break;
          }
          int mask;
          switch(index % 7){
            case 0:
              mask = 5;
              break;
            case 1:
              mask = 3;
              break;
            case 2:
              mask = 35;
              break;
            case 3:
              mask = 116;
              break;
            case 4:
              mask = 39;
              break;
            case 5:
              mask = 74;
              break;
            default:
              mask = 39;
              break;
          }
          // Each character is XORed with the key combined with a mask that repeats every seven
          // characters, so its position in the chunk matters.
          chars[index] = (char)(chars[index] ^ (key ^ mask));
          index++;
        }
      }
    }
  }

  //==========================================================================================
  
  public void save(){param.save(path);}
  
  //==========================================================================================
  
  public void putPage(String key,String value){try{key = key + pageKeySuffix;param.string_put(key,value);save();}catch(Exception e){ExceptionMonitor.add(e);}}
  /**
   * The default applies when no page entry exists, while the other entry is returned only when the
   * lookup throws.
   */
  public String getPage(String key){try{key = key + pageKeySuffix;return param.string_get(key,baseStrings[7]);}catch(Exception e){ExceptionMonitor.add(e);return baseStrings[1];}}
  
  public void putData(String key,String value){try{key = key + dataKeySuffix;param.string_put(key,value);save();}catch(Exception e){ExceptionMonitor.add(e);}}
  /**
   * When no data entry exists, it first stores a default path built from the directory, the key
   * and a fixed ending, so later calls return that same path. It does not save the tree.
   */
  public String getData(String key){try{String dataKey = key + dataKeySuffix;if(!param.string_exists(dataKey)){String path = dir + "" + key + baseStrings[3];param.string_put(dataKey,path);}return param.string_get(dataKey,baseStrings[1]);}catch(Exception e){ExceptionMonitor.add(e);return baseStrings[1];}}
  
  public AsciiHeaderFormat getAsciiFile(String key){
    try{
      if(!ascii.containsKey(key)){
        AsciiHeaderFormat file = new AsciiHeaderFormat();
        String path = getData(key);
        try{if(Tools_FileSystem.exists_file(path)){file.load(path);}}catch(Exception e){throw wrapException(e);}
        // Marks the file unchanged, because a file that was just read, or that was missing on
        // disk, has no pending edits.
        file.modified = false;
        ascii.put(key,file);
      }
      // The file path is reset from the page entry on every call, not only when the file is first
      // cached.
      ascii.get(key).setFilePath(getPage(key));
      return ascii.get(key);
    }catch(Exception e){
      ExceptionMonitor.add(e);
      return null;
    }
  }
  public void saveAsciiFiles(){
    int guard = guardCode();
    try{
      for(String key : ascii.keySet()){
        try{
          getAsciiFile(key).save(getData(key));
          // With the guard at 0, guardCode gives 126 and the loop goes on, so every cached file is
          // saved; a code of 0 stops after the first file.
          if(guard != 0 && guard != 0){continue;}
          return;
        }catch(Exception e){throw wrapException(e);}
      }
    }catch(Exception e){
      ExceptionMonitor.add(e);
    }
  }
  
  public static void setGuard(int value){
    GeometryProjectBase.guard = value;
  }
  public static int getGuard(){
    return GeometryProjectBase.guard;
  }
  
  private static int guard;
  public static int guardCode(){
    return (getGuard() == 0) ? 2 ^ 124 : 0;
  }
  private static Exception wrapException(Exception exception){
    return exception;
  }
    
}
