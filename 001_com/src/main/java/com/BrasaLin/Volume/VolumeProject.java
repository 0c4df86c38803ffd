/*
 * Holds project-wide state as a singleton that is created on first use. It keeps the project's
 * data and work directories, a CSV-backed database connection, a polygon overlay and an action
 * queue. initialize and initializeFromName both set volumePath and call loadProject, which creates
 * the subdirectories and opens the connection. VolumeData reads getDataDirectory, so a project
 * must be loaded before volumes are built. A static RefractionModel array is kept here and read by
 * VolumeData. Text constants come from stringTable, built in the static initializer.
 */
package com.BrasaLin.Volume;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Action.BaseAction;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.JDBC.JdbcCsvExporter;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Action.ActionDialog;
import com.BrasaLin.Windows.Java2D.Paintables.CurvePaintable;

import java.awt.Color;

public class VolumeProject {

	protected String projectName = null;
	protected String volumePath;
	protected String dataDirectory;
	protected String workDirectory;
	protected DatabaseConnection connection;
	/**
	 * The constructor sets its fill to black with alpha 128 of 255, which is about half
	 * transparent.
	 */
	protected CurvePaintable polygon = new CurvePaintable();
	protected String polygonName = "";
	public String description;
	protected static VolumeProject instance;
	protected ActionQueue actionManager = new ActionQueue();
	
	public DatabaseConnection getConnection() {
		return this.connection;
	}
	
	public CurvePaintable getPolygon() {
		return this.polygon;
	}
	
	/**
	 * Reloads the polygon from polygonName, then broadcasts ProjectPolygonModified with this
	 * project and the polygon as payload. A failed load skips the broadcast.
	 */
	public void publishPolygon() {
		try {
			this.polygon.load(this.polygonName);
			Messenger.broadcast(Messenger.Message.ProjectPolygonModified, this, this.polygon);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	protected VolumeProject() {
		try {
			this.polygon.fillColor = new Color(0, 0, 0, 128);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 */
	public static VolumeProject getInstance() {
		try {
				if (VolumeProject.instance == null) {
					VolumeProject.instance = new VolumeProject();
				}
				return VolumeProject.instance;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return null;
	}
	
	public ActionQueue getActionManager() {
		return this.actionManager;
	}

	public void registerActions() {
		try {
			new ActionDialog(this.actionManager);	
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Clears the queue first so that the given action is the only one queued, then opens an
	 * ActionDialog over the queue.
	 */
	public void runAction(BaseAction action) {
		try {
			this.actionManager.clear();
			this.actionManager.add(action);
			this.registerActions();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public String getVolumePath() {
		return this.volumePath;
	}
	
	public String getDataDirectory() {
		return this.dataDirectory;
	}

	/**
	 * Throws if volumePath does not exist. Otherwise it makes sure the data and work
	 * subdirectories exist and opens the connection on a file in the work directory, using a
	 * setting read from the volume path.
	 */
	protected void loadProject() throws Exception {
		RefractionModel[] tasks = getRefractionTasks();
		try {
			if (!Tools_FileSystem.exists_path(this.volumePath)) {
				throw new Exception(stringTable[0]);
			}
			
			this.dataDirectory = Tools_FileSystem.confirmSubDirectoryExists(this.volumePath, stringTable[4]);
			this.workDirectory = Tools_FileSystem.confirmSubDirectoryExists(this.volumePath, stringTable[2]);
			String path = this.workDirectory + stringTable[3];
			String setting = JdbcCsvExporter.readSetting(this.volumePath);
			this.connection = JdbcCsvExporter.createSource(setting, false, path);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
		if (tasks == null) return;
		RefractionModel.setInstances(new RefractionModel[4]);
	}

	/**
	 * Unlike initializeFromName, this does not refuse a project that is already set, so it can
	 * re-point an existing instance.
	 */
	public void initialize(String projectName, String volumePath) throws Exception {
		try {
			this.projectName = projectName;
			this.volumePath = volumePath;
			this.loadProject();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	/**
	 * Works only once per instance, because a second call finds projectName set and throws. The
	 * volume path is the shared application project path followed by the name.
	 */
	public void initializeFromName(String projectName) throws Exception {
		try {
			if (this.projectName != null) {
				throw new Exception(stringTable[1]);
			}
			this.projectName = projectName;
			SharedApplicationData.singleton();
			this.volumePath = SharedApplicationData.volumeProjectPath() + "" + this.projectName;
			this.loadProject();			
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			throw e;
		}
	}
	private static RefractionModel[] refractionTasks;
	private static final String[] stringTable;
	public static void setRefractionTasks(RefractionModel[] refractionTasks) {
		VolumeProject.refractionTasks = refractionTasks;
	}
	public static RefractionModel[] getRefractionTasks() {
		return VolumeProject.refractionTasks;
	}
	static {
		final String[] table = new String[5];
		java.util.Arrays.fill(table, "");
		int count = 0;
		setRefractionTasks(null);
		// Each source holds XOR-masked chunks; after every chunk a character gives the next chunk's length.
		final String[] sources = { "", "" };
		final int[] firstLengths = { 19, 11 };
		final int[] keys = { 101, 54 };
		for (int pass = 0; pass < sources.length; pass++) {
			final String source = sources[pass];
			int chunkLength = firstLengths[pass];
			int position = 0;
			while (true) {
				final char[] chars = source.substring(Math.min(position, source.length()), Math.min(position + chunkLength, source.length())).toCharArray();
				for (int i = 0; i < chars.length; i++) {
					int mask;
					switch (i % 7) {
						case 0:
							mask = 120;
							break;
						case 1:
							mask = 71;
							break;
						case 2:
							mask = 95;
							break;
						case 3:
							mask = 25;
							break;
						case 4:
							mask = 16;
							break;
						case 5:
							mask = 63;
							break;
						default:
							mask = 13;
							break;
					}
					chars[i] = (char) (chars[i] ^ (keys[pass] ^ mask));
				}
				table[count++] = new String(chars).intern();
				position += chunkLength;
				if (position >= source.length()) {
					break;
				}
				chunkLength = source.charAt(position);
				position++;
			}
		}
		stringTable = table;
		// Leaving instance null here means the first getInstance call constructs the project.
		instance = null;
	}
}
