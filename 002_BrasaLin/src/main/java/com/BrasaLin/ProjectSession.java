/*
 * Keeps one session per open project: get() rebuilds it when RefractionModel reports another
 * project path. execute(task) replaces the queue's content, and runTasks() runs the queue on one
 * background thread with a freshly built configuration. During that run the session is the
 * progress monitor and routes messages to whichever queued task is Working. Station commands, the
 * outline and project copying and creation act on the model's shot and receiver tables or its
 * folders.
 */
package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Geometry.TableParserConflict;
import com.SoldeBex.Map.HashMap_Integers;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Refraction.RefractionModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

// What the menus, panels and tasks of this package keep for the open project (the project is RefractionModel):
// its processing settings, selection polygon, station terms, task queue and commands, import conflicts and CDP volumes.
public class ProjectSession implements SourceSelector, IProgressMonitor
{
	public static final String SettingsFile = "ProcessingSettings.xml", Sources = "Sources", AnalysisWindow = "AnalysisWindow";
	protected static ProjectSession session;
	protected final RefractionModel model;
	protected final String projectPath;
	protected final ProcessingSettings settings = new ProcessingSettings();
	protected RangeFilter rangeFilter;
	protected HeaderCache headerCache;
	protected final TaskQueue taskQueue = new TaskQueue();
	protected final ArrayList<GenericObject> commands = new ArrayList<GenericObject>();
	protected final HashMap_Integers<TableParserConflict> primaryConflicts = new HashMap_Integers<TableParserConflict>();
	protected final HashMap_Integers<TableParserConflict> secondaryConflicts = new HashMap_Integers<TableParserConflict>();
	public CdpVolume inputVolume, auxiliaryVolume;
	// the velocity grid that the polygon setup loaded; the tasks' configuration starts from it
	public DrawableItem velocityGrid;
	/**
	 * The background thread of the last runTasks() call. While it is alive, further calls start
	 * nothing.
	 */
	protected Thread worker;
	protected AbstractWorkerTask running;

	protected ProjectSession(RefractionModel model)
	{
		this.model = model;
		projectPath = model.projectPath();
		// The file name is appended to projectPath as it stands. Without the file, the settings
		// keep their defaults.
		if (new File(projectPath + SettingsFile).isFile())
			settings.read(projectPath + SettingsFile);
	}

	// the open project's session; a new one once another project is open
	public static ProjectSession get()
	{
		RefractionModel model = RefractionModel.getInstance();
		// Compares paths, not model objects, so a project with the same path keeps the old session
		// along with its queue and terms.
		if (session == null || !session.projectPath.equals(model.projectPath()))
			session = new ProjectSession(model);
		return session;
	}

	public static ProcessingSettings settings() { return get().settings; }

	public void saveSettings()
	{
		if (!projectPath.isEmpty())
			settings.save(projectPath + SettingsFile);
	}

	public RangeFilter getRangeFilter() { return rangeFilter; }
	public void setRangeFilter(RangeFilter filter) { rangeFilter = filter; }
	public DataManager getDataManager() { return new DataManager(model.getDatabase()); }
	public HashMap_Integers<TableParserConflict> getPrimaryConflicts() { return primaryConflicts; }
	public HashMap_Integers<TableParserConflict> getSecondaryConflicts() { return secondaryConflicts; }
	public CdpVolume inputVolume() { return inputVolume; }
	public CdpVolume auxiliaryVolume() { return auxiliaryVolume; }

	// the shot and receiver terms, one per row of the station tables
	public HeaderCache getHeaderCache()
	{
		// Built on the first call, sized by the station tables' row counts when the model is ready
		// and empty otherwise. It then stays cached for the session's life.
		if (headerCache == null)
			headerCache = model.isReady() ? new HeaderCache(model.shotTable().row_count(), model.receiverTable().row_count()) : new HeaderCache();
		return headerCache;
	}

	// ---- tasks -----------------------------------------------------------------------------

	public TaskQueue taskQueue() { return taskQueue; }

	public void execute(AbstractWorkerTask task)
	{
		// Replaces whatever was queued with this one task before starting.
		taskQueue.clear();
		taskQueue.add(task);
		runTasks();
	}

	// runs the queued tasks one after the other in the background and shows why one failed
	public synchronized void runTasks()
	{
		// Returns at once while a run is still alive, so this call starts nothing new.
		if (worker != null && worker.isAlive())
			return;
		// Copies the queued tasks now, so the failure report after the run covers the tasks queued
		// at its start.
		ArrayList<AbstractWorkerTask> tasks = new ArrayList<AbstractWorkerTask>();
		for (int i = 0; i < taskQueue.size(); i++)
			tasks.add(taskQueue.get(i));
		worker = new Thread(() -> {
			// runAll gets a newly built configuration and this session as progress monitor. A true
			// result ends the thread without any message.
			if (taskQueue.runAll(configuration(), this))
				return;
			// Each task left in FinishedFailure gets its own error dialog, shown on the Swing
			// event thread.
			for (AbstractWorkerTask task : tasks)
				if (task.state == TaskState.FinishedFailure)
					SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, task.failureReason, task.taskName, JOptionPane.ERROR_MESSAGE));
		});
		worker.start();
	}

	public void run() { runTasks(); }

	// what the tasks run with, built from the open project by RayTraceBuilder's own steps (geometry, trace table of
	// the picks in the project folder), with the grids of its bins and a calibration matrix of its shots and receivers
	public RayTraceBuilder configuration()
	{
		RayTraceBuilder configuration = new RayTraceBuilder();
		try
		{
			configuration.progressMonitor = this;
			configuration.buildTraceTable(projectPath, false);
			configuration.finishGeometry(false);
			// Ensembles and bins are taken to be layers: their counts and columns reuse the layer
			// count and layer column. The two calibration matrices are indexed by shot and by
			// receiver.
			configuration.ensembleCount = configuration.maxBin = configuration.layerCount;
			configuration.ensembleColumn = configuration.binColumn = configuration.layerColumn;
			configuration.deflMatrixIndexColumn = configuration.shotIndexColumn;
			configuration.deflMatrix2IndexColumn = configuration.receiverIndexColumn;
			// Both grids copy the travel-time grid; the velocity grid does so only when the built
			// configuration has none.
			configuration.cdpGrid = new DrawableItem(configuration.travelTimeGrid);
			if (configuration.velocityGrid == null)
				configuration.velocityGrid = new DrawableItem(configuration.travelTimeGrid);
			configuration.deflMatrix = new CalibrationMatrix(configuration.shots.x.length, configuration.layerCount);
			configuration.deflMatrix2 = new CalibrationMatrix(configuration.receivers.x.length, configuration.layerCount);
			configuration.primaryDisplay = new MapCanvas(false);
			configuration.secondaryDisplay = new MapCanvas(false);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		// An exception while building is recorded, and the configuration is returned as far as it
		// got.
		return configuration;
	}

	public void stop()
	{
		// Only raises the stop flag on every queued task; it neither waits for nor interrupts the
		// worker thread.
		for (int i = 0; i < taskQueue.size(); i++)
			taskQueue.get(i).stopRequested = true;
	}

	protected AbstractWorkerTask current()
	{
		// The first queued task in Working state, or null, in which case the progress setters
		// below do nothing.
		for (int i = 0; i < taskQueue.size(); i++)
			if (taskQueue.get(i).state == TaskState.Working)
				return taskQueue.get(i);
		return null;
	}

	@Override public void setDescription(String message) { if (current() != null) current().statusMessage = message; }
	@Override public void setMessage_Level1(String message) { setDescription(message); }
	@Override public void setMessage_Level2(String message) { if (current() != null) current().subTaskStatusMessage = message; }
	@Override public void setPercentDone(double percentDone) { if (current() != null) current().percentDone = percentDone; }

	// ---- commands --------------------------------------------------------------------------

	public ProjectSession commandProcessor() { return this; }
	public void addCommand(GenericObject command) { commands.add(command); }

	public void executeCommands()
	{
		// The commands are copied and cleared first, so any added while these run wait for the
		// next call.
		ArrayList<GenericObject> queued = new ArrayList<GenericObject>(commands);
		commands.clear();
		for (GenericObject command : queued)
			execute(command.value == null ? command.name : command.name + " = " + command.value);
	}

	// a command "column = value": the station column (added where missing) takes the value in the shot and receiver tables
	public void execute(String command)
	{
		int at = command.indexOf('=');
		// A missing '=' or an empty column name (at is -1 or 0) is rejected. A value that is not a
		// number makes parseDouble throw NumberFormatException.
		if (at < 1)
			throw new IllegalArgumentException(command);
		String column = command.substring(0, at).trim();
		double value = Double.parseDouble(command.substring(at + 1).trim());
		for (Table_Abstract table : new Table_Abstract[] { model.shotTable(), model.receiverTable() })
		{
			// For example, "Elev = 12.5" puts 12.5 into column Elev of every shot and receiver
			// row, appending Elev as a Double column where a table lacks it.
			int index = table.column_exists(column) ? table.column_indexOfColumn(column) : table.column_append(column, DataType.Double);
			for (int row = 0; row < table.row_count(); row++)
				table.putDouble(row, index, value);
		}
		// Marks the model modified without saving it.
		model.setModified(true);
	}

	public void update() { model.save(); }

	public void applySettings(DialogSettings window)
	{
		// The four window values go under the AnalysisWindow branch of the project parameters,
		// which are then saved.
		model.parameters().ParameterTree_get(AnalysisWindow).double_put("WindowLength", window.windowLength);
		model.parameters().ParameterTree_get(AnalysisWindow).double_put("WindowStep", window.windowStep);
		model.parameters().ParameterTree_get(AnalysisWindow).double_put("StartValue", window.startValue);
		model.parameters().ParameterTree_get(AnalysisWindow).double_put("EndValue", window.endValue);
		model.saveParameters();
	}

	// ---- the project -----------------------------------------------------------------------

	public ProjectSession getActiveDataset() { return model.isReady() ? this : null; }

	// the convex hull of the shots and receivers
	public List<double[]> getOutline()
	{
		// Stations of a table without both an X and a Y column are left out.
		ArrayList<double[]> points = new ArrayList<double[]>();
		for (Table_Abstract table : new Table_Abstract[] { model.shotTable(), model.receiverTable() })
		{
			int xc = table.column_indexOfColumn(VelocityModel.XColumn), yc = table.column_indexOfColumn(VelocityModel.YColumn);
			for (int row = 0; xc >= 0 && yc >= 0 && row < table.row_count(); row++)
				points.add(new double[] { table.getDouble(row, xc), table.getDouble(row, yc) });
		}
		// Sorting by x, then y, lets the monotone chain below build the lower hull left to right
		// (pass 0) and the upper hull right to left (pass 1).
		points.sort((a, b) -> a[0] != b[0] ? Double.compare(a[0], b[0]) : Double.compare(a[1], b[1]));
		ArrayList<double[]> hull = new ArrayList<double[]>();
		for (int pass = 0; pass < 2; pass++)
		{
			int start = hull.size();
			for (int i = 0; i < points.size(); i++)
			{
				double[] p = points.get(pass == 0 ? i : points.size() - 1 - i);
				// Pops the last point while it does not make a strict left turn, so collinear and
				// duplicate points drop out and the hull runs counter-clockwise.
				while (hull.size() >= start + 2 && cross(hull.get(hull.size() - 2), hull.get(hull.size() - 1), p) <= 0)
					hull.remove(hull.size() - 1);
				hull.add(p);
			}
			// Each pass's last point is the next pass's first, so it is dropped once.
			if (hull.size() > start)
				hull.remove(hull.size() - 1);
		}
		return hull;
	}

	protected static double cross(double[] o, double[] a, double[] b)
	{
		// The z part of (a-o)×(b-o), positive for a left turn. For example, o(0,0), a(1,0) and
		// b(0,1) give 1.
		return (a[0] - o[0]) * (b[1] - o[1]) - (a[1] - o[1]) * (b[0] - o[0]);
	}

	// copies the project's folder into a chosen folder
	public void transferProject()
	{
		String target = Tools_Chooser.getDirectory("");
		if (target != null && Tools_FileSystem.exists_path(target))
			Tools_FileSystem.copySubdirectory(new File(projectPath).getParent(), target, model.projectName());
	}

	// makes the project's folder with its parameters and opens it
	public void addProject(ProjectInfo project, String name) throws Exception
	{
		File folder = new File(model.getDatabasePath(), name);
		// Makes the folder under the database path, saves the properties in it as the parameter
		// file, then opens the project by that name.
		folder.mkdirs();
		project.properties.save(new File(folder, RefractionModel.ParameterFile).getPath());
		model.open(name, false);
	}

	// the servers listed in the project's parameters
	@Override
	public String sourceAt(int index)
	{
		List<String> sources = model.parameters().stringList_get(Sources);
		// An index past the listed sources yields an empty string.
		return index < sources.size() ? sources.get(index) : "";
	}
}
