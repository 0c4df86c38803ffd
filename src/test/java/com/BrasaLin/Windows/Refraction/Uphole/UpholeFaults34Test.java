/*
 * Opens a test line project, adds a trace and a pick to its uphole plot, then presses the uphole
 * panel's save button on the Swing event thread. A helper thread meanwhile answers the file
 * chooser that the save opens. The test checks that the chosen file exists and is not empty, and
 * that the plot still holds as many traces as before.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.TestProjects;
import com.BrasaLin.Refraction.Uphole.RefractionPlot;

import java.awt.Window;
import java.io.File;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// The uphole panel's save button writes the project's uphole plot to the file chosen.
class UpholeFaults34Test
{
	@TempDir
	Path dir;

	@AfterEach
	void release()
	{
		TestProjects.release();
	}

	// the file chosen for save holds the plot's traces afterwards, and the plot keeps them
	@Test
	void saveWritesThePlotToTheFileChosen() throws Exception
	{
		RefractionPlot plot = TestProjects.openLine(dir, false).getPlot();
		plot.addTrace(100, 200, 0);
		plot.selected.addPick(5, 10);
		// The count is taken after the trace is added, so the last assertion compares against the
		// plot as it was saved.
		int traces = plot.traces.size();
		File file = new File(dir.toFile(), "uphole.txt");
		UpholePanel[] panel = new UpholePanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = new UpholePanel());
		// The watcher starts before the click, because invokeAndWait blocks this thread until the
		// click's handler returns, and the chooser has to be answered from outside it.
		Thread answer = chooseWhenAsked(file);
		SwingUtilities.invokeAndWait(panel[0].saveButton::doClick);
		// join waits at most 10 s, and the helper gives up after its own 10 s deadline, so neither
		// wait can hang the test.
		answer.join(10000);
		assertTrue(file.isFile());
		assertTrue(file.length() > 0);
		assertEquals(traces, plot.traces.size());
	}

	// answers the next file chooser that shows with that file
	static Thread chooseWhenAsked(File file)
	{
		Thread thread = new Thread(() -> {
			long end = System.currentTimeMillis() + 10000;
			// Polls every 20 ms for a showing dialog that holds a file chooser, and stops once the
			// deadline passes or the thread is interrupted.
			while (System.currentTimeMillis() < end)
			{
				for (Window window : Window.getWindows())
					if (window instanceof JDialog && window.isShowing())
					{
						JFileChooser chooser = find((JDialog)window);
						if (chooser != null)
						{
							// The chooser is changed on the event thread through invokeLater, and
							// the helper returns after the first chooser it finds, so only one
							// dialog is answered.
							SwingUtilities.invokeLater(() -> {
								chooser.setSelectedFile(file);
								chooser.approveSelection();
							});
							return;
						}
					}
				try { Thread.sleep(20); }
				catch (InterruptedException e) { return; }
			}
		});
		thread.start();
		return thread;
	}

	/**
	 * Searches depth first and returns the first JFileChooser it finds, or null if there is none;
	 * recursing into each Container child reaches a chooser nested in panels.
	 */
	static JFileChooser find(java.awt.Container container)
	{
		for (java.awt.Component child : container.getComponents())
		{
			if (child instanceof JFileChooser)
				return (JFileChooser)child;
			if (child instanceof java.awt.Container)
			{
				JFileChooser found = find((java.awt.Container)child);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
