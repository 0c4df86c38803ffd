/*
 * Each test gets a small refraction project in a fresh temporary folder. The main window opens
 * only when a menu is first asked for. Menu items are reached through the listener objects that
 * hold them, and modal dialogs are answered from a second thread by the reply helpers here. Shared
 * static state and every window are reset after each test so tests do not leak into one another.
 */
package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Data.TraceTable.Huge.TraceTable_Huge;
import com.BrasaLin.Application.Main;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.TestProjects;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

// The project of Part002JobsTest (2 shots, 3 receivers, 6 traces), the main window with its menus, and
// clicks that answer the modal dialogs they open.
abstract class Part002Fixture
{
	/**
	 * JUnit gives each test an empty folder; the project is written to its Line1 subfolder.
	 */
	@TempDir
	Path dir;
	RefractionModel model;
	ITraceTable traces;
	/**
	 * Null until a menu lookup opens the main window; shown needs it set first.
	 */
	JFrame frame;

	static void makeProject(File folder) throws Exception
	{
		new File(folder, RefractionModel.TraceFolder).mkdirs();
		new ParameterTree().save(new File(folder, RefractionModel.ParameterFile).getPath());
		Part002JobsTest.stations(RefractionModel.ShotTableName, new double[][] { { 0, 0 }, { 100, 100 } }, 10).saveToPath(folder.getPath());
		Part002JobsTest.stations(RefractionModel.ReceiverTableName, new double[][] { { 100, 0 }, { 0, 100 }, { 50, 50 } }, 500).saveToPath(folder.getPath());
		Table_Abstract rows = new Table_Memory();
		for (String column : new String[] { RefractionModel.ShotTableName, RefractionModel.ReceiverTableName, "FFID", "Channel" })
			rows.column_append(column, DataType.Int);
		rows.column_append(PickModel.OffsetColumn, DataType.Float);
		// The rows give shots 10 and 11 three receivers each (500 to 502), FFID and channel
		// counting from 1, and offsets of 1000 x row that later jobs overwrite.
		for (int i = 0; i < 6; i++)
		{
			int row = rows.row_increment();
			rows.putInt(row, 0, 10 + i / 3);
			rows.putInt(row, 1, 500 + i % 3);
			rows.putInt(row, 2, 1 + i / 3);
			rows.putInt(row, 3, 1 + i % 3);
			rows.putFloat(row, 4, 1000f * i);
		}
		// The table is built from the rows, filled with them and then told appending is over, all
		// before the model opens the folder.
		TraceTable_Huge table = new TraceTable_Huge(new File(folder, RefractionModel.TraceFolder).getPath(), "Trace", rows, 1);
		table.appendTable(rows);
		table.finishedAppending(null);
	}

	@BeforeEach
	void openProject() throws Exception
	{
		// Subclasses may override this to open another project; traces must come from whichever
		// model is opened.
		makeProject(new File(dir.toFile(), "Line1"));
		model = new Part002JobsTest.Project(dir, "Line1");
		traces = model.traceData().traceTable();
	}

	@AfterEach
	void closeWindows() throws Exception
	{
		// A test may change the static pick column name, so it is set back before the next test.
		PickSession.pickColumn = "Pick";
		TestProjects.release();
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows())
				window.dispose();
		});
	}

	// the menu object of that class on the main window's menu bar (the window opens with the first call)
	<T> T menu(Class<T> type) throws Exception
	{
		// Built on the event thread because it creates Swing components; later calls reuse the
		// same frame.
		if (frame == null)
			SwingUtilities.invokeAndWait(() -> frame = Main.openMainWindow());
		ArrayList<Object> found = new ArrayList<Object>();
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
			collect(frame.getJMenuBar().getMenu(i), type, found);
		assertFalse(found.isEmpty(), type.getName());
		return type.cast(found.get(0));
	}

	static void collect(JMenu menu, Class<?> type, List<Object> found)
	{
		for (Component item : menu.getMenuComponents())
		{
			// A JMenu is also an AbstractButton, so a submenu is searched and its own listeners
			// are checked as well.
			if (item instanceof JMenu)
				collect((JMenu)item, type, found);
			if (item instanceof AbstractButton)
				for (Object listener : ((AbstractButton)item).getActionListeners())
					if (type.isInstance(listener))
						found.add(listener);
		}
	}

	// the item of that field of the menu's listener on the main window
	AbstractButton item(Class<?> menu, String name) throws Exception
	{
		return TestFields.field(menu(menu), name);
	}

	// the panel that the main window shows last
	Component shown()
	{
		// The search is depth-first, so the first tabbed pane found in the content pane is the one
		// read.
		JTabbedPane tabs = find(frame.getContentPane(), JTabbedPane.class);
		return tabs.getSelectedComponent();
	}

	static <T> T find(Component component, Class<T> type)
	{
		if (type.isInstance(component))
			return type.cast(component);
		if (component instanceof Container)
			for (Component child : ((Container)component).getComponents())
			{
				T found = find(child, type);
				if (found != null)
					return found;
			}
		return null;
	}

	static JDialog showingDialog()
	{
		// Returns the first showing dialog in the order Window.getWindows gives, or null if none
		// is showing.
		for (Window window : Window.getWindows())
			if (window instanceof JDialog && window.isShowing())
				return (JDialog)window;
		return null;
	}

	// clicks on the event thread; each dialog that opens gets the next answer, an unexpected one fails the test
	@SafeVarargs
	static void click(AbstractButton button, Consumer<JDialog>... answers) throws Exception
	{
		List<String> problems = Collections.synchronizedList(new ArrayList<String>());
		java.util.concurrent.atomic.AtomicBoolean done = new java.util.concurrent.atomic.AtomicBoolean();
		Thread answerer = new Thread(() -> {
			int next = 0;
			long end = System.currentTimeMillis() + 10000;
			// The loop runs until the click has returned and every answer is used, or for at most
			// 10 s; an answer no dialog takes keeps it polling until then and is reported.
			while ((!done.get() || next < answers.length) && System.currentTimeMillis() < end)
			{
				JDialog dialog = showingDialog();
				if (dialog != null)
				{
					Consumer<JDialog> answer = next < answers.length ? answers[next++] : d -> { problems.add(d.getClass().getName()); d.setVisible(false); };
					// The reply runs on the event thread, where the modal dialog's own event loop
					// executes it while doClick is still blocked.
					SwingUtilities.invokeLater(() -> answer.accept(dialog));
					// Waiting for the dialog to hide keeps one dialog from taking two answers.
					while (dialog.isShowing() && System.currentTimeMillis() < end)
						pause();
				}
				pause();
			}
			if (next < answers.length)
				problems.add("no dialog for answer " + next);
		});
		answerer.start();
		SwingUtilities.invokeAndWait(button::doClick);
		done.set(true);
		answerer.join();
		// A last empty run on the event thread lets events queued by the click finish before
		// problems are checked.
		SwingUtilities.invokeAndWait(() -> { });
		assertEquals(List.of(), problems);
	}

	static void pause()
	{
		try { Thread.sleep(20); }
		catch (InterruptedException e) { }
	}

	static JOptionPane pane(JDialog dialog) { return find(dialog, JOptionPane.class); }

	static Consumer<JDialog> option(Object value)
	{
		// Setting the value of a JOptionPane-made dialog closes it and makes that value its
		// result.
		return dialog -> pane(dialog).setValue(value);
	}

	static Consumer<JDialog> yes() { return option(JOptionPane.YES_OPTION); }

	static Consumer<JDialog> input(Object text)
	{
		return dialog -> {
			pane(dialog).setInputValue(text);
			pane(dialog).setValue(JOptionPane.OK_OPTION);
		};
	}

	// fills a CalibrationDialog's fields and presses OK
	static Consumer<JDialog> fields(String... values)
	{
		return dialog -> {
			// Expects a CalibrationDialog; the values fill its fields in order from the first.
			CalibrationDialog calibration = (CalibrationDialog)dialog;
			for (int i = 0; i < values.length; i++)
				calibration.fields[i].setText(values[i]);
			calibration.okButton.doClick();
		};
	}

	static Consumer<JDialog> choose(File file)
	{
		return dialog -> {
			JFileChooser chooser = find(dialog, JFileChooser.class);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		};
	}

	// waits for the background run of the tasks that a menu item queued
	static void waitForTasks() throws Exception
	{
		// Returns at once when no worker is set; otherwise waits up to 20 s.
		Thread worker = ProjectSession.get().worker;
		if (worker != null)
			worker.join(20000);
	}

	String lastHistoryLine()
	{
		javax.swing.DefaultListModel<String> lines = new javax.swing.DefaultListModel<String>();
		model.getHistory().fillDefaultListModel(lines);
		// Throws when the history has no lines.
		return lines.lastElement();
	}
}
