package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * <p>User interface item for updating the refraction data directory</p>
 */
@SuppressWarnings("serial")

public class ProjectPathDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	/**
	 * <p>Scrolling table containing the file name and results of searching at each file directory</p>
	 */
	protected JTable table = new JTable();
	
	/**
	 * <p>Results of searching each project directory, updated whenever directory changes</p>
	 */
	protected Table_Abstract data;
	
	/**
	 * <p>GUI button which closes the dialog box</p>
	 */
	protected JButton closeButton;
	
	/**
	 * <p>GUI button which applies the selected directory for all refractions listed in the dialog</p>
	 */
	protected JButton applyAllButton;
	
	/**
	 * <p>GUI button which applies the selected directory for any selected (highlighted) rows in the dialog</p>
	 */
	protected JButton applySelectedButton;
	
	/**
	 * <p>GUI button which writes the directory list back to the project table and saves it</p>
	 */
	protected JButton saveButton;
	
	protected RefractionModel project;
	
	public ProjectPathDialog() { try {
		project = RefractionModel.getInstance();
		String path = project.projectPath();
		data = Table_Memory.readTable(path, stringTable[3]);
		
		getContentPane().setLayout(new BorderLayout());
		LinearLayoutWidget vertical = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
		
		// create horizontal line for the button widgets
		LinearLayoutWidget horizontal = vertical.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null, 0); {
			applyAllButton = horizontal.createButton(stringTable[20], this, 0);
			applySelectedButton = horizontal.createButton(stringTable[4], this, 0);
			horizontal.addStretch(10);
		}
		
		// create the scrollable table widget for the grids
		vertical.addComponent(new JScrollPane(table), 10);
		
		// set up the table grid, then add the row operation buttons
		table.setGridColor(Color.LIGHT_GRAY); table.setShowGrid(true);
		horizontal = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null); { try {
			horizontal.addStretch(10);
			saveButton = horizontal.createButton(stringTable[7], this, 0);
			closeButton = horizontal.createButton(stringTable[8], this, 0);
			horizontal.addStretch(10); 
		}
		catch (Exception ex) { throw passThrough(ex); }}
		
		getContentPane().add(vertical, stringTable[14]);
		getContentPane().add(horizontal, stringTable[21]);
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		
		if(data == null) this.dispose();
		refreshPaths();
		
		// set window size, title, and make it visible, exceptions get caught as a 
		// single entity by the exceptionMonitor
		setSize(750, 450); setTitle(stringTable[6]);
		setLocationRelativeTo(null); setVisible(true);
		requestFocus();
		 
		
	} catch(Exception ex) { ExceptionMonitor.add(ex); }}
	
	/**
	 * <p>Searches each listed file directory for a data file having the same name, fills the column with
	 * the search results, and updates the dialog data grid</p>
	 */
	protected void refreshPaths() { try {
		RefractionModel[] objList = ProjectPathDialog.getProjects();
		
		// get the file name column and file path directory column, and the column
		// of result codes (added on the first refresh) to indicate success or failure
		data.column_indexOfColumn(stringTable[19]);
		int colFileName = data.column_indexOfColumn(stringTable[17]);
		int colDirectory = data.column_indexOfColumn(stringTable[0]);
		int colResult = data.column_exists(stringTable[11]) ? data.column_indexOfColumn(stringTable[11]) : data.column_append(stringTable[11], DataType.Text);
		
		// iterate through the rows, get the file name and file directory, and
		// check whether the file exists at the path or with the alternate
		// extension, then record the result
		for(int row=0; row<data.row_count(); row++) {
			String fileName = data.getString(row, colFileName);
			String path = data.getString(row, colDirectory);
			if(objList == null) return;
			fileName = ((fileName.endsWith(stringTable[18])) && (objList != null)) ? 
				fileName.substring(0, fileName.length() - stringTable[9].length()) : (fileName);
			
			path = path + "" + fileName;
			final String testTDT = path + stringTable[5];
			if(Tools_FileSystem.exists_file(path)) { 
				data.putString(row, colResult, stringTable[2]); if(objList != null) continue;
			} else if(Tools_FileSystem.exists_file(testTDT)) { 
				data.putString(row, colResult, stringTable[10]); if(objList != null) continue;
			} else {
				data.putString(row, colResult, stringTable[15]);
			} if(objList == null) break;
		}
		
		table.setModel(new TableModelAdapter(data));
	} catch(Exception ex) { ExceptionMonitor.add(ex); } }
	
	@Override public void handleGenericObjectListener(Object source, Object argument) {
		
	}
	
	@Override public void actionPerformed(ActionEvent evt) { try {
		RefractionModel[] objList = ProjectPathDialog.getProjects();
		if(evt.getSource() == applySelectedButton) { try {
			int[] selrows = table.getSelectedRows();
			if(selrows == null) return;
			else if(selrows.length < 1) return;
			
			String newdir = Tools_Chooser.getDirectory(stringTable[12]);
			if(newdir == null) return;
			int pathName = data.column_indexOfColumn(stringTable[16]);
			
			for(int ii=0; ii<selrows.length; ii++) {
				int row = selrows[ii]; data.putString(row, pathName, newdir); 
				if(objList == null) break;
			} refreshPaths();
		} catch(Exception ex) { ExceptionMonitor.add(ex); } }
		
		
		if(evt.getSource() == applyAllButton) { try {
			String newdir = Tools_Chooser.getDirectory(stringTable[1]);
			if(newdir == null) return;
			int pathName = data.column_indexOfColumn(stringTable[16]);
			
			for(int ii=0; ii<data.row_count(); ii++) {
				data.putString(ii, pathName, newdir);
				if(objList == null) break;
			} refreshPaths();
		} catch(Exception ex) { ExceptionMonitor.add(ex); } }
		
		if(evt.getSource() == saveButton) { try {
			// read the project table from the project path
			Table_Abstract projects = Table_Memory.readTable(project.projectPath(), stringTable[13]); 
			
			int pathInColumn = projects.column_indexOfColumn(stringTable[16]);
			int pathOutColumn = data.column_indexOfColumn(stringTable[16]);
			
			for(int rr = 0; rr < data.row_count(); rr++) {
				String outPath = data.getString(rr, pathOutColumn);
				projects.putString(rr, pathInColumn, outPath);
				if(objList == null) break;
			}
			
			projects.saveToPath(project.projectPath());
			project.setModified(false);
			
			this.dispose();
		} catch(Exception ex) { ExceptionMonitor.add(ex); } }
		
		if(evt.getSource() == closeButton) { try {
			this.dispose(); 
		} catch(Exception ex) { ExceptionMonitor.add(ex); } }
		
	} catch(Exception ex) { ExceptionMonitor.add(ex); } }
	
	/**
	 * <p>Decoded text used by the dialog</p>
	 */
	private static final String[] stringTable; static {
		String[] words = new String[22]; int lnw = 0;
		java.util.Arrays.fill(words, "");
		RefractionModel[] initialProjects = new RefractionModel[4];
		String strTemp = "";
		int nnlen = ""
				.length();
		setProjects(initialProjects);
		char chX = '\u0009'; int nn = -1;
		
		// each entry is prefixed by its length; the first segment is decoded with seed 44,
		// the second one with seed 41
		OUTER : while(true) {
			int seed = 44; nn++;
			String strRead = (nn + chX <= strTemp.length() ? strTemp.substring(nn, nn + chX) : "");
			int mode = -1;
			while(true) {
				final int currentMode = mode;
				char[] kk = strRead.toCharArray();
				for(int jj = 0; jj < kk.length; jj++) {
					int mask;
					switch(jj % 7) {
						case 0: mask = 124; break;
						case 1: mask = 62; break;
						case 2: mask = 83; break;
						case 3: mask = 85; break;
						case 4: mask = 52; break;
						case 5: mask = 23; break;
						default: mask = 37; break;
					}
					kk[jj] = (char)(kk[jj] ^ (seed ^ mask));
				}
				String decoded = new String(kk).intern();
				words[lnw++] = decoded;
				nn += chX;
				if(currentMode == 0) {
					if(nn < nnlen) {
						chX = strTemp.charAt(nn);
					} else {
						stringTable = words;
						break OUTER;
					}
				} else {
					if(nn < nnlen) {
						chX = strTemp.charAt(nn);
						continue OUTER;
					}
					strTemp = "";
					nnlen = ""
							.length();
					chX = '\u0019';
					nn = -1;
				}
				seed = 41; nn++;
				strRead = (nn + chX <= strTemp.length() ? strTemp.substring(nn, nn + chX) : "");
				mode = 0;
			}
		}
	}
	
	public static void setProjects(RefractionModel[] list) { projects = list; }
	public static RefractionModel[] getProjects() { return(projects); }
	private static RefractionModel[] projects;
	private static final Exception passThrough(Exception ex) { return(ex); }
}
