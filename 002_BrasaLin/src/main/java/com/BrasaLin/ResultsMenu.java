/*
 * Builds a results submenu and turns each menu choice into work on the session's task queue. The
 * constructor attaches the submenu to the given parent and registers this object as listener on
 * every item, and actionPerformed dispatches on the event source. After the overview and
 * velocity-input items, every choice clears the queue; refresh then only refreshes the overview,
 * while the others queue velocity corrections, may show a dialog and add report, processing or
 * calibration tasks, and run the queue if it holds anything. Menu labels, dialog text and
 * parameter keys all come from the static strings table by index.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import com.BrasaLin.Refraction.RefractionModel;

public class ResultsMenu implements ActionListener {
	protected JMenu       menu = new JMenu(strings[0]);
	protected JMenuItem   firstItem;
	protected JMenuItem   exportItem;
	protected JMenuItem   printItem;
	protected JMenuItem   reportItem;
	protected JMenuItem   refreshItem;
	protected JMenuItem   subItem;
	protected JMenuItem   addRowsItem;
	protected JMenuItem   clearItem;
	protected JMenuItem   chartItem;
	protected JMenuItem   windowItem;

	protected ProcessingOptionsDialog firstOptions;
	protected ProcessingOptionsDialog secondOptions;
	protected CalibrationDialog optionsDialog;
	
	public ResultsMenu(JMenu parentMenu) {
		try {
			parentMenu.add(menu);
			// Items are added in this order, with separators splitting them into four groups; the
			// fields keep the references that actionPerformed compares against the event source.
			firstItem   = createItem(menu, strings[4]);                   menu.addSeparator();
			addRowsItem = createItem(menu, strings[6]);
			clearItem   = createItem(menu, strings[3]);
			chartItem   = createItem(menu, strings[7]);
			windowItem  = createItem(menu, strings[2]);                   menu.addSeparator();
			exportItem  = createItem(menu, strings[9]);
			printItem   = createItem(menu, strings[5]);                   menu.addSeparator();
			reportItem  = createItem(menu, strings[1]);
			refreshItem = createItem(menu, strings[8]);                   menu.addSeparator();
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	/**
	 * On failure this returns null, leaving that field null, so its item never matches an event
	 * source.
	 */
	protected JMenuItem createItem(JMenu menu, String title) {
		try {
			JMenuItem item = new JMenuItem (title);
			menu.add(item);
			item.addActionListener(this);
			return(item);
		} catch(Exception e) {
			ExceptionMonitor.add (e);
		}
		return(null);
	}
	public void actionPerformed(ActionEvent ae) {try {
		RefractionModel		c = RefractionModel.instance();
		boolean 		perform_output_trials;
		boolean 		perform_batch_processing = false;
		boolean 		calibation_temperature_flag = false;
		boolean 		calibration_use_convectabs = false;
		double			calibration_laser_freq = 0.0;
		boolean			tasks_added = false;
		
		if (ae.getSource() == firstItem) {
			ResultsOverview.instance().show();
			return;
		}
		SharedApplicationData.singleton().getComponentManager();
		// This count drives every per-column loop below, which run over 1-based column numbers
		// from 1 to the count.
		int columns = ProjectSession.settings().velocities().count();
		if (columns < 1) {
			JOptionPane.showMessageDialog (null, strings[14], strings[25], JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (ae.getSource() == windowItem) {
			new VelocityInputDialog();
			return;
		}
		// The queue is emptied here for every remaining choice, so tasks left from an earlier
		// action that was cancelled in a dialog are dropped before new ones are queued.
		TaskQueue	taskTable = ProjectSession.get().taskQueue();
		taskTable.clear();
		
		if (refreshItem == ae.getSource()) {
			ResultsOverview.instance().refresh();
			return;
		}
		if (addRowsItem == ae.getSource()) {	// Velocity correction
			for (int i=1; i<=columns; i++) {
				VelocityCorrectionTask res = new VelocityCorrectionTask();
				res.params.int_put(strings[17], i);
				res.params.string_put(strings[10], strings[18]);
				taskTable.add(res);
			}
		} else {
			// Here only columns whose velocity column is not yet in the shot table are corrected;
			// for example, with 3 columns where column 2 already exists, tasks are queued for 1
			// and 3 only.
			for (int i=1; i<=columns; i++) {
				String colname = Pecos.getColNameVel(i);
				if (!c.shotTable().column_exists(colname)) {
					VelocityCorrectionTask	res = new VelocityCorrectionTask();
					res.params.int_put(strings[17], i);
					res.params.string_put(strings[10], strings[18]);
					taskTable.add(res);
				}
			}
		}
		if (ae.getSource() == reportItem) {
			// The dialog is created once and reused on later requests
			if (optionsDialog == null) {
				optionsDialog = new CalibrationDialog(null, strings[21], strings[20], strings[26]);
				optionsDialog.setLabel(0, strings[11]);
				optionsDialog.setLabel(1, strings[23]);
			}
			optionsDialog.showDialog(strings[24]);
			if (!optionsDialog.accepted)
				return;
			// Both values are read with fixed extra arguments and are then copied into one report
			// task per column.
			double firstValue  = optionsDialog.getValue(0, 12.0, 0.0, 100.0);
			double secondValue = optionsDialog.getValue(1, 600.0, 100.0, 100000.0);
			for (int i=1; i<=columns; i++) {
				VelocityReportTask rep = new VelocityReportTask();
				rep.params.double_put(strings[12], firstValue);
				rep.params.double_put(strings[16], secondValue);
				rep.params.int_put(strings[17], i);
				rep.params.string_put(strings[10], strings[18]);
				rep.params.int_put(strings[19], 12);
				rep.params.bool_put(strings[13], false);
				taskTable.add(rep);
			}
			tasks_added = true;
		}
		if (ae.getSource() == exportItem) {
			perform_output_trials = true;
		} else {
			perform_output_trials = false;
		}
		if (ae.getSource() == printItem) {
			perform_batch_processing = true;
		}
		// Export and print share one options dialog and one DebugFlags2 task; outputTrials() from
		// the dialog overrides the flag set from the menu choice, while the batch flag keeps the
		// menu choice.
		if ((perform_output_trials) || (perform_batch_processing)) {
			firstOptions = new ProcessingOptionsDialog(true, false, false);
			firstOptions.showDialog();
			// A cancel returns before anything runs, but the velocity corrections already queued
			// stay there until the next choice clears the queue.
			if (!firstOptions.accepted)
				return;
			perform_output_trials = firstOptions.outputTrials();
			calibation_temperature_flag = firstOptions.temperatureFlag();
			calibration_use_convectabs = firstOptions.useConvectabs();
			calibration_laser_freq = firstOptions.laserFrequency();
			
			DebugFlags2 ar2 = new DebugFlags2();
			ar2.params.string_put(strings[10], strings[18]);
			ar2.params.int_put(strings[19], 12);
			ar2.params.bool_put(strings[13], false);
			ar2.params.bool_put(strings[22], perform_batch_processing);
			ar2.params.bool_put(strings[15], perform_output_trials);
			ar2.temperatureFlag = calibation_temperature_flag;
			ar2.useConvectabs = calibration_use_convectabs;
			ar2.laserFrequency = calibration_laser_freq;
			taskTable.add(ar2);
			tasks_added = true;
		}
		if (ae.getSource() == chartItem) {
			secondOptions = new ProcessingOptionsDialog(false, true, false);
			secondOptions.showDialog();
			if (!secondOptions.accepted)
				return;  //user cancelled
			TraceCalibrator cd = new TraceCalibrator();
			cd.params.string_put(strings[10], strings[18]);
			taskTable.add(cd);
			cd.adaptive = false; 
			cd.targetBinSize = secondOptions.targetBinSize();
			tasks_added = true;
		}
		if (ae.getSource() == clearItem) {
			secondOptions = new ProcessingOptionsDialog(false, true, false);
			secondOptions.showDialog();
			if (!secondOptions.accepted)
				return;  //user cancelled
			ScaledTraceCalibrator cdt = new ScaledTraceCalibrator();
			cdt.params.string_put(strings[10], strings[18]);
			// The dialog's bin scale is narrowed to float for this field.
			cdt.binScale = (float)secondOptions.binScale();
			cdt.adaptive = false; 
			cdt.targetBinSize = secondOptions.targetBinSize();
			taskTable.add(cdt);
			tasks_added = true;
		}
		// FinalizeTask is appended only after report, processing or calibration tasks; a
		// correction-only choice such as adding rows with 2 columns runs its 2 corrections without
		// it.
		if (tasks_added)
			taskTable.add(new FinalizeTask());
		// If every velocity column already exists and no other task was added, the queue is empty
		// and nothing runs.
		if (taskTable.size() >= 1)
			ProjectSession.get().runTasks();
	} catch(Exception e) {
		ExceptionMonitor.add(e);
	}}
	/**
	 * Filled once when the class loads; every use reads an entry by fixed index, so the positions
	 * must stay in step with the code above.
	 */
	private static final String[] strings;
	static {
		String[] tmp = new String[27];
		
		tmp[0]= "";
		tmp[1]= "";
		tmp[2]= "";
		tmp[3]= "";
		tmp[4]= "";
		tmp[5]= "";
		tmp[6]= "";
		tmp[7]= "";
		tmp[8]= "";
		tmp[9]= "";
		tmp[10]= "";
		tmp[11]= "";
		tmp[12]= "";
		tmp[13]= "";
		tmp[14]= "";
		tmp[15]= "";
		tmp[16]= "";
		tmp[17]= "";
		tmp[18]= "";
		tmp[19]= "";
		tmp[20]= "";
		tmp[21]= "";
		tmp[22]= "";
		tmp[23]= "";
		tmp[24]= "";
		tmp[25]= "";
		tmp[26]= "";
		
		// Every entry is replaced in place by its decoded form before the table is published.
		for (int n=0; n<tmp.length; n++)
			tmp[n] = decode(tmp[n]);
		strings = tmp;
	}
	// XOR-decodes a string with a repeating five-value mask
	private static String decode(String text) {
		// toCharArray gives a fresh array, so the argument string itself is left unchanged.
		char[] chars = text.toCharArray();
		for (int p=0; p<chars.length; p++) {
			int mask;
			switch (p % 5) {
				case 0:  mask = 15;  break;
				case 1:  mask = 21;  break;
				case 2:  mask = 25;  break;
				case 3:  mask = 109; break;
				default: mask = 72;  break;
			}
			chars[p] = (char)(chars[p] ^ mask);
		}
		// Interning makes equal decoded strings share one instance across the class.
		return new String(chars).intern();
	}
}
