/*
 * Builds and runs a multi-step wizard that imports shot and receiver records for one line into a
 * SeisDataSource. Each constructor calls initialize, which fills an EchoSettings object, creates
 * the geometry, header, shot, receiver and project panels and orders them as wizard pages, putting
 * the project page first only for the path-less constructor. runWizard then shows the dialog and,
 * on success, finds or adds the line, imports shots and then receivers through LineImporter,
 * stores the query entry names per line table, and reports counts or the failure in a message box.
 * Errors in the constructors, initialize and runWizard are recorded in ExceptionMonitor instead of
 * propagating.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchosLibrary;
import com.BrasaLin.Echos.ImportResult;
import com.BrasaLin.Echos.LineImporter;
import com.BrasaLin.Echos.LineQuery;
import com.BrasaLin.Echos.QueryEntry;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * SeismicImportWizard - import of shot and receiver tables for a line
 */
public class SeismicImportWizard {

	/**
	 * Get line name
	 * @return
	 */
	public String getLineName()
	{
		// Returns the line path, the same value runWizard uses to look up or add the line.
		return settings.path;
	}

	/*
	 * Wizard state
	 */
	WizardDialog wizard;

	/**
	 * Shot and receiver pages; runWizard reads their LineQuery objects after the dialog closes.
	 */
	ParameterPage shotPanel;

	ParameterPage recPanel;

	GeometryPanel geometryPanel;

	HeaderPanel headerPanel;

	ProjectPanel projectPanel;

	/**
	 * Pages in display order, built by initialize and handed to WizardDialog by runWizard; stays
	 * null if initialize fails before creating it.
	 */
	ArrayList<WizardDialog.WizardPage> steps;

	/**
	 * One settings object shared by every panel; runWizard later reads path, text, label, mode and
	 * survey from it.
	 */
	EchoSettings settings;

	SeisDataSource dataSource;

	/**
	 * Shown in the summary next to both the shot and receiver created counts.
	 */
	String dataName;

	/**
	 * Thirty-entry table of labels and messages filled at class load from two encoded parts;
	 * initialize and runWizard use fixed indexes into it.
	 */
	private static final String[] strings;
	static
	{
		String[] decoded = new String[30];
		java.util.Arrays.fill(decoded, "");
		int si = 0;
		String encstr = "";
		int i = "".length();
		char c = '\b';
		int j = -1;
		int k = 92;
		boolean first = true;
		do
		{
			j++;
			char ac[] = (j + c <= encstr.length() ? encstr.substring(j, j + c) : "").toCharArray();
			int l = ac.length;
			for(int i1 = 0; l > i1; i1++)
			{
				char c1 = ac[i1];
				int j1 = i1;
				switch(j1 % 7)
				{
				case 0:
					j1 = 125;
					break;

				case 1:
					j1 = 126;
					break;

				case 2:
					j1 = 122;
					break;

				case 3:
					j1 = 101;
					break;

				case 4:
					j1 = 106;
					break;

				case 5:
					j1 = 70;
					break;

				default:
					j1 = 72;
					break;
				}
				ac[i1] = (char)(c1 ^ (k ^ j1));
			}
			decoded[si++] = (new String(ac)).intern();
			if ((j += c) < i)
			{
				c = encstr.charAt(j);
				continue;
			}
			// When the first part is used up, position, chunk length and key are reset for the
			// second part, which keeps filling the same array from the current index; running out
			// of the second part ends the loop.
			if (!first)
				break;
			// second encoded part
			encstr = "";
			i = "".length();
			c = '\u0018';
			j = -1;
			k = 42;
			first = false;
		} while(true);
		strings = decoded;
	}

	/**
	 * Initialize with a line path
	 * @param name Name of data
	 * @param path Path of line
	 * @param lineName Name of line
	 * @param survey Survey
	 * @param mode Import mode
	 * @param src Data source
	 */
	public SeismicImportWizard(String name,String path, String lineName, String survey, int mode, SeisDataSource src) {
		// initialize records its own failures, so fields it did not reach simply stay null here.
		try {
			dataName = name;
			initialize(false, path, lineName,  survey, mode, src);
			return;
		} catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	/**
	 * Initialize without a line path; also shows the project step
	 * @param name Name of data
	 * @param lineName Name of line
	 * @param survey Survey
	 * @param mode Import mode
	 * @param src Data source
	 */
	public SeismicImportWizard(String name, String lineName, String survey, int mode,SeisDataSource src) {
		try {
			dataName = name;
			// Passing true puts the project page in front of the other four pages; the path starts
			// empty.
			initialize(true, "", lineName,  survey, mode, src);
			return;
		} catch (Exception err) {
			ExceptionMonitor.add(err);
		}
	}

	public boolean runWizard() {
		// Read once; when null, each name loop leaves after its first entry without calling
		// storeLineNames, unless the entry list is empty.
		RefractionModel rm[] = EchoSettings.getSessions();
		try {
			wizard = new WizardDialog(steps, strings[4], 800, 700);
			wizard.start();
			if (wizard.succeeded) {
				boolean shot_failed = false;
				boolean rec_failed = false;
				Exception shot_err = null;
				Exception rec_err = null;
				ImportResult results = null;
				int line_no;
				ImportResult results2 =null;
				LineQuery sq = shotPanel.getQuery();
				LineQuery rq = recPanel.getQuery();
				Table_Abstract shots = dataSource.getShotTable();
				Table_Abstract recs  = dataSource.getRecTable();
				// main import
				line_no = dataSource.getLineIndex(settings.path);
				if (line_no < 0)
					line_no = dataSource.addLine(settings.path);
				Table_Abstract line_shots = dataSource.getShotLines(line_no);
				Table_Abstract line_recs = dataSource.getRecLines(line_no);
				// The same line content string feeds both the shot and receiver imports.
				String for_Str = EchosLibrary.findLineContent(settings.mode, settings.survey);
				try {
					results = LineImporter.importRecords(shots,
								   line_shots,
								   sq,
								   settings.text,
								   for_Str,
								   settings.label
								   );
					List<QueryEntry> names = sq.getEntries();
					List<String> all = new ArrayList<>();
					Iterator it = names.iterator();
					// With sessions present every entry name is collected and then stored against
					// the shot line table; an empty entry list stores an empty list.
					while(true){
						if(it.hasNext()){
							QueryEntry entry = (QueryEntry) it.next();
							String name = entry.getName();
							try {
								all.add(name);
								// without sessions the names are not stored
								if(rm == null){
									break;
								}
								continue;
							}
							catch(Exception e){
								// wrapException returns its argument, so the original exception
								// reaches the catch below and marks the shot import failed.
								throw wrapException(e);
							}
						}
						dataSource.storeLineNames(line_shots,settings.path,all);
						break;
					}

				} catch (Exception err) {
					shot_failed = true;
					shot_err = err;
					ExceptionMonitor.add(err);
				}
				try {
					// Receivers are imported only after shots succeed, so at most one of the two
					// failure flags can end up true.
					if (!shot_failed) {
						results2 = LineImporter.importRecords(recs,
								 line_recs,
								 rq,
								 settings.text,
								 for_Str,
								settings.label);
						List<QueryEntry> names_2 = rq.getEntries();
						List<String> all_2 = new ArrayList<>();
						Iterator it2 = names_2.iterator();
						while(true){
							if(it2.hasNext()){
								QueryEntry entry = (QueryEntry) it2.next();
								String name2 = entry.getName();
								try {
									all_2.add(name2);
									// without sessions the names are not stored
									if(rm == null){
										break;
									}
									continue;
								}
								catch(Exception e){
									throw wrapException(e);
								}
							}
							dataSource.storeLineNames(line_recs,settings.path,all_2);
							break;
						}

					}
				} catch (Exception err) {
					rec_failed = true;
					rec_err = err;
					ExceptionMonitor.add(err);
				}
				// Both results are non-null here; the summary lists total, created, updated and
				// skipped counts for shots, then the same for receivers.
				if (!shot_failed && !rec_failed) {

					StringBuilder msg = new StringBuilder();
					try {
					msg.append(strings[13]);
					String shotTotal = Integer.toString(results.total);
					msg.append(strings[23] + shotTotal + "\n");
					String shotName = dataName;
					String shotCreated = Integer.toString(results.created);
					msg.append(strings[27] + shotName + strings[19] + shotCreated + "\n");
					String shotUpdated = Integer.toString(results.updated);
					msg.append(strings[5] + shotUpdated + "\n");
					String shotSkipped = Integer.toString(results.skipped);
					msg.append(strings[20] + shotSkipped + "\n");
					String recTotal = Integer.toString(results2.total);
					msg.append(strings[15] + recTotal + "\n");
					String recName = dataName;
					String recCreated = Integer.toString(results2.created);
					msg.append(strings[11] + recName + strings[12] + recCreated + "\n");
					String recUpdated = Integer.toString(results2.updated);
					msg.append(strings[18] + recUpdated + "\n");
					String recSkipped = Integer.toString(results2.skipped);
					msg.append(strings[28] + recSkipped + "\n");

					JOptionPane.showMessageDialog(null, msg.toString());
					if(rm != null){
						return true;
					}
					}
					catch(Exception e){
						// A failure while building or showing the summary is rethrown unchanged,
						// logged by the outer catch, and runWizard returns false.
						throw wrapException(e);
					}
				}
				// The message is a fixed prefix followed by the exception's own message.
				if (shot_failed) {

					StringBuilder msg = new StringBuilder();
					msg.append(strings[22]);
					msg.append(shot_err.getMessage());
					JOptionPane.showMessageDialog(null, msg.toString());
					return false;
				}
				if (rec_failed) {
					StringBuilder msg = new StringBuilder();
					msg.append(strings[7]);
					msg.append(rec_err.getMessage());
					JOptionPane.showMessageDialog(null, msg.toString());
					return false;
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception err) {
			ExceptionMonitor.add(err);
		}
		return false;
	}

	/**
	 * Returns its argument unchanged; callers throw the result, so the original type and stack
	 * trace propagate.
	 */
	private static Exception wrapException(Exception exception){
		return exception;
	}

	/**
	 * Settings are filled with the arguments and default left and right queries before any panel
	 * exists, because every panel constructor receives the settings object.
	 */
	void initialize(boolean only_import,
			        String path,
			        String lineName,
			        String survey,
			        int mode,
			        SeisDataSource src
			       ) {
		try {
			this.dataSource = src;
			settings = new EchoSettings();
			settings.path = path;
			settings.text = lineName;
			settings.label = survey;
			settings.mode = mode;
			settings.leftQuery = LineQuery.defaultLeft();
			settings.rightQuery = LineQuery.defaultRight();
			// create panels
			geometryPanel = new GeometryPanel(settings);
			headerPanel = new HeaderPanel(settings);
			// Shot and receiver pages are built by the same constructor, differing only in their
			// two label strings, and share settings and src.
			shotPanel = new ParameterPage(true,strings[16],strings[25],settings,src,false);
			recPanel = new ParameterPage(true,strings[6],strings[3],settings,src,false);
			String str = strings[29];
			try {
					this.projectPanel = new ProjectPanel(strings[17], settings, src,str);
			} catch (Exception err) {
					throw wrapException(err);
			}
			// create steps
			steps = new ArrayList<WizardDialog.WizardPage>();
			// Page order is optional project, then geometry, header, shot and receiver, each
			// paired with two label strings from the table.
			if (only_import) {
					steps.add(new WizardDialog.WizardPage(projectPanel,
										strings[21],
										strings[0]));
			}
			steps.add(new WizardDialog.WizardPage(geometryPanel,
								strings[24],
								strings[8]));
			steps.add(new WizardDialog.WizardPage(headerPanel,
								strings[1],
								strings[10]));
			steps.add(new WizardDialog.WizardPage(shotPanel,
					strings[9] ,strings[14]));
			steps.add(new WizardDialog.WizardPage(recPanel,
								strings[2],
								strings[26]));

			return;
		} catch (Exception err) {
			// A failure here leaves later fields null and is only logged, so the calling
			// constructor never sees it.
			ExceptionMonitor.add(err);
		}
	}
}
