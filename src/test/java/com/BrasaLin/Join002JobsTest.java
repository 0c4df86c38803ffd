package com.BrasaLin;

import static org.junit.jupiter.api.Assertions.*;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.Pecos;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.TestProjects;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// The 002 jobs of the file, shot, main, velocity and component menus, run from their items on the line project of
// TestProjects (3 shots x 12 channels with its SEG-Y traces, picks "Pick" at 20 ms + offset / 2000 m/s)
class Join002JobsTest extends Part002Fixture
{
	@BeforeEach
	void openLine() throws Exception
	{
		model = TestProjects.openLine(dir, true);
	}

	// the about box; the new-project page refuses a short name and makes and opens the project of a free one
	@Test
	void fileMenuShowsAboutAndMakesACheckedProject() throws Exception
	{
		FileMenu menu = menu(FileMenu.class);
		click(menu.aboutItem, dialog -> {
			assertEquals(JOptionPane.INFORMATION_MESSAGE, pane(dialog).getMessageType());
			dialog.dispose();
		});
		click(menu.pathItem, dialog -> { find(dialog, JTextField.class).setText("ab"); pane(dialog).setValue(JOptionPane.OK_OPTION); });
		assertFalse(new File(dir.toFile(), "ab").exists());
		click(menu.pathItem, dialog -> { find(dialog, JTextField.class).setText("Line2"); pane(dialog).setValue(JOptionPane.OK_OPTION); });
		assertTrue(new File(dir.toFile(), "Line2").isDirectory());
		assertEquals("Line2", RefractionModel.getInstance().projectName());
	}

	// the first shot's traces in the ensemble table, the header choice and the shot settings
	@Test
	void shotMenuShowsTheShotTableHeadersAndSettings() throws Exception
	{
		ShotMenuHandler menu = menu(ShotMenuHandler.class);
		click(menu.shotTableItem);
		assertEquals(Integer.toString(TestProjects.Channels), find(shown(), JTable.class).getValueAt(0, 1));
		click(menu.headerSelectItem);
		assertInstanceOf(HeaderSelectPanel.class, shown());
		click(menu.settingsItem);
		assertInstanceOf(SettingsPanel.class, shown());
	}

	// the view settings choose the pick column; the threshold check clamps its outlier to no pick (-9999)
	@Test
	void mainMenuChoosesTheColumnAndClampsItsOutlier() throws Exception
	{
		MainMenu menu = menu(MainMenu.class);
		click(menu.settingsItem, dialog -> {
			find(dialog, JComboBox.class).setSelectedItem(PickModel.OffsetColumn);
			pane(dialog).setValue(JOptionPane.OK_OPTION);
		});
		assertEquals(PickModel.OffsetColumn, PickSession.pickColumn);
		ITraceTable table = model.traceData().traceTable();
		int offset = table.column_indexOfColumn(PickModel.OffsetColumn);
		table.putFloat(5, offset, 50000f);
		click(menu.thresholdItem, option(JOptionPane.OK_OPTION));
		assertEquals(PickSession.NoPick, table.getFloat(5, offset));
		assertEquals((float)TestProjects.offset(0, 4), table.getFloat(4, offset));
		assertEquals((float)TestProjects.offset(0, 6), table.getFloat(6, offset));
	}

	// the anisotropy columns of a station: the larger and the smaller velocity (their names are hidden and blank)
	@Test
	void anisotropyColumnsHoldTheVelocitiesOfTheDelayTimeSpread() throws Exception
	{
		Table_Abstract shots = model.shotTable();
		String[] names = { Pecos.getColNameDtAnisMag(1), Pecos.getColNameVel(0), Pecos.getColNameVel(1), Pecos.getColNameDT(1) };
		double[] values = { 2, 800, 2000, 10 };
		for (Table_Abstract table : new Table_Abstract[] { shots, model.receiverTable() })
			for (int i = 0; i < names.length; i++)
			{
				int column = table.column_append(names[i], DataType.Double);
				for (int row = 0; row < table.row_count(); row++)
					table.putDouble(row, column, values[i]);
			}
		int first = shots.column_count();
		click(menu(VelocityMenu.class).anisotropyItem);
		double j = 0.01 * 2000 * 800 / Math.sqrt(2000.0 * 2000 - 800 * 800);
		assertEquals(j * 2000 / Math.sqrt(j * j + 0.008 * 0.008 * 2000 * 2000), shots.getDouble(0, first), 1e-6);
		assertEquals(j * 2000 / Math.sqrt(j * j + 0.012 * 0.012 * 2000 * 2000), shots.getDouble(0, first + 1), 1e-6);
	}

	// the component menu's SEG-Y tabs list the trace headers of a chosen file
	@Test
	void segyTabsListTheTraceHeadersOfAFile() throws Exception
	{
		click(menu(ComponentMenu.class).showItem);
		ComponentView view = (ComponentView)shown();
		File segy = TestProjects.segyShots(new File(dir.toFile(), "Shots.sgy"));
		click(find(view.traceTab, JButton.class), choose(segy));
		assertEquals(TestProjects.Shots * TestProjects.Channels, view.traceTab.model.getRowCount());
		assertEquals(Double.toString(TestProjects.offset(0, 1)), view.traceTab.model.getValueAt(1, view.traceTab.model.findColumn("Offset")));
	}
}
