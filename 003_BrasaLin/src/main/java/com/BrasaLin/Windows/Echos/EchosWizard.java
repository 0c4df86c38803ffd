/*
 * Gathers the settings for an echo update through a multi-page wizard and then applies them to the
 * shot and receiver tables of a seismic data source. The constructors call init, which builds one
 * EchoSettings object and hands it to every panel, so whatever the user enters on any page lands
 * in that one object. runWizard opens the dialog and, if the user finishes it, updates the shot
 * table first and then the receiver table. It reports the counts or the first error in a message
 * box. All visible text comes from the STRINGS table built in the static block.
 */
package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.LineQuery;
import com.BrasaLin.Echos.EchosEnvironment;
import com.BrasaLin.Echos.EchoResult;
import com.BrasaLin.Echos.EchoUpdater;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.BrasaLin.Windows.Wizard.WizardDialog.WizardPage;

import java.util.ArrayList;

import javax.swing.JOptionPane;

public class EchosWizard {
	WizardDialog wizard;
	ParameterPage shotPanel;
	ParameterPage recPanel;
	GeometryPanel settingsPage;
	HeaderPanel infoPage;
	NameSelectWidget optionsPage;
	ArrayList<WizardPage> pages;
	/**
	 * Shared by every page panel; runWizard reads path, mode, survey, text and label from it after
	 * the dialog closes.
	 */
	EchoSettings params;
	SeisDataSource dataSource;
	String siteName;
	private static final String[] STRINGS;

	// decodes the string table
	static {
		// Prefilling with empty strings means that any slot the loop does not reach holds a
		// non-null value.
		String[] decoded = new String[29];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		// The first chunk is eight characters long; after that, each chunk's length is read from
		// the character that follows the previous chunk.
		char chunkLength = '\b';
		int pos = -1;
		outer: while(true) {
			int seed = 112;
			pos++;
			// Entering with pos at -1 moves it to 0, and the loop stops if the next chunk would
			// run past the end of the data.
			if(pos + chunkLength > dataLength) { STRINGS = decoded; break; }
			String chunk = data.substring(pos, pos + chunkLength);
			int stage = -1;
			while(true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				while(true) {
					if(chars.length <= index) {
						String value = new String(chars).intern();
						// Stage -1 covers the first data source, decoded with seed 112. When that
						// source runs out, the default branch switches to a second source, and the
						// code after the switch sets seed 97 and stage 0. Stage 0 ends the whole
						// loop once the second source runs out.
						switch(stage) {
							case 0:
								decoded[count++] = value;
								if((pos += chunkLength) < dataLength) {
									chunkLength = data.charAt(pos);
									break;
								}
								STRINGS = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if((pos += chunkLength) < dataLength) {
									chunkLength = data.charAt(pos);
									continue outer;
								}
								data = "";
								dataLength = ""
										.length();
								chunkLength = '\u0012';
								pos = -1;
								break;
						}
						seed = 97;
						pos++;
						chunk = data.substring(pos, pos + chunkLength);
						stage = 0;
						break;
					}
					int key;
					// The key cycles through seven values by character position, so for example
					// index 9 uses the key for 9 % 7 = 2.
					switch(index % 7) {
						case 0:
							key = 37;
							break;
						case 1:
							key = 108;
							break;
						case 2:
							key = 35;
							break;
						case 3:
							key = 121;
							break;
						case 4:
							key = 48;
							break;
						case 5:
							key = 96;
							break;
						default:
							key = 60;
							break;
					}
					// Each character is XORed with the combined mask seed ^ key.
					chars[index] = (char) (chars[index] ^ (seed ^ key));
					index++;
				}
			}
		}
	}
	
	/**
	 * Passes false to init, so the name-selection page is left out and the given output file is
	 * kept.
	 */
	public EchosWizard(String aSiteName, String aOutputFile, String aDescription, String aLineName, int aLineID, SeisDataSource aDataSource) {
		try {
			siteName = aSiteName;
			init(false, aOutputFile, aDescription, aLineName, aLineID, aDataSource);
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Passes true to init, which adds the name-selection page first, and starts with an empty
	 * output path.
	 */
	public EchosWizard(String aSiteName, String aDescription, String aLineName, int aLineID, SeisDataSource aDataSource) {
		try {
			siteName = aSiteName;
			init(true, "", aDescription, aLineName, aLineID, aDataSource);
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	void init(boolean allowEditName, String aOutputFile, String aDescription, String aLineName, int aLineID, SeisDataSource aDataSource) {
		try {
			dataSource = aDataSource;
			params = new EchoSettings();
			params.path = aOutputFile;
			params.text = aDescription;
			params.label = aLineName;
			params.mode = aLineID;
			// Both queries start from the LineQuery defaults before any page can change them.
			params.leftQuery = LineQuery.defaultLeft();
			params.rightQuery = LineQuery.defaultRight();
						
			settingsPage = new GeometryPanel(params);
			infoPage = new HeaderPanel(params);
			shotPanel = new ParameterPage(false, STRINGS[18], STRINGS[11], params, dataSource, true);
			recPanel = new ParameterPage(false, STRINGS[27], STRINGS[24], params, dataSource, true);
			optionsPage = new NameSelectWidget(params, dataSource);
			//fill out the steps.
			pages = new ArrayList<WizardPage>();
			// Pages are shown in the order they are added: optional name selection, geometry,
			// header, shot parameters, then receiver parameters.
			if(allowEditName) pages.add(new WizardPage(optionsPage, STRINGS[16], STRINGS[0]));
			pages.add(new WizardPage(settingsPage, STRINGS[23], STRINGS[26]));
			pages.add(new WizardPage(infoPage, STRINGS[12], STRINGS[2]));
			pages.add(new WizardPage(shotPanel, STRINGS[3], STRINGS[5]));
			pages.add(new WizardPage(recPanel, STRINGS[28], STRINGS[25]));
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public boolean runWizard() {
		RefractionModel[] tuples;
		tuples = EchoSettings.getSessions();
		try {
			wizard = new WizardDialog(pages, STRINGS[1], 800, 700);
			wizard.start();
			// Results are only read and applied when the dialog reports success; otherwise the
			// method falls through and returns false.
			if(wizard.succeeded) {
				EchoResult shotAnswer = null;
				EchoResult recAnswer = null;
				boolean shotError = false;
				boolean recError = false;
				Exception e1 = null;
				Exception e2 = null;
				StringBuilder buf;
				LineQuery shotTuple = shotPanel.getQuery();
				LineQuery recTuple = recPanel.getQuery();
				Table_Abstract shotTable = dataSource.getShotTable();
				Table_Abstract recTable = dataSource.getRecTable();
				// The line index is looked up from params.path, and that single index selects both
				// the shot subset and the receiver subset.
				int lineID = dataSource.getLineIndex(params.path);
				Table_Abstract shotSubset = dataSource.getShotLines(lineID);
				Table_Abstract recSubset = dataSource.getRecLines(lineID);
				
				// If no survey was chosen, the outer catch logs the exception and the method
				// returns false.
				if(params.survey == null) throw new Exception(STRINGS[9]);
				String delimiter = EchosEnvironment.findLineText(params.mode, params.survey);

				try { shotAnswer = EchoUpdater.update(shotTable, shotSubset, shotTuple, params.text, delimiter, params.label); }
				catch(Exception e) { shotError = true; e1 = e; ExceptionMonitor.add(e); }
				try { 
					// The receiver update is skipped when the shot update failed, so recError can
					// only become true after a successful shot update.
					if(!shotError)
						recAnswer = EchoUpdater.update(recTable, recSubset, recTuple, params.text, delimiter, params.label); 
				} catch(Exception e) { recError = true; e2 = e; ExceptionMonitor.add(e); }
				
				if(!shotError && !recError) {
					buf = new StringBuilder();
					buf.append(STRINGS[19]);
					buf.append(STRINGS[15] + Integer.toString(shotAnswer.total) + "\n");
					buf.append(STRINGS[8] + siteName + STRINGS[6] + Integer.toString(shotAnswer.inSurvey) + "\n");
					buf.append(STRINGS[20] + Integer.toString(shotAnswer.updated) + "\n");
					buf.append(STRINGS[13] + Integer.toString(shotAnswer.skipped)+ "\n");
					buf.append(STRINGS[14] + Integer.toString(recAnswer.total) + "\n");
					buf.append(STRINGS[10] + siteName + STRINGS[21] + Integer.toString(recAnswer.inSurvey) + "\n");
					buf.append(STRINGS[17] + Integer.toString(recAnswer.updated) + "\n");
					buf.append(STRINGS[4] + Integer.toString(recAnswer.skipped)+ "\n");
					JOptionPane.showMessageDialog(null, buf.toString());
				} else if(shotError) {
					buf = new StringBuilder();
					buf.append(STRINGS[22]);
					buf.append(e1.getMessage());
					JOptionPane.showMessageDialog(null, buf.toString());
				} else if(recError) {
					buf = new StringBuilder();
					buf.append(STRINGS[7]);
					buf.append(e2.getMessage());
					JOptionPane.showMessageDialog(null, buf.toString());
				}
				// Returns true whenever the wizard completed, even if an update failed and only an
				// error message was shown.
				return true;
			}
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
		return false;
	}
}
