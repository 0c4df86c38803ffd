/*
 * Opens the line project before each test and drives the window menu. The trace-table window must
 * list every trace with its pick, and its run button must page all of them into a dialog. The
 * geometry window must show the receiver table once that table is chosen in its combo box.
 */
package com.BrasaLin;

import static com.BrasaLin.TestFields.field;
import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.TestProjects;
import com.BrasaLin.Windows.ApplicationFrames.WindowMenu;
import com.BrasaLin.Windows.Refraction.GeometryPanel;
import com.BrasaLin.Windows.Refraction.RefractionPanel;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The project and database windows, reached from the main window's menus on the line
// project (3 shots x 12 channels with picks)
class JoinProjectJobsTest extends Part002Fixture
{
	@BeforeEach
	void openLine() throws Exception
	{
		model = TestProjects.openLine(dir, false);
	}

	// the trace-table window shows the line's traces with their picks; the geometry window browses the project's
	// tables
	@Test
	void windowMenuShowsTheTraceTableAndTheProjectTables() throws Exception
	{
		click(item(WindowMenu.class, "traceTableItem"));
		RefractionPanel traceWindow = (RefractionPanel)shown();
		JTable traces = ((TableScrollPane)field(traceWindow, "tablePanel")).getTable();
		assertEquals(TestProjects.Shots * TestProjects.Channels, traces.getRowCount());
		// Row 2 * Channels + 5 is trace 5 of shot 2, counting from zero, so its pick must equal
		// firstBreakMs(2, 5) to within 1e-3.
		int pick = traces.getColumnModel().getColumnIndex(TestProjects.PickColumn), row = 2 * TestProjects.Channels + 5;
		assertEquals(TestProjects.firstBreakMs(2, 5), Double.parseDouble(traces.getValueAt(row, pick).toString()), 1e-3);
		// A one-element array, because the dialog lambda cannot assign a local variable.
		int[] paged = new int[1];
		click(field(traceWindow, "runButton"), dialog -> { paged[0] = find(dialog, JTable.class).getRowCount(); dialog.setVisible(false); });
		assertEquals(TestProjects.Shots * TestProjects.Channels, paged[0]);

		click(item(WindowMenu.class, "geometryItem"));
		GeometryPanel geometry = (GeometryPanel)shown();
		JComboBox<?> tables = field(geometry, "tableCombo");
		// The selection is made on the Swing event thread and waited for before the table is read.
		SwingUtilities.invokeAndWait(() -> tables.setSelectedItem(RefractionModel.ReceiverTableName));
		assertEquals(TestProjects.Channels, ((JTable)field(geometry, "table")).getRowCount());
	}
}
