/*
 * Holds the single open project. getInstance lazily creates one shared Project. openProject or
 * openWithPaths then set its name and directory and call loadDatabase, which checks that the
 * directory exists, ensures the data and output subdirectories, and opens the project database
 * named in the project's configuration. The polygon, action queue and static refraction items are
 * shared through this one instance, and VolumeData builds its volume paths from the data directory
 * kept here. Failures are recorded with ExceptionMonitor, and the opening methods also rethrow
 * them.
 */
package com.BrasaLin.Volume;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcExportHelper;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;

import java.awt.Color;

public class Project {
  
  protected String projectName = null;
  /**
   * Set by openProject from the shared volume project path plus the name, or passed straight to
   * openWithPaths; loadDatabase fails if it does not exist on disk.
   */
  protected String projectPath; //The project directory
  /**
   * Filled by loadDatabase, so it stays null until a project has been loaded.
   */
  protected String dataDirectory; //The data directory
  protected String outputDirectory;  //The directory for output files
  protected DatabaseConnection database;  //Database handler for accessing database files
  protected CurvePaintable polygon = new CurvePaintable();
  protected String polygonName = "";
  public String label;
  
  /**
   * Created on the first getInstance call and reused afterwards.
   */
  protected static Project instance;
  protected ActionQueue actionManager = new ActionQueue(); //The manager for the project's actions

  private static final String[] STRINGS;

  //Decodes the string table
  static {
    // Runs when the class is initialised, so the static refraction items start cleared.
    setRefractionItems(null);
    String[] decoded = new String[5];
    java.util.Arrays.fill(decoded, "");
    int count = 0;
    String[] chunks = { "", "" };
    int[] firstLengths = { 6, 16 };
    int[] keys = { 59, 83 };
    int[] mask = { 53, 82, 126, 123, 115, 60, 77 };
    for (int chunk = 0; chunk < chunks.length; chunk++) {
      String data = chunks[chunk];
      int length = firstLengths[chunk];
      int pos = 0;
      // Entries sit back to back: the first length comes from firstLengths, and each later length
      // is the single char stored just before that entry; the guard stops when fewer chars remain
      // than the next length.
      while (true) {
        if (pos + length > data.length()) break;
        char[] chars = data.substring(pos, pos + length).toCharArray();
        for (int ix = 0; ix < chars.length; ix++) {
          // Each char is XORed with the chunk key combined with a mask entry that repeats every 7
          // chars, so char 8 of an entry uses mask[1].
          chars[ix] = (char) (chars[ix] ^ (keys[chunk] ^ mask[ix % 7]));
        } //for
        decoded[count++] = new String(chars).intern();
        pos += length;
        if (pos >= data.length()) break;
        length = data.charAt(pos);
        pos++;
      } //while
    } //for
    STRINGS = decoded;
  } //static

  public DatabaseConnection getDatabase() {
    return database;
  } //()

  public CurvePaintable getPolygon() {
    return polygon;
  } //()
  
  public void broadcastPolygonChange() {
    try {
      // Reloading comes first, so if it throws, the exception is recorded and no change message is
      // sent.
      polygon.load(polygonName);
      Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, polygon);   
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    } //catch
   
  } //()
  
  protected Project() {
    try {
      // Alpha 128 of 255 gives a black fill that is about half transparent.
      polygon.fillColor = new Color(0, 0, 0, 128);      
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    } //catch
  
  } //()
  
  public static Project getInstance() {
    Project result = null;
    try {
      // The result stays null only if creating the instance throws.
      if (instance == null) instance = new Project();
      result = instance;    
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    } //catch
    return result;
    
  } //()
 
  public ActionQueue getActionManager() {
    return actionManager;
  } //()
  
  public void attachActions() {
    try {
      new com.BrasaLin.Windows.Action.ActionDialog(actionManager);
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    } //catch
        
  } //()
    
  public void runAction(BaseAction action) {
    try {
      // Clearing first means the dialog opened below sees only the one action passed in.
      actionManager.clear();
      actionManager.add(action);
      attachActions();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
    } //catch   
    
  } //()  
  
  public String getProjectName() {
    // Returns the project directory, not the name given to openProject.
    return projectPath;
  } //()
  
  public String getProjectPath() {
    // Returns the data subdirectory set by loadDatabase; VolumeData appends volume names to it
    // directly.
    return dataDirectory;
  } //()
  
  protected void loadDatabase() throws Exception {
    // Read before loading, so the reset at the end depends on whether items were registered when
    // the load started.
    RefractionModel[] refractionItems = getRefractionItems();
    try {
      String tablesPath; 
      
      if (!Tools_FileSystem.exists_path(projectPath)) throw new Exception(STRINGS[2]);
      dataDirectory = Tools_FileSystem.confirmSubDirectoryExists(projectPath, STRINGS[0]);
      outputDirectory = Tools_FileSystem.confirmSubDirectoryExists(projectPath, STRINGS[1]);
      tablesPath = outputDirectory + STRINGS[4];
      // The database location is read from configuration in the project directory, while the
      // tables file goes under the output directory.
      String dbPath = JdbcExportHelper.readConfigString(projectPath);
      database = JdbcExportHelper.createFileHandler(dbPath, false, tablesPath);
      
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    } //catch
    
    // When refraction items were registered, the model instances are replaced with a fresh
    // four-slot array whose slots are null.
    if (refractionItems != null) RefractionModel.setInstances(new RefractionModel[4]);
  } //()
  

  public void openWithPaths(String path, String projectPath) throws Exception {
    try {      
      this.projectName = path;
      this.projectPath = projectPath;
      loadDatabase();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    } //catch
    
  } //openWithPaths()

  public void openProject(String projectName) throws Exception {
    try {           
      // Only one project can be opened per instance, and since Project is shared, a second call
      // fails once a name is set.
      if (this.projectName != null) throw new Exception(STRINGS[3]);
      this.projectName = projectName;
      // The shared data is initialised before volumeProjectPath is read; the name is appended with
      // no separator added.
      SharedApplicationData.singleton();
      projectPath = SharedApplicationData.volumeProjectPath() + "" + this.projectName;
      loadDatabase();
    } catch (Exception ex) {
      ExceptionMonitor.add(ex);
      throw ex;
    } //catch    
  } //openProject()
  
  private static RefractionModel[] refractionItems;
  
  public static void setRefractionItems(RefractionModel[] items) {
    refractionItems = items;
  } //()
  
  public static RefractionModel[] getRefractionItems() {
    return refractionItems;
  } //()
  
} //class
