package com.BrasaLin.Windows.Echos;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchoChannel;
import com.BrasaLin.Echos.EchosEnvironment;
import com.BrasaLin.Echos.ShotResult;
import com.BrasaLin.Echos.SurveyWriter;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.BrasaLin.Windows.Wizard.WizardDialog.Step;

import java.util.ArrayList;

import javax.swing.JOptionPane;

public class EchosWizard {
	WizardDialog wizard;
	TableStep shotPanel;
	TableStep recPanel;
	ParametersPanel settingsPage;
	InfoPage infoPage;
	NameSelectWidget optionsPage;
	ArrayList<Step> pages;
	EchoSettings params;
	DataSource dataSource;
	String siteName;
	private static final String[] STRINGS;

	// decodes the string table
	static {
		String[] decoded = new String[29];
		int count = 0;
		String data = "";
		int dataLength = ""
				.length();
		char chunkLength = '\b';
		int pos = -1;
		outer: while(true) {
			int seed = 112;
			pos++;
			String chunk = data.substring(pos, pos + chunkLength);
			int stage = -1;
			while(true) {
				char[] chars = chunk.toCharArray();
				int index = 0;
				while(true) {
					if(chars.length <= index) {
						String value = new String(chars).intern();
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
					chars[index] = (char) (chars[index] ^ (seed ^ key));
					index++;
				}
			}
		}
	}
	
	public EchosWizard(String aSiteName, String aOutputFile, String aDescription, String aLineName, int aLineID, DataSource aDataSource) {
		try {
			siteName = aSiteName;
			init(false, aOutputFile, aDescription, aLineName, aLineID, aDataSource);
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public EchosWizard(String aSiteName, String aDescription, String aLineName, int aLineID, DataSource aDataSource) {
		try {
			siteName = aSiteName;
			init(true, "", aDescription, aLineName, aLineID, aDataSource);
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	void init(boolean allowEditName, String aOutputFile, String aDescription, String aLineName, int aLineID, DataSource aDataSource) {
		try {
			dataSource = aDataSource;
			params = new EchoSettings();
			params.outputFile = aOutputFile;
			params.description = aDescription;
			params.lineName = aLineName;
			params.lineID = aLineID;
			params.shotChannel = EchoChannel.defaultShot();
			params.recChannel = EchoChannel.defaultRec();
						
			settingsPage = new ParametersPanel(params);
			infoPage = new InfoPage(params);
			shotPanel = new TableStep(false, STRINGS[18], STRINGS[11], params, dataSource, true);
			recPanel = new TableStep(false, STRINGS[27], STRINGS[24], params, dataSource, true);
			optionsPage = new NameSelectWidget(params, dataSource);
			//fill out the steps.
			pages = new ArrayList<Step>();
			if(allowEditName) pages.add(new Step(optionsPage, STRINGS[16], STRINGS[0]));
			pages.add(new Step(settingsPage, STRINGS[23], STRINGS[26]));
			pages.add(new Step(infoPage, STRINGS[12], STRINGS[2]));
			pages.add(new Step(shotPanel, STRINGS[3], STRINGS[5]));
			pages.add(new Step(recPanel, STRINGS[28], STRINGS[25]));
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
	}
	
	public boolean runWizard() {
		RefractionModel[] tuples;
		tuples = EchoSettings.getCache();
		try {
			wizard = new WizardDialog(pages, STRINGS[1], 800, 700);
			wizard.display();
			if(wizard.completed) {
				ShotResult shotAnswer = null;
				ShotResult recAnswer = null;
				boolean shotError = false;
				boolean recError = false;
				Exception e1 = null;
				Exception e2 = null;
				StringBuilder buf;
				EchoChannel shotTuple = shotPanel.getChannel();
				EchoChannel recTuple = recPanel.getChannel();
				Table_Abstract shotTable = dataSource.getShotTable();
				Table_Abstract recTable = dataSource.getRecTable();
				int lineID = dataSource.getLineId(params.outputFile);
				Table_Abstract shotSubset = dataSource.getShotSubset(lineID);
				Table_Abstract recSubset = dataSource.getRecSubset(lineID);
				
				if(params.surveyOptions == null) throw new Exception(STRINGS[9]);
				String delimiter = EchosEnvironment.getDelimiter(params.lineID, params.surveyOptions);

				try { shotAnswer = SurveyWriter.writeSurvey(shotTable, shotSubset, shotTuple, params.description, delimiter, params.lineName); }
				catch(Exception e) { shotError = true; e1 = e; ExceptionMonitor.add(e); }
				try { 
					if(!shotError)
						recAnswer = SurveyWriter.writeSurvey(recTable, recSubset, recTuple, params.description, delimiter, params.lineName); 
				} catch(Exception e) { recError = true; e2 = e; ExceptionMonitor.add(e); }
				
				if(!shotError && !recError) {
					buf = new StringBuilder();
					buf.append(STRINGS[19]);
					buf.append(STRINGS[15] + Integer.toString(shotAnswer.pointCount) + "\n");
					buf.append(STRINGS[8] + siteName + STRINGS[6] + Integer.toString(shotAnswer.stationCount) + "\n");
					buf.append(STRINGS[20] + Integer.toString(shotAnswer.recordCount) + "\n");
					buf.append(STRINGS[13] + Integer.toString(shotAnswer.skippedCount)+ "\n");
					buf.append(STRINGS[14] + Integer.toString(recAnswer.pointCount) + "\n");
					buf.append(STRINGS[10] + siteName + STRINGS[21] + Integer.toString(recAnswer.stationCount) + "\n");
					buf.append(STRINGS[17] + Integer.toString(recAnswer.recordCount) + "\n");
					buf.append(STRINGS[4] + Integer.toString(recAnswer.skippedCount)+ "\n");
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
				return true;
			}
		} catch(Exception e) {
			ExceptionMonitor.add(e);
		}
		return false;
	}
}
