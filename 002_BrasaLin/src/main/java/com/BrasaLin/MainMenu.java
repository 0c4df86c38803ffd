/*
 * Builds a file menu, with tools and analysis submenus nested inside it, on the given menu bar,
 * and sends every click on its items to one listener. The listener compares the event source
 * against the stored item fields. The constructor reads the RefractionModel singleton to decide
 * whether the session items and the last two option items are created. Click handlers do one of
 * four things: run a local helper (value doubling or calibration), start a PickTransfer, open a
 * window through the shared component manager, or fill in a command object and pass it to
 * ProjectSession.execute. Labels, titles and keys are read by fixed index from a static table that
 * is filled once when the class is initialised. Exceptions in the constructor, in item creation
 * and in every handler go to ExceptionMonitor and are not rethrown.
 */
package com.BrasaLin;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.TraceTable.Huge.ITraceTable;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import com.BrasaLin.Refraction.RefractionModel;

public class MainMenu implements ActionListener
{
	/**
	 * The only menu added to the bar; the tools and analysis menus are nested inside it, so they
	 * appear only through it.
	 */
	protected JMenu fileMenu;
	/**
	 * actionPerformed matches items by reference, so any item whose creation is skipped or fails
	 * stays null and its branch can never match a real event source.
	 */
	protected JMenuItem importTraceItem, exportTraceItem, importShotItem, openSessionItem, saveSessionItem;
	protected JMenuItem zoomInItem, zoomOutItem;
	protected JMenuItem helpAboutItem, editItem, resetItem, clearItem, settingsItem;

	protected JMenuItem reportItem, copyItem, closeItem;
	protected JMenuItem printItem, undoItem, pasteItem;
	/**
	 * optionsItem and fitItem exist only when the option test in the constructor passed; otherwise
	 * they stay null.
	 */
	protected JMenuItem redoItem, exportItem, trimItem, optionsItem, fitItem;
	protected JMenu toolsMenu;
	protected JMenuItem coordsImportItem, coordsExportItem, exportShotItem, ffidImportItem, ffidExportItem;
	protected JMenuItem ffidPointImportItem, ffidPointExportItem, combinedLinePointImportItem, combinedLinePointExportItem;
	protected JMenuItem linePointImportItem, linePointExportItem;

	protected JMenu analysisMenu;
	protected JMenuItem pickColumnItem, pickEditorItem, pickMenuItem, pickModelAItem, pickModelBItem;
	protected JMenuItem doubleValuesItem, traceCalibrationItem, multiCalibrationItem;
	protected JMenuItem thresholdItem;

	/**
	 * One picker instance is kept for the menu's lifetime, so each click reads the columnAdded
	 * flag left by the latest showDialog.
	 */
	protected PickSession columnPicker;
	protected PickMenuAction pickMenuAction;
	/**
	 * The two models differ only in the boolean passed at construction (A false, B true); each is
	 * reused, and its picksChanged flag is read after every run.
	 */
	protected PickModel pickModelA, pickModelB;
	/**
	 * Created on the first click of its item in actionPerformed and reused on later clicks;
	 * resultHolder, viewDialog and pointTable follow the same pattern.
	 */
	protected SaveSettings saveSettings;
	protected ResultHolder resultHolder;
	protected ViewDialog viewDialog;
	/**
	 * Each calibration dialog is created on the first run of its calibration and then reused, so
	 * later runs skip construction.
	 */
	CalibrationDialog traceCalibrationDialog, multiCalibrationDialog;
	protected PointTable pointTable;

	public MainMenu(JMenuBar menuBar)
	{
		// These objects are built before the try, so they exist even when the model lookup below
		// throws; in that case the file menu is never added to the bar and every item field stays
		// null.
		fileMenu = new JMenu(strings[72]);
		toolsMenu = new JMenu(strings[65]);
		analysisMenu = new JMenu(strings[60]);
		columnPicker = new PickSession();
		pickMenuAction = new PickMenuAction();
		pickModelA = new PickModel(false);
		pickModelB = new PickModel(true);

		try
		{
			RefractionModel ac = RefractionModel.getInstance();
			// The parameter value is compared with strings[0] ignoring case; the result decides
			// whether optionsItem and fitItem are created, and actionPerformed repeats the same
			// test to gate pickMenuItem.
			boolean option_enabled = ac.parameters().string_get(strings[32], strings[26])
					.equalsIgnoreCase(strings[0]);
			// Session support decides whether the open and save session items are created; when it
			// is false those two fields stay null.
			boolean show = ac.hasSessionSupport();

			// The order of the createItem and addSeparator calls below is the order in which
			// entries appear in the menus.
			menuBar.add(fileMenu);
			importTraceItem = createItem(fileMenu, strings[88]);
			fileMenu.addSeparator();
			exportTraceItem = createItem(fileMenu, strings[89]);
			importShotItem = createItem(fileMenu, strings[55]);
			if (show) {
				openSessionItem = createItem(fileMenu, strings[62]);
				saveSessionItem = createItem(fileMenu, strings[81]);
			}
			fileMenu.addSeparator();
			zoomInItem = createItem(fileMenu, strings[85]);
			zoomOutItem = createItem(fileMenu, strings[73]);
			fileMenu.addSeparator();
			resetItem = createItem(fileMenu, strings[83]);
			clearItem = createItem(fileMenu, strings[90]);
			fileMenu.addSeparator();
			editItem = createItem(fileMenu, strings[17]);
			// settingsItem, doubleValuesItem and thresholdItem get empty labels; that is harmless
			// to dispatch because items are told apart by reference, not by text.
			settingsItem = createItem(fileMenu, "");
			fileMenu.addSeparator();

			// Adding the tools menu as an entry of fileMenu nests it at this position, between the
			// separator above and the analysis menu.
			fileMenu.add(toolsMenu);
			coordsImportItem = createItem(toolsMenu, strings[56]);
			coordsExportItem = createItem(toolsMenu, strings[79]);
			exportShotItem = createItem(toolsMenu, strings[80]);
			toolsMenu.addSeparator();
			ffidImportItem = createItem(toolsMenu, strings[94]);
			ffidExportItem = createItem(toolsMenu, strings[68]);
			toolsMenu.addSeparator();
			ffidPointImportItem = createItem(toolsMenu, strings[91]);
			ffidPointExportItem = createItem(toolsMenu, strings[86]);

			toolsMenu.addSeparator();
			combinedLinePointImportItem = createItem(toolsMenu, strings[87]);
			toolsMenu.addSeparator();
			linePointImportItem = createItem(toolsMenu, strings[84]);
			linePointExportItem = createItem(toolsMenu, strings[78]);

			// The analysis submenu is nested right after the tools submenu; its items dispatch to
			// the pick, calibration and column-check branches.
			fileMenu.add(analysisMenu);
			pickColumnItem = createItem(analysisMenu, strings[67]);
			pickEditorItem = createItem(analysisMenu, strings[75]);
			pickMenuItem = createItem(analysisMenu, strings[58]);
			pickModelAItem = createItem(analysisMenu, strings[76]);
			pickModelBItem = createItem(analysisMenu, strings[77]);
			analysisMenu.addSeparator();
			doubleValuesItem = createItem(analysisMenu, "");
			thresholdItem = createItem(analysisMenu, "");
			traceCalibrationItem = createItem(analysisMenu, strings[70]);
			multiCalibrationItem = createItem(analysisMenu, strings[63]);

			fileMenu.addSeparator();

			// What each of these items does is set only by its branch in actionPerformed, not by
			// the field name; for example closeItem runs ShotCounter and copyItem runs
			// TraceTableColumnReset.
			closeItem = createItem(fileMenu, strings[92]);
			reportItem = createItem(fileMenu, strings[64]);
			copyItem = createItem(fileMenu, strings[69]);
			printItem = createItem(fileMenu, strings[74]);
			undoItem = createItem(fileMenu, strings[59]);
			pasteItem = createItem(fileMenu, strings[71]);
			redoItem = createItem(fileMenu, strings[82]);
			exportItem = createItem(fileMenu, strings[57]);
			fileMenu.addSeparator();
			trimItem = createItem(fileMenu, strings[93]);
			// Only when the parameter test passed are the separator and the two option items
			// added; when it fails, the file menu ends with trimItem.
			if (option_enabled) {
				fileMenu.addSeparator();
				optionsItem = createItem(fileMenu, strings[66]);
				fitItem = createItem(fileMenu, strings[61]);
			}
		} catch (Exception ex) {
			// An exception here stops construction midway: items created before it stay in the
			// menu, and all later fields stay null.
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Makes an item labelled with the given text, appends it to the menu and registers this object
	 * as its listener, so its clicks reach actionPerformed. If anything throws, the exception is
	 * logged and null is returned, so the caller's field stays null.
	 */
	protected JMenuItem createItem(JMenu menu, String command)
	{
		try {
			JMenuItem menuItem = new JMenuItem(command);
			menu.add(menuItem);
			menuItem.addActionListener(this);
			return menuItem;
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
			return null;
		}
	}

	/**
	 * Doubles the non-negative values of one trace table column.
	 */
	protected void doubleTraceValues() {

        try {
            // The table is fetched fresh on each call, so the doubling acts on whatever trace data
            // the model holds at that moment.
            ITraceTable traceTable = RefractionModel.getInstance().traceData().traceTable();
            // A missing column is not an error: the method returns and leaves the table unchanged.
            if (!traceTable.column_exists(strings[10]))
                return;
            int columnIndex = traceTable.column_indexOfColumn(strings[10]);

            // The row index is a long and rowCount() is re-read on every iteration.
            for (long i=0; i<traceTable.rowCount(); i++) {
                float val = traceTable.getFloat(i, columnIndex);
                // Only values of zero or more are written back, so -1.5 stays -1.5, 0 stays 0 and
                // 2.5 becomes 5.0.
                if (val >= 0)
                	traceTable.putFloat(i, columnIndex, 2 * val);
                // A progress line is printed at rows 0, 200000, 400000 and so on, so even a
                // one-row table prints once.
                if (i % 200000 == 0) System.out.println(strings[51] + i);
            }
            // Save to trace table section.
            traceTable.saveCurrentSection();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

	protected void runTraceCalibration()
	{
		try
		{
			// showConfirmDialog returns 0 (OK_OPTION) only for OK; Cancel or closing the dialog
			// returns a non-zero value and aborts before any dialog or table work.
			if (JOptionPane.showConfirmDialog(null, strings[46], strings[49],
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE, null) != 0)
				return;

			if (this.traceCalibrationDialog == null)
				this.traceCalibrationDialog = new CalibrationDialog(null,
						strings[53], strings[41], strings[52], strings[54]);

			this.traceCalibrationDialog.showDialog();
			// If the user leaves the dialog without accepting, nothing is read and the table is
			// untouched.
			if (!this.traceCalibrationDialog.accepted) return;
			// Values are read in field order because the bounds of the third field are computed
			// from v1; reading it earlier would use an unset value.
			double v1 = this.traceCalibrationDialog.getValue(0, 3000.0D, 500.0D,
					10000.0D);
			double v2 = this.traceCalibrationDialog.getValue(1, 500.0D, 100.0D,
					2000.0D);
			// With v1 = 3000, the three numbers passed for the third field become 3100, 3050 and
			// 30000.
			double v3 = this.traceCalibrationDialog.getValue(2, v1 + 100.0D, v1 + 50.0D,
					30000.0D);
			// The slope is the difference between the third and first values divided by the
			// second; for example v1 = 3000, v2 = 500 and v3 = 3100 give (3100 - 3000) / 500 =
			// 0.2.
			double vmin = (v3 - v1) / v2;

			// A new command object is built on each run, holds the slope and the first value as
			// position, and is applied directly to the current trace table rather than through
			// ProjectSession.
			TraceCalibration2 traceCalibrationCommand = new TraceCalibration2();
			traceCalibrationCommand.slope = vmin;
			traceCalibrationCommand.position = v1;
			traceCalibrationCommand.apply(RefractionModel.getInstance().traceData().traceTable(), null);

			// The completion message is shown only after apply returns; if apply throws, the catch
			// below logs the exception and no message appears.
			JOptionPane.showMessageDialog(null, strings[43], strings[43],
					JOptionPane.INFORMATION_MESSAGE);
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	protected void runMultiCalibration()
	{
		try
		{
			if (JOptionPane.showConfirmDialog(null, strings[46], strings[49],
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE, null) != 0)
				return;

			// Built once with six label strings; later runs reuse the same dialog.
			if (this.multiCalibrationDialog == null)
			{
				this.multiCalibrationDialog = new CalibrationDialog(null,
						strings[38], strings[41], strings[40],
						strings[50], strings[47], strings[48]);
			}
			// Descriptions are set again on every run, before the dialog is shown, so each showing
			// carries the same five texts; the fourth is set to an empty string.
			this.multiCalibrationDialog.setDescription(0,
					strings[42]);
			this.multiCalibrationDialog.setDescription(1,
					strings[39]);
			this.multiCalibrationDialog.setDescription(2,
					strings[44]);
			this.multiCalibrationDialog.setDescription(3, "");
			this.multiCalibrationDialog.setDescription(4,
					strings[45]);

			this.multiCalibrationDialog.showDialog();
			if (!this.multiCalibrationDialog.accepted) return;

			// The reads must stay in this order: the bounds for v3 come from v1, those for v4 from
			// v2, and those for v5 from v3.
			double v1 = this.multiCalibrationDialog.getValue(0, 3000.0D, 500.0D, 10000.0D);
			double v2 = this.multiCalibrationDialog.getValue(1, 100.0D, -100.0D, 100000.0D);
			double v3 = this.multiCalibrationDialog.getValue(2, v1 + 100.0D, v1 + 50.0D, 30000.0D);
			// With v1 = 3000 and v2 = 100, the numbers passed for v3 are 3100, 3050 and 30000, for
			// v4 they are -300, -4900 and 50, and for v5 they follow from v3 in the same way.
			double v4 = this.multiCalibrationDialog.getValue(3, v2 - 400.0D, v2 - 5000.0D, v2 - 50.0D);
			double v5 = this.multiCalibrationDialog.getValue(4, v3 + 100.0D, v3 + 50.0D, 30000.0D);

			// The positions array takes v1, v3 and v5 in slots 0 to 2; only slots 1 and 2 of the
			// values array are written here, with v2 and v4.
			MultiCalibration multiCalCommand = new MultiCalibration();
			multiCalCommand.positions[0] = v1;
			multiCalCommand.positions[1] = v3;
			multiCalCommand.positions[2] = v5;
			multiCalCommand.values[1] = v2;
			multiCalCommand.values[2] = v4;
			multiCalCommand.apply(RefractionModel.getInstance().traceData().traceTable(), null);

			JOptionPane.showMessageDialog(null, strings[43], strings[43],
					JOptionPane.INFORMATION_MESSAGE);
		}
		catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try {
			// The model and the option test are re-read on every click, so a parameter change
			// after construction affects the pickMenuItem check but does not add or remove
			// optionsItem and fitItem.
			RefractionModel ac = RefractionModel.getInstance();
		    boolean option_enabled = ac.parameters().string_get(strings[32], strings[26]).equalsIgnoreCase(strings[0]);

			IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();

			// The chain compares by reference and stops at the first match; a source that matches
			// no field falls through and nothing happens.
			if (event.getSource() == multiCalibrationItem) {
				runMultiCalibration();
			} else if (event.getSource() == traceCalibrationItem) {
				runTraceCalibration();
			} else if (event.getSource() == importTraceItem) {
				ac.importTraces();
			} else if (event.getSource() == ffidPointImportItem) {
				// In every PickTransfer call, import items pass false as the first argument and
				// export items pass true; only exportShotItem passes false as the third argument.
				new PickTransfer(false, TraceKey.FFIDPointNumber, true).run();
			} else if (event.getSource() == ffidImportItem) {
				new PickTransfer(false, TraceKey.FFID, true).run();
			} else if (event.getSource() == coordsImportItem) {
				new PickTransfer(false, TraceKey.Coords, true).run();
			} else if (event.getSource() == combinedLinePointImportItem) {
				new PickTransfer(false, TraceKey.CombinedLinePoint, true).run();
			} else if (event.getSource() == linePointImportItem) {
				new PickTransfer(false, TraceKey.LinePoint, true).run();
			} else if (event.getSource() == fitItem) {
				// fitItem needs two columns, strings[5] in the shot table and strings[35] in the
				// trace table; each missing one gets its own error dialog (message type 0 is
				// ERROR_MESSAGE) and the action stops there.
				if (!ac.shotTable().column_exists(strings[5]))
					JOptionPane.showMessageDialog(null, strings[12], strings[6], 0);
				else if (!ac.traceData().traceTable()
						.column_exists(strings[35]))
					JOptionPane.showMessageDialog(null, strings[13], strings[6], 0);
				else {
					// A null path means the chooser was cancelled, and the handler returns before
					// building the dialog.
					String fpath = Tools_Chooser.getFileName();
					if (fpath == null) {
						return;
					}
					// Unlike the cached dialogs, this one is built new on each click, so no
					// earlier input carries over.
					CalibrationDialog calibrationDialog = new CalibrationDialog(null, strings[18], strings[37]);
					calibrationDialog.setDescription(0, "");
					calibrationDialog.showDialog(strings[36]);
					if (!calibrationDialog.accepted) {
						return;
					}
					TraceCommand tc = new TraceCommand();
					tc.fileName = fpath;
					// The shift is read from field 0 with the three numbers 0, -10000 and 10000,
					// then the command runs through ProjectSession.
					tc.shift = calibrationDialog.getValue(0, 0.0D, -10000.0D, 10000.0D);
					ProjectSession.get().execute(tc);
				}
			} else if (event.getSource() == optionsItem) {
                // The export writes column strings[10], the same column that doubleTraceValues
                // changes, but it checks only for strings[5] in the shot table.
                if (!ac.shotTable().column_exists(strings[5])) {
                    JOptionPane.showMessageDialog(null, strings[12], strings[7], 0);
                } else {
                    String fpath = Tools_Chooser.getSaveFileName(strings[1]);
                    if (fpath == null) {
                        return;
                    }
                    TraceExporter traceExporter = new TraceExporter();
                    traceExporter.outputPath = fpath;
                    traceExporter.columnName = strings[10];
                    ProjectSession.get().execute(traceExporter);
                }
            } else if (event.getSource() == exportShotItem) {
                // This call and the coordsExportItem call differ only in the third argument, false
                // here and true there.
                new PickTransfer(true, TraceKey.Coords, false).run();
            } else if (event.getSource() == coordsExportItem) {
                // coordinate
                new PickTransfer(true, TraceKey.Coords, true).run();
            } else if (event.getSource() == ffidPointExportItem) {
                // The FFID point export requires column strings[23] in the shot table; the FFID
                // export below additionally requires strings[35] in the trace table.
                if (!ac.shotTable().column_exists(strings[23])) {
                    JOptionPane.showMessageDialog(null, strings[4], strings[7], 0);
                } else {
                    new PickTransfer(true, TraceKey.FFIDPointNumber, true).run();
                }
			} else if (event.getSource() == ffidExportItem) {
                if (!ac.shotTable().column_exists(strings[23])) {
                    JOptionPane.showMessageDialog(null, strings[4], strings[7], 0);
				} else if (!ac.traceData().traceTable()
						.column_exists(strings[35]))
				{
					JOptionPane.showMessageDialog(null, strings[13], strings[7], 0);
				}
				else {
					new PickTransfer(true, TraceKey.FFID, true).run();
				}
			} else if (event.getSource() == combinedLinePointExportItem) {
				new PickTransfer(true, TraceKey.CombinedLinePoint, true).run();
			} else if (event.getSource() == linePointExportItem) {
				// line
				new PickTransfer(true, TraceKey.LinePoint, true).run();
			} else if (event.getSource() == doubleValuesItem) {
				doubleTraceValues();
			} else if (event.getSource() == thresholdItem) {
				ITraceTable traceTable = ac.traceData().traceTable();
				// The four check boxes map in order to the high, low, spike and stuck checks; only
				// the first starts selected.
				JCheckBox[] options = { new JCheckBox("", true), new JCheckBox(), new JCheckBox(), new JCheckBox() };
				if (JOptionPane.showConfirmDialog(null, options, "", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
					return;
				// The column name comes from the static PickSession.pickColumn, and scan takes
				// that column's index, looked up by name, from the same table.
				ColumnThresholdCheck check = new ColumnThresholdCheck(traceTable, PickSession.pickColumn);
				check.highEnabled = options[0].isSelected();
				check.lowEnabled = options[1].isSelected();
				check.spikeEnabled = options[2].isSelected();
				check.stuckEnabled = options[3].isSelected();
				check.scan(traceTable, traceTable.column_indexOfColumn(PickSession.pickColumn));
				// The broadcast is sent after every completed scan, whether or not any pick
				// changed.
				Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
			} else if (event.getSource() == settingsItem) {
				if (viewDialog == null)
					viewDialog = new ViewDialog();
				viewDialog.showDialog();
				// Settings from the dialog are applied only when it was accepted; closing it
				// leaves everything as before.
				if (!viewDialog.accepted)
					return;
				viewDialog.apply();
			} else if (event.getSource() == clearItem){
				new ClearDialog();
			} else if (event.getSource() == resetItem) {
				new ResetDialog(false);
			} else if (event.getSource() == editItem) {
				// This is the only showComponent call in the chain that passes true as the last
				// argument; all the others pass false.
				componentManager.showComponent(ShotDamageAdjuster.class.getName(), strings[17],
						strings[17], true);
			} else if (event.getSource() == helpAboutItem) {
				componentManager.showComponent(ShotWindow.class.getName(), strings[24],
						strings[24], false);
			} else if (event.getSource() == saveSessionItem) {
				// The four SettingsWindow branches differ only in the string written to
				// SharedString and in the titles; the string must be set before showComponent so
				// the window can read it when it opens.
				SharedApplicationData.singleton().SharedString = strings[3];
				componentManager.showComponent(SettingsWindow.class.getName(), strings[9],
						strings[33], false);
			} else if (event.getSource() == openSessionItem) {
				SharedApplicationData.singleton().SharedString = strings[25];
				componentManager.showComponent(SettingsWindow.class.getName(), strings[20],
						strings[29], false);
			} else if (event.getSource() == importShotItem) {
				SharedApplicationData.singleton().SharedString = strings[31];
				componentManager.showComponent(SettingsWindow.class.getName(), strings[16],
						strings[16], false);
			} else if (event.getSource() == exportTraceItem) {
				SharedApplicationData.singleton().SharedString = strings[30];
				componentManager.showComponent(SettingsWindow.class.getName(), strings[21],
						strings[21], false);
			} else if (event.getSource() == zoomInItem) {
				// zoomInItem opens HelpWindow and zoomOutItem opens AboutWindow, each with the
				// same string passed twice.
				componentManager.showComponent(HelpWindow.class.getName(), strings[11],
						strings[11], false);
			} else if (event.getSource() == zoomOutItem) {
				componentManager.showComponent(AboutWindow.class.getName(), strings[19],
						strings[19], false);
			} else if (event.getSource() == pickColumnItem) {
				// The picker is refused when the trace table reports it would need more memory for
				// a Float column; the error dialog uses message type 0.
				if (ac.traceData().traceTable()
						.needToExpandTableMemory(DataType.Float)) {
					JOptionPane.showMessageDialog(null, strings[34], strings[14], 0);
				} else {
					// A broadcast goes out only when the picker reports that a column was added,
					// so cancelling the picker notifies no one.
					this.columnPicker.showDialog();
					if(this.columnPicker.columnAdded)
						Messenger.broadcast(Messenger.Message.PickColumnAdded, null, null);
				}
			} else if (event.getSource() == pickModelBItem) {
				this.pickModelB.run();
				if (this.pickModelB.picksChanged)
					Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
			} else if (event.getSource() == pickModelAItem) {
				this.pickModelA.run();
				if (this.pickModelA.picksChanged)
					Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
			} else if (event.getSource() == pickEditorItem) {
				// PickEditor is a singleton, so its picksChanged flag is the one set by this run
				// and decides whether listeners are told.
				PickEditor.getInstance().run(null);
				if (PickEditor.getInstance().picksChanged)
					Messenger.broadcast(Messenger.Message.PicksChanged, null, null);
			} else if (event.getSource() == pickMenuItem) {
				if (!option_enabled){
					// When the option test fails, a warning dialog (message type 2) is shown and
					// pickMenuAction does not run.
					JOptionPane.showMessageDialog(null, strings[27], strings[2], 2);
				} else {
					pickMenuAction.run();
				}
			} else if (event.getSource() == closeItem) {
				ProjectSession.get().execute(new ShotCounter());
			} else if (event.getSource() == copyItem) {
				ProjectSession.get().execute(new TraceTableColumnReset());
			} else if (event.getSource() == reportItem) {
				if (pointTable == null)
					pointTable = new PointTable();
				// pointTable.apply runs only when the dialog was accepted; the instance is reused
				// on later clicks.
				pointTable.showDialog();
				if (pointTable.accepted) {
					pointTable.apply();
				}
			} else if (event.getSource() == redoItem) {
				// redoItem asks for a directory and runs a ProjectScanner rooted at it; cancelling
				// the chooser returns null and stops the action.
				String directory = Tools_Chooser.getDirectory(strings[22]);
				if (directory == null)
					return;
				ProjectScanner projectScanner = new ProjectScanner();
				projectScanner.basePath = directory;
				ProjectSession.get().execute(projectScanner);
			} else if (event.getSource() == pasteItem) {
				// The output location comes from a directory chooser, even though the variable is
				// named as a file.
				String fileName = Tools_Chooser.getDirectory(strings[28]);
				if (fileName == null)
					return;
				DataExporter dataExporter = new DataExporter();
				// The yes/no question appears only when a range filter is set. Choice 0
				// (YES_OPTION) turns filtering on, but the filter is attached either way. With no
				// filter set, both fields keep the exporter's own values.
				if(ProjectSession.get().getRangeFilter() != null)
				{
					int choice = JOptionPane.showConfirmDialog(null,
							strings[15], "",
							JOptionPane.YES_NO_OPTION);
					dataExporter.filterEnabled = (choice == 0);
					dataExporter.filter = ProjectSession.get().getRangeFilter();
				}
				dataExporter.outputPath = fileName;
				ProjectSession.get().execute(dataExporter);
			} else if (event.getSource() == exportItem) {
				if (saveSettings == null)
					saveSettings = new SaveSettings();
				// The exporter is configured from the dialog's file name and options and runs only
				// if the dialog was accepted.
				saveSettings.showDialog();
				if (!saveSettings.accepted)
					return;
				GeometryExporter geometryExporter = new GeometryExporter();
				geometryExporter.basePath = saveSettings.getFileName();
				geometryExporter.parameters2 = saveSettings.getOptions();
				ProjectSession.get().execute(geometryExporter);
			} else if (event.getSource() == trimItem) {
				if (resultHolder == null)
					resultHolder = new ResultHolder();
				// The ensemble exporter's output path is the dialog's selection field, read after
				// an accepted showDialog.
				resultHolder.showDialog();
				if (!resultHolder.accepted)
					return;
				EnsembleExporter ensembleExporter = new EnsembleExporter();
				ensembleExporter.outputPath = resultHolder.selection;
				ProjectSession.get().execute(ensembleExporter);
			} else if (event.getSource() == undoItem) {
				// undoItem exports offset ranges to a chosen save path, asking about the range
				// filter in the same way as pasteItem.
				String _complex = Tools_Chooser.getSaveFileName(strings[1]);
				if (_complex == null)
					return;
				OffsetRangeExporter offsetRangeExporter = new OffsetRangeExporter();
				if(ProjectSession.get().getRangeFilter() != null)
				{
					int choice = JOptionPane.showConfirmDialog(null,
							strings[15], "",
							JOptionPane.YES_NO_OPTION);
					offsetRangeExporter.filterEnabled = (choice == 0);
					offsetRangeExporter.rangeFilter = ProjectSession.get().getRangeFilter();
				}
				offsetRangeExporter.outputPath = _complex;
				ProjectSession.get().execute(offsetRangeExporter);
			} else if (event.getSource() == printItem) {
				// printItem uses the same chooser, filter question and execute pattern as
				// undoItem, with strings[8] passed to the chooser and a SeismicTraceExporter.
				String _complex = Tools_Chooser.getSaveFileName(strings[8]);
				if (_complex == null)
					return;
				SeismicTraceExporter seismicTraceExporter = new SeismicTraceExporter();
				if(ProjectSession.get().getRangeFilter() != null)
				{
					int choice = JOptionPane.showConfirmDialog(null,
							strings[15], "",
							JOptionPane.YES_NO_OPTION);
					seismicTraceExporter.useRangeFilter = (choice == 0);
					seismicTraceExporter.rangeFilter = ProjectSession.get().getRangeFilter();
				}
				seismicTraceExporter.outputPath = _complex;
				ProjectSession.get().execute(seismicTraceExporter);
			}
		} catch (Exception ex) {
			// Any exception from a handler is logged here and not rethrown, so the menu keeps
			// working for later clicks.
			ExceptionMonitor.add(ex);
		}
	}

	/*
	 * Decodes the menu strings: each character is XORed with a key that
	 * cycles through five values, and the result is interned.
	 */
	private static class StringTable {
		/**
		 * Sized 95 to match passes 0 to 94 of the loop below; each pass fills exactly one slot.
		 */
		static final String[] strings = new String[95];

		static {
            // The working string is reset before each pass, so every entry is built only from that
            // pass's input.
            String string = "";
            char bitMask = (char) 0;
            int lastIndex = -1;

            // The loop has no exit condition of its own; only the break that follows the switch
            // ends it, after pass 94.
            for (int i = 0;; i++) {
                char[] chars = string.toCharArray();

                for (int j = 0, n = chars.length;j < n;++j) {
                    // The XOR key depends only on a character's position within its string,
                    // cycling with period five; for example the character at index 7 uses 7 % 5 =
                    // 2, which selects 0x21.
                    switch (j % 5) {
                    case 0:
                        bitMask = 0x3;
                        break;
                    case 1:
                        bitMask = 0xF;
                        break;
                    case 2:
                        bitMask = 0x21;
                        break;
                    case 3:
                        bitMask = 0x5D;
                        break;
                    default:
                        bitMask = 0x51;
                        break;
                    }
                    chars[j] = (char) (chars[j] ^ bitMask);
                }

                // Interning makes equal results share one String instance.
                String encryptedString = new String(chars).intern();

                // lastIndex starts at -1 and grows by one on every pass, so pass i writes
                // strings[i]. Cases 0 to 93 store their entry and continue with the next pass.
                // Case 94 stores the last entry and breaks out of the switch, and the break after
                // the switch then ends the loop.
                switch (i) {
                case 0:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 1:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 2:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 3:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 4:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 5:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 6:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 7:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 8:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 9:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 10:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 11:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 12:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 13:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 14:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 15:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 16:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 17:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 18:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 19:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 20:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 21:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 22:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 23:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 24:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 25:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 26:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 27:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 28:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 29:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 30:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 31:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 32:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 33:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 34:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 35:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 36:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 37:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 38:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 39:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 40:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 41:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 42:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 43:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 44:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 45:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 46:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 47:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 48:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 49:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 50:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 51:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 52:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 53:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 54:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 55:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 56:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 57:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 58:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 59:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 60:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 61:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 62:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 63:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 64:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 65:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 66:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 67:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 68:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 69:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 70:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 71:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 72:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 73:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 74:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 75:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 76:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 77:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 78:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 79:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 80:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 81:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 82:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 83:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 84:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 85:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 86:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 87:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 88:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 89:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 90:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 91:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 92:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 93:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    string = "";
                    continue;
                case 94:
                    strings[lastIndex = lastIndex + 1] = encryptedString;
                    break;
                }
                break;
            }
        }
    }
	/**
	 * This alias makes MainMenu's class initialisation run the table's static initialiser, so
	 * every entry is filled before the constructor reads strings.
	 */
	private static final String[] strings = StringTable.strings;

	// the modes its items open SettingsWindow in: save session, open session, import shots, export traces
	static String[] settingsModes() { return new String[] { strings[3], strings[25], strings[31], strings[30] }; }
}
