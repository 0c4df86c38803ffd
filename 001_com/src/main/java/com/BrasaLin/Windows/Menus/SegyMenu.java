package com.BrasaLin.Windows.Menus;

import com.SoldeBex.Data.ByteBuffer_Shared;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Math.ComplexMatrix_Tools;
import com.SoldeBex.Plugins.PluginManager;
import com.SoldeBex.Seismic.Segy.Segy;
import com.SoldeBex.Seismic.Segy.Segy_FileHeader;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.Range_Double;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_ByteArray;
import com.BrasaLin.Action.ActionQueue;
import com.BrasaLin.Action.Import.ImportTraceValues;
import com.BrasaLin.Action.Import.SegyImporter;
import com.BrasaLin.Action.Import.SegyTraceTableImport;
import com.BrasaLin.Action.TraceTable.OffsetTraceAction;
import com.BrasaLin.Geometry.GeometryIndex;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.ExecutionFlags;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Stack.SemblanceScanner;
import com.BrasaLin.Stack.StackCalculator;
import com.BrasaLin.Windows.Echos.EchoSurveyWizard;
import com.BrasaLin.Windows.Echos.SeisDataSource;
import com.BrasaLin.Windows.Echos.SeismicImportWizard;
import com.BrasaLin.Windows.Echos.SurveyWizard;
import com.BrasaLin.Windows.Geometry.GeometrySetupPanel;
import com.BrasaLin.Windows.Geometry.TabbedSplitPane;
import com.BrasaLin.Windows.Refraction.Import.FolderImportDialog;
import com.BrasaLin.Windows.Refraction.Import.ProjectImportDialog;
import com.BrasaLin.Windows.Refraction.Import.ProjectImportDialog2;
import com.BrasaLin.Windows.Refraction.Import.ProjectImportDialog3;
import com.BrasaLin.Windows.Refraction.Import.SegyImportDialog;
import com.BrasaLin.Windows.Refraction.Import.SegyImportPage;
import com.BrasaLin.Windows.Refraction.Import.SegyImportPage2;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.CredentialPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.DownloadSelectionPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchoImportSettings;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.EchoImportWizardPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.SegyImportPanel;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.ImportSettings;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyDictionaryWidget;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyFileStep;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyFileWizardPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyOptionsPanel;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyOptionsStep;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyRefractionWizardPanel;
import com.BrasaLin.Windows.Wizard.WizardDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * Main bar menu with SEG-Y and project diagnostic actions.
 */
public class SegyMenu implements ActionListener {
	protected JMenu mainMenu;
	protected JMenuItem toggleItem;
	protected JMenuItem throwTestItem;
	protected JMenuItem ibmFloatItem;
	protected JMenuItem emptyItem;
	protected JMenuItem importItem;
	protected JMenuItem stackItem;
	protected JMenuItem batchSplitItem;
	protected JMenuItem stackToolsItem;
	protected JMenuItem exportItem;
	protected JMenuItem solverTestItem;
	protected JMenuItem nothingItem;
	protected JMenuItem geometryItem;
	protected JMenuItem projectInfoItem;
	protected JMenuItem segyWizardItem;
	protected JMenuItem folderImportItem;
	protected JMenuItem projectImportItem;
	protected JMenuItem segyImportItem;
	protected JMenuItem traceTableImportItem;
	protected JMenuItem segyImporterItem;
	protected JMenuItem segyTraceTableItem;
	protected JMenuItem traceValuesItem;
	protected JMenuItem seismicWizardItem;
	protected JMenuItem echoSurveyItem;
	protected JMenuItem surveyWizardItem;
	protected JMenuItem echoImportItem;
	protected JMenuItem geometrySetupItem;
	protected JMenuItem geometryProjectsItem;
	protected JMenuItem offsetItem;
	protected JMenu toolsMenu;

	private static RefractionModel[] projectHolder;
	private static final String[] securitynumbers;

	static {
		String[] decoded = new String[33];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		SegyMenu.setProjectHolder(new RefractionModel[1]);
		// Strings are stored as length-prefixed, XOR-scrambled chunks in two packed blocks
		String packed = "";
		int packedLength = "".length();
		char chunkLength = ' ';
		int key = 112;
		boolean secondBlock = false;
		int index = -1;
		while (true) {
			index++;
			char[] chars = (index + chunkLength <= packed.length() ? packed.substring(index, index + chunkLength) : "").toCharArray();
			for (int pos = 0; pos < chars.length; pos++) {
				int positionKey;
				switch (pos % 7) {
				case 0:
					positionKey = 109;
					break;
				case 1:
					positionKey = 26;
					break;
				case 2:
					positionKey = 34;
					break;
				case 3:
					positionKey = 67;
					break;
				case 4:
					positionKey = 39;
					break;
				case 5:
					positionKey = 57;
					break;
				default:
					positionKey = 53;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ positionKey));
			}
			decoded[count++] = new String(chars).intern();
			index += chunkLength;
			if (index < packedLength) {
				chunkLength = packed.charAt(index);
				continue;
			}
			if (secondBlock) {
				break;
			}
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0002';
			index = -1;
			key = 118;
			secondBlock = true;
		}
		securitynumbers = decoded;
	}

	public SegyMenu(JMenuBar menuBar) {
		mainMenu = new JMenu(securitynumbers[25]);
		nothingItem = null;
		toolsMenu = new JMenu(securitynumbers[32]);
		try {
			menuBar.add(mainMenu);
			geometryItem = addMenuItem(mainMenu, securitynumbers[29]);
			projectInfoItem = addMenuItem(mainMenu, securitynumbers[23]);
			toggleItem = addMenuItem(mainMenu, securitynumbers[6]);
			throwTestItem = addMenuItem(mainMenu, "");
			emptyItem = addMenuItem(mainMenu, "");
			importItem = addMenuItem(mainMenu, "");
			stackItem = addMenuItem(mainMenu, "");
			batchSplitItem = addMenuItem(mainMenu, "");
			stackToolsItem = addMenuItem(mainMenu, "");
			exportItem = addMenuItem(mainMenu, "");
			solverTestItem = addMenuItem(mainMenu, "");
			segyWizardItem = addMenuItem(mainMenu, "");
			folderImportItem = addMenuItem(mainMenu, "");
			projectImportItem = addMenuItem(mainMenu, "");
			segyImportItem = addMenuItem(mainMenu, "");
			traceTableImportItem = addMenuItem(mainMenu, "");
			segyImporterItem = addMenuItem(mainMenu, "");
			segyTraceTableItem = addMenuItem(mainMenu, "");
			traceValuesItem = addMenuItem(mainMenu, "");
			seismicWizardItem = addMenuItem(mainMenu, "");
			echoSurveyItem = addMenuItem(mainMenu, "");
			surveyWizardItem = addMenuItem(mainMenu, "");
			echoImportItem = addMenuItem(mainMenu, "");
			geometrySetupItem = addMenuItem(mainMenu, "");
			geometryProjectsItem = addMenuItem(mainMenu, "");
			offsetItem = addMenuItem(mainMenu, "");
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected JMenuItem addMenuItem(JMenu menuParent, String label) {
		try {
			JMenuItem menuItem = new JMenuItem(label);
			menuParent.add(menuItem);
			menuItem.addActionListener(this);
			return menuItem;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return null;
		}
	}

	protected void throwTestException() throws Exception {
		try {
			throw new Exception(securitynumbers[8]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void openStack() {
		try {
			new StackCalculator();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	// a wizard of the pages, which fill one set of settings
	protected void openWizard(JComponent[] pages) {
		ArrayList<WizardDialog.WizardPage> steps = new ArrayList<WizardDialog.WizardPage>();
		for (JComponent page : pages) {
			steps.add(new WizardDialog.WizardPage(page, "", page.getClass().getName()));
		}
		new WizardDialog(steps, "", 800, 700).start();
	}

	// the actions that an import dialog returns run through the project
	protected void runQueue(ActionQueue queue) {
		for (int i = 0; queue != null && i < queue.getActionCount(); i++) {
			RefractionModel.getInstance().execute(queue.getAction(i));
		}
	}

	protected void splitSegyByType(File segyFile) {
		RefractionModel[] mylocalModel = getProjectHolder();
		try {
			Segy segyfile = new Segy();
			segyfile.setFileName(segyFile.getAbsolutePath());
			if (segyfile.isFileOK() == false) {
				return;
			}
			System.out.println(segyFile.getAbsolutePath());
			Segy_FileHeader segyheader = segyfile.binaryHeader();
			int traceLength = segyheader.bytesPerTrace;
			int traceCount = (int) segyfile.traceCount();
			int headerOffset = 206;
			String source = securitynumbers[30];
			String shotPath = securitynumbers[21];
			String recPath = securitynumbers[2];
			source += "" + segyFile.getName();
			shotPath += "" + segyFile.getName();
			recPath += "" + segyFile.getName();
			ByteBuffer headerbuffer = ByteBuffer_Shared.buffer(0, 3600);
			RandomAccessFile segyInFile = new RandomAccessFile(segyFile.getAbsolutePath(), "");
			long sizeOfFile = segyInFile.length();
			long sizeOfData = sizeOfFile - 3600;
			long traces = sizeOfData / traceLength;
			int traceStride = 5000;
			RandomAccessFile normaloutputfile = new RandomAccessFile(source, securitynumbers[31]);
			RandomAccessFile shotoutputfile = new RandomAccessFile(shotPath, securitynumbers[1]);
			RandomAccessFile recoutputfile = new RandomAccessFile(recPath, securitynumbers[1]);
			segyInFile.read(headerbuffer.array(), 0, 3600);
			normaloutputfile.write(headerbuffer.array(), 0, 3600);
			shotoutputfile.write(headerbuffer.array(), 0, 3600);
			recoutputfile.write(headerbuffer.array(), 0, 3600);
			int headerForTracesLength = traceStride * traceLength;
			headerbuffer = ByteBuffer_Shared.buffer(0, headerForTracesLength);
			headerbuffer.order(segyheader.byteOrder);
			for (int traceNum = 0; traceNum < traceCount; traceNum += traceStride) {
				int loopEndTrace = traceNum + traceStride - 1;
				try {
					if (mylocalModel == null) {
						return;
					}
					if (loopEndTrace >= traceCount) {
						loopEndTrace = traceCount - 1;
					}
				} catch (Exception e) {
					throw passThrough(e);
				}
				int loopSize = loopEndTrace - traceNum + 1;
				int bufferLength = loopSize * traceLength;
				long startOffset = 3600 + (long) traceNum * traceLength;
				segyInFile.seek(startOffset);
				segyInFile.read(headerbuffer.array(), 0, bufferLength);
				// Each trace is routed by the short value stored at headerOffset in its header
				for (int inTrace2 = 0; inTrace2 < loopSize; inTrace2++) {
					int traceOffset = inTrace2 * traceLength;
					short line = headerbuffer.getShort(traceOffset + headerOffset);
					try {
						if (line == 518) {
							normaloutputfile.write(headerbuffer.array(), traceOffset, traceLength);
						}
					} catch (Exception e) {
						throw passThrough(e);
					}
				}
				for (int inTrace2 = 0; inTrace2 < loopSize; inTrace2++) {
					int traceOffset = inTrace2 * traceLength;
					short line = headerbuffer.getShort(traceOffset + headerOffset);
					try {
						if (line == 520) {
							recoutputfile.write(headerbuffer.array(), traceOffset, traceLength);
						}
					}

					catch (Exception e) {
						throw passThrough(e);
					}
				}
				for (int inTrace2 = 0; inTrace2 < loopSize; inTrace2++) {
					int traceOffset = inTrace2 * traceLength;
					short line = headerbuffer.getShort(traceOffset + headerOffset);
					try {
						if (line == 519) {
							shotoutputfile.write(headerbuffer.array(), traceOffset, traceLength);
						}
					}
					catch (Exception e) {
						throw passThrough(e);
					}
				}
			}
			segyInFile.close();
			normaloutputfile.close();
			shotoutputfile.close();
			recoutputfile.close();
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return;
		}
	}

	protected void processDirectory(String folder) {
		RefractionModel[] mylocalModel = getProjectHolder();
		try {
			File segdir = new File(folder);
			if (segdir.isDirectory() == false) {
				return;
			}
			File[] filesInFolder = segdir.listFiles();
			for (File oneFile : filesInFolder) {
				try {
					if (mylocalModel == null) {
						return;
					}
					if (oneFile.getAbsolutePath().endsWith(securitynumbers[28])) {
						splitSegyByType(oneFile);
					}
				} catch (Exception e) {
					throw passThrough(e);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void processDefaultDirectory() {
		try {
			processDirectory(securitynumbers[17]);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void writeIbmFloat(float originalFloatValue, byte[] buffer) {
		try {
			boolean negative = false;
			float fv = originalFloatValue;
			if (fv < 0) {
				negative = true;
				fv *= -1.0f;
			}
			int exp = (int) (Math.log(fv) / Math.log(2) / 4 + 1 + 64);
			double mant = fv / Math.pow(16, exp - 64);
			int mantInt = (int) (16777216 * mant);
			int lowByte = mantInt & 0xff;
			mantInt /= 256;
			int midByte = mantInt & 0xff;
			mantInt /= 256;
			int highByte = mantInt & 0xff;
			int expByte = exp;
			if (negative) {
				expByte += 128;
			}
			buffer[3] = (byte) toSignedByte(lowByte);
			buffer[2] = (byte) toSignedByte(midByte);
			buffer[1] = (byte) toSignedByte(highByte);
			buffer[0] = (byte) toSignedByte(expByte);
			float[] floats = new float[buffer.length / 4];
			Tools_ByteArray.populateFloatUsingIBM(buffer, floats);
			float result = floats[0];
			double expTest = Math.pow(16, exp - 64);
			double testVal = mant * expTest;
			System.out.println(String.format(securitynumbers[24], fv, result));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected int toSignedByte(int unsignedValue) {
		try {
			if (unsignedValue < 128) {
				return (byte) unsignedValue;
			}
			int tempValue = unsignedValue;
			int result = 256 - tempValue;
			int signedResult = -(byte) result;
			return signedResult;
		} catch (Exception e) {
			ExceptionMonitor.add(e);
			return 0;
		}
	}

	protected void testIbmFloatConversion() {
		try {
			int floatCount = 1;
			float[] array = new float[floatCount];
			float[] array2Process = new float[floatCount];
			byte[] bytes = new byte[floatCount * 4];
			writeIbmFloat(0.00001f, bytes);
			writeIbmFloat(0.0001f, bytes);
			writeIbmFloat(0.001f, bytes);
			writeIbmFloat(0.01f, bytes);
			writeIbmFloat(0.1f, bytes);
			writeIbmFloat(1.0f, bytes);
			writeIbmFloat(10.0f, bytes);
			writeIbmFloat(100.0f, bytes);
			writeIbmFloat(1000.0f, bytes);
			writeIbmFloat(10000.0f, bytes);
			writeIbmFloat(100000.0f, bytes);
			writeIbmFloat(10000000.0f, bytes);
			writeIbmFloat(-0.00001f, bytes);
			writeIbmFloat(-0.0001f, bytes);
			writeIbmFloat(-0.001f, bytes);
			writeIbmFloat(-0.01f, bytes);
			writeIbmFloat(-0.1f, bytes);
			writeIbmFloat(-1.0f, bytes);
			writeIbmFloat(-10.0f, bytes);
			writeIbmFloat(-100.0f, bytes);
			writeIbmFloat(-1000.0f, bytes);
			writeIbmFloat(-10000.0f, bytes);
			writeIbmFloat(-100000.0f, bytes);
			writeIbmFloat(-10000000.0f, bytes);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void exportTables(String basePath, String inRecord) {
		RefractionModel[] holder = getProjectHolder();
		try {
			RefractionModel mylocalModel = RefractionModel.getInstance();
			if (mylocalModel.isReady() == false) {
				return;
			}
			String projPath = mylocalModel.projectPath();
			String filePrepend = basePath;
			String startPath = filePrepend;
			DatabaseConnection d = mylocalModel.getDatabase();
			String resultTable;
			String sqlQuery;
			for (int rec = 10; rec < 990; rec++) {
				resultTable = inRecord;
				String records = Integer.toString(rec);
				startPath = filePrepend;
				sqlQuery = securitynumbers[11] + startPath + securitynumbers[19] + resultTable + securitynumbers[5]
						+ records + securitynumbers[22];
				Table_Abstract table = d.query(inRecord, sqlQuery, Pecos.MaxQueryRowCount);
				try {
					if (holder == null) {
						break;
					}
					if (table.row_count() > 0) {
						String recordNum = Integer.toString(rec);
						String outPath = projPath + securitynumbers[20] + inRecord + "" + recordNum + securitynumbers[16];
						table.exportColumn(outPath);
					}
				} catch (Exception e) {
					throw passThrough(e);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	protected void noOp() {
	}

	public void printProjectPath() {
		try {
			String projectPath = RefractionModel.getInstance().projectPath();
			String projectName = RefractionModel.getInstance().projectName();
			String msg = projectPath + securitynumbers[4] + projectName;
			msg += securitynumbers[9];
			System.out.println(msg);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public void printGridCorners() {
		try {
			RefractionModel mymodel = RefractionModel.getInstance();
			ExecutionFlags gp = mymodel.getGrid();
			Range_Double rangeInline = new Range_Double();
			Range_Double rangeXline = new Range_Double();
			gp.getRanges(rangeInline, rangeXline, 0);
			System.out.println(
					String.format(securitynumbers[18], rangeInline.rangeMin(), rangeInline.rangeMax()));
			System.out.println(
					String.format(securitynumbers[12], rangeXline.rangeMin(), rangeXline.rangeMax()));
			gp.inlineAngle();
			double startBx = gp.originX();
			double startBy = gp.originY();
			double inlineLen = gp.inlineBinSize() * gp.numInline();
			double startCx = gp.getWorldX(gp.inlineMax(), gp.crosslineMin());
			double startCy = gp.getWorldY(gp.inlineMax(), gp.crosslineMin());
			double xlinelen = gp.crosslineBinSize() * gp.numCrossline();
			double startAx = gp.getWorldX(gp.inlineMin(), gp.crosslineMax());
			double startAy = gp.getWorldY(gp.inlineMin(), gp.crosslineMax());
			double endx = gp.getWorldX(gp.inlineMax(), gp.crosslineMax());
			double endy = gp.getWorldY(gp.inlineMax(), gp.crosslineMax());
			System.out.println(String.format(securitynumbers[10], startBx, startBy));
			System.out.println(String.format(securitynumbers[0], startCx, startCy));
			System.out.println(String.format(securitynumbers[15], startAx, startAy));
			System.out.println(String.format(securitynumbers[14], endx, endy));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		RefractionModel[] mylocalModel = getProjectHolder();
		try {
			RefractionModel model = RefractionModel.getInstance();
			if (event.getSource() == solverTestItem) {
				ComplexMatrix_Tools.testConjugateGradientSolution();
			} else if (event.getSource() == nothingItem) {
				noOp();
			} else if (event.getSource() == exportItem) {
				if (model.isReady() == false) {
					return;
				}
				String question = securitynumbers[27];
				String title = securitynumbers[7];
				String results = JOptionPane.showInputDialog(null, question, title, JOptionPane.PLAIN_MESSAGE);
				if (results == null) {
					return;
				}
				if (results.length() < 1) {
					return;
				}
				exportTables(results, securitynumbers[26]);
				exportTables(results, securitynumbers[13]);
			} else {
				try {
					if (event.getSource() == toggleItem) {
						boolean toggle = !model.optionEnabled;
						model.optionEnabled = toggle;
						try {
							if (model.optionEnabled) {
								toggleItem.setText(securitynumbers[3]);
								if (mylocalModel == null) {
									toggleItem.setText(securitynumbers[6]);
								}
							} else {
								toggleItem.setText(securitynumbers[6]);
							}
						} catch (Exception e) {
							throw passThrough(e);
						}
					} else if (event.getSource() == stackToolsItem) {
						SemblanceScanner.runDemo();
					} else if (event.getSource() == emptyItem) {
						testIbmFloatConversion();
					} else if (event.getSource() == stackItem) {
						openStack();
					} else if (event.getSource() == batchSplitItem) {
						processDefaultDirectory();
					} else if (event.getSource() == throwTestItem) {
						throwTestException();
					} else if (event.getSource() == importItem) {
						new ProjectImportDialog3();
					} else if (event.getSource() == geometryItem) {
						printGridCorners();
					} else if (event.getSource() == projectInfoItem) {
						printProjectPath();
					} else if (event.getSource() == segyWizardItem) {
						ImportSettings settings = new ImportSettings();
						openWizard(new JComponent[] { new SegyFileStep(settings), new SegyFileWizardPage(settings), new SegyOptionsStep(settings),
								new SegyOptionsPanel(settings), new SegyDictionaryWidget(Tools_Ensemble.TraceTable, settings), new SegyRefractionWizardPanel(settings),
								new SegyImportPage(settings, PluginManager.singleton().currentPlugin()), new SegyImportPage2(settings) });
					} else if (event.getSource() == echoImportItem) {
						EchoImportSettings settings = new EchoImportSettings();
						openWizard(new JComponent[] { new CredentialPage(settings), new DownloadSelectionPage(settings), new EchoImportWizardPage(settings),
								new SegyImportPanel(settings) });
					} else if (event.getSource() == folderImportItem) {
						runQueue(new FolderImportDialog().getResult());
					} else if (event.getSource() == projectImportItem) {
						runQueue(new ProjectImportDialog2().getPendingAction());
					} else if (event.getSource() == segyImportItem) {
						runQueue(new SegyImportDialog().getAction());
					} else if (event.getSource() == traceTableImportItem) {
						runQueue(new ProjectImportDialog().getQueue());
					} else if (event.getSource() == segyImporterItem) {
						model.execute(new SegyImporter());
					} else if (event.getSource() == segyTraceTableItem) {
						model.execute(new SegyTraceTableImport());
					} else if (event.getSource() == traceValuesItem) {
						model.execute(new ImportTraceValues());
					} else if (event.getSource() == seismicWizardItem) {
						new SeismicImportWizard(model.projectName(), "", "", 0, new SeisDataSource()).runWizard();
					} else if (event.getSource() == echoSurveyItem) {
						new EchoSurveyWizard(model.projectName(), "", "", 0, new SeisDataSource()).run();
					} else if (event.getSource() == surveyWizardItem) {
						new SurveyWizard(model.projectName(), "", "", 0, new SeisDataSource()).run();
					} else if (event.getSource() == geometrySetupItem) {
						String name = JOptionPane.showInputDialog(null, "", "", JOptionPane.PLAIN_MESSAGE);
						if (name != null && name.length() > 0) {
							SharedApplicationData.singleton().getComponentManager().showComponent(new GeometrySetupPanel(new GeometryIndex(name)), "", "");
						}
					} else if (event.getSource() == geometryProjectsItem) {
						SharedApplicationData.singleton().getComponentManager().showComponent(TabbedSplitPane.class.getName(), "", "", true);
					} else if (event.getSource() == offsetItem) {
						model.execute(new OffsetTraceAction());
					}
				} catch (Exception e) {
					throw passThrough(e);
				}
			}
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

	public static void setProjectHolder(RefractionModel[] projectHolder) {
		SegyMenu.projectHolder = projectHolder;
	}

	public static RefractionModel[] getProjectHolder() {
		return projectHolder;
	}

	private static Exception passThrough(Exception e) {
		return e;
	}
}
