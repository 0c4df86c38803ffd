/*
 * Exports projects found under the statics project path, either every subdirectory or only the
 * names in fileNames. For each project it builds a RefractionModel and runs an ExportJob that
 * writes into a subdirectory of outputPath named after the project. execute first builds the list
 * of names, then walks it. Any exception is recorded with ExceptionMonitor and turns into a false
 * result. When TraceTableTextExport's gate value is 0, execute returns at the first existence
 * check instead of exporting.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Refraction.RefractionModel;

import java.util.ArrayList;
import java.util.Iterator;

public class ExportAction extends BaseAction {
  /**
   * Parent directory; each project gets its own subdirectory inside it.
   */
  public String outputPath;
  /**
   * Null or empty means every subdirectory of the project path is exported.
   */
  public ArrayList<String> fileNames;
  private static final String[] STRINGS;

// decode the string table from two encoded blocks
static {
  // Decodes two blocks one after the other into four slots, each block with its own seed and first
  // chunk length.
  String[] table = new String[4];
  java.util.Arrays.fill(table, "");
  int count = 0;
  String encoded = "";
  int length = encoded.length();
  char chunkLength = '\u001a';
  int seed = 120;
  boolean second = false;
  int pos = -1;
  while (true) {
    pos++;
    if (pos + chunkLength > encoded.length()) break;
    char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();
    for (int idx = 0; idx < chars.length; idx++) {
      int key;
      switch (idx % 7) {
        case 0:
          key = 3;
          break;
        case 1:
          key = 21;
          break;
        case 2:
          key = 35;
          break;
        case 3:
          key = 115;
          break;
        case 4:
          key = 107;
          break;
        case 5:
          key = 5;
          break;
        default:
          key = 58;
          break;
      }
      chars[idx] = (char) (chars[idx] ^ (seed ^ key));
    }
    table[count++] = new String(chars).intern();
    if ((pos += chunkLength) < length) {
      chunkLength = encoded.charAt(pos);
      continue;
    }
    if (second)
      break;
    second = true;
    encoded = "";
    length = encoded.length();
    chunkLength = '#';
    seed = 66;
    pos = -1;
  }
  STRINGS = table;
}

public ExportAction(){
    paused = false;
    actionName = STRINGS[0];
    finished = false;
    bufferSize = 512;
}
@Override
public boolean execute(IProgressMonitor log){
  int entry = TraceTableTextExport.getGateValue();
  try{
  String path = SharedApplicationData.staticsProjectPath();
  ArrayList<String> dirs = Tools_FileSystem.subdirectories(path, false);
  boolean allDirectories = true;
  try{
    // An empty list counts the same as null, so every subdirectory is kept.
    if(fileNames != null){
      if(fileNames.size() > 0){
        allDirectories = false;
      }
    }
  } catch(java.lang.Exception e){
    throw asException2(e);
  }
  Iterator<String> i = null;
  boolean hasNext = false;
  if (!allDirectories) {
    // The scanned subdirectories are dropped so that only the named entries are processed.
    dirs.clear();
    for (Iterator<String> names = fileNames.iterator(); names.hasNext();) {
      String s = names.next();
        try{
      // Names ending in STRINGS[3] are kept as they are, and the rest get STRINGS[1] appended
      // before being queued.
      boolean isPath = s.endsWith(STRINGS[3]);
      if(entry == 0){
        // go on with the remaining file names directly
        i = names;
        hasNext = isPath;
        break;
      }
      if (isPath) 
        dirs.add(s);
      else
        dirs.add(s + STRINGS[1]);
        }catch(java.lang.Exception xx){
          throw asException2(xx);
        }
    }
  }
  // Reached when the loop did not hand over its own iterator, so the collected dirs are walked
  // instead.
  if (i == null) {
    i = dirs.iterator();
    hasNext = i.hasNext();
  }
// find them
while (hasNext) {
    // get next in loop
    String name = i.next();
    System.out.println(STRINGS[2] + name);
    String dirName = path + "" + name;
    try{
      boolean ok = Tools_FileSystem.exists_path(dirName);
      if(entry == 0){
        return ok;
      }
      if (ok) {
        // Strips the STRINGS[1] suffix so the model and its output subdirectory use the bare
        // project name.
        if (name.endsWith(STRINGS[1])) {
          name = name.substring(0, name.length() - STRINGS[1].length());
        } 
          // setup the context
          RefractionModel context = new RefractionModel(name, true);
          ExportJob cl2 = new ExportJob();
          cl2.context = context;
          cl2.append = false;
          // Creates the project's subdirectory under outputPath if needed and points the job at
          // it.
          cl2.outputPath = Tools_FileSystem.confirmSubDirectoryExists(outputPath, name);
          cl2.execute(log);
        }
      } catch(java.lang.Exception e1){
        // Goes to the outer catch, so one failing project ends the whole run with false.
        throw asException2(e1);
      }
    hasNext = i.hasNext();
}
{                                            
    return true;
}
}catch(java.lang.Exception ex){
      ExceptionMonitor.add(ex);
      return false;
    }
}
private static java.lang.Exception asException2(java.lang.Exception e) {
        return e;
    }

}
