/*
 * Builds a Swing File menu, with Window, Tools and Project submenus nested inside it, and sends
 * every item's clicks to one actionPerformed method that dispatches on the event source. Menu
 * titles, dialog texts and parameter keys come from a string table that is decoded once when the
 * class loads. The actions open panels through the shared component manager, store settings in the
 * shared parameter tree, copy project data into numbered backup folders, export tables, and run
 * connection checks after loading a native library. Failures are passed to ExceptionMonitor rather
 * than thrown to the caller.
 */
package com.BrasaLin;
import com.BrasaLin.Refraction.ImportMode;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IComponentManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Calendar;
import java.util.Iterator;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Refraction.RefractionSetupDialog;
import com.BrasaLin.Windows.Refraction.Database.ProjectPathDialog;
import com.BrasaLin.Windows.Refraction.Database.SaveAsDialog;

/**
 *
 * Builds the application's main menus and dispatches their actions.
 *
 */
public class MainMenuBar
implements ActionListener
{
	/**
	 * Menu titles, dialog texts and parameter keys are looked up here by fixed index, so
	 * reordering entries changes every label and key that refers to them.
	 */
	private static final String[]
	stringTable;

	//Each entry is stored XOR-encoded with a repeating five-value key.
	static
	{
		// The array holds 95 entries, indexes 0 to 94, and the highest index any lookup uses is
		// 94, in showAboutDialog. The loop below replaces each entry in place.
		String[] ss = new String[] {
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "", "", "", "", "", "",
			"", "", "", "", "",
		};

		for(int n = 0; n < ss.length; n++)
		{
			char[] cs = ss[n].toCharArray();

			for(int k = 0; k < cs.length; k++)
			{
				int key;

				// The key depends only on the character's position within its own string, so the
				// cycle restarts for each entry and k = 5 uses the same key as k = 0.
				switch(k % 5)
				{
					case 0:
						key = 111;
						break;
					case 1:
						key = 86;
						break;
					case 2:
						key = 26;
						break;
					case 3:
						key = 45;
						break;
					default:
						key = 34;
						break;
				}

				// XOR with the same key is its own inverse, so applying it once gives back the
				// stored character, and the result stays within char range.
				cs[k] = (char)(cs[k] ^ key);
			}

			// intern returns the JVM's canonical instance, so equal decoded entries share one
			// String object.
			ss[n] = new String(cs).intern();
		}

		// The field is assigned only after every entry is decoded, so no other code can read an
		// entry in its encoded form.
		stringTable = ss;
	}

	/**
	 * The constructor attaches this menu to the supplied bar and nests the window, tools and
	 * project menus inside it.
	 */
	protected JMenu
	fileMenu = new JMenu(stringTable[69]);

	protected JMenuItem
	backupProjectItem
	,copyProjectItem
	,recentItemD
	,recentItemE
	,recentItemF
	,recentItemG
	,recentItemH
	,viewItemI
	;

	protected JCheckBoxMenuItem
	feetCheckItem
	;

	protected JMenuItem
	intervalItem
	,viewItemL
	,viewItemM
	,viewItemN
	,viewItemO
	,viewItemP
	;

	protected JMenu
	toolsMenu= new JMenu(stringTable[38]);

	protected JMenuItem
	toolsItemR
	,directoryItem
	,exportTablesItem
	,toolsItemU
	,runCalculationItem
	; 

	protected JMenu
	helpMenu = new JMenu(stringTable[68]);

	protected JMenu
	windowMenu = new JMenu(stringTable[64]);

	protected JMenuItem
	windowItemY
	,closeAllItem
	,windowItemA
	,windowItemB
	,windowItemC
	,windowItemD
	,windowItemE
	,windowItemF
	,windowItemG
	,windowItemH
	,windowItemI
	;                     

	protected JMenu
	projectMenu = new JMenu(stringTable[75]);

	protected JMenuItem
	projectItemK
	,projectItemL
	,projectItemM
	,projectItemN
	,projectItemO
	,projectItemP
	,saveTablesItem
	,windowItemR
	,windowItemS
	,closeWindowsItem
	,projectItemU
	;

	protected JMenuItem
	setupItem
	,saveAsItem
	,projectPathItem
	;

	protected MenuOwner
	owner;

	/**
	 *
	 * Constructor for main menu bar.
	 *
	 * @param bar JMenuBar to receive menus that are created.
	 */
	public MainMenuBar(JMenuBar bar)
	{
		// Every item is created through addMenuItem or addCheckBoxItem, which register this object
		// as the listener. Items appear in the menus in the order of these calls.
		try
		{
			// The model is obtained before any menu is attached, so if this call throws, the catch
			// below logs it and the bar gets no menus.
			RefractionModel.instance();

			bar.add(fileMenu);

			backupProjectItem = addMenuItem(fileMenu, stringTable[77]);
			copyProjectItem = addMenuItem(fileMenu, stringTable[53]);
			fileMenu.addSeparator();
			feetCheckItem = addCheckBoxItem(fileMenu, stringTable[61]);
			intervalItem = addMenuItem(fileMenu, stringTable[70]);

			// The check box starts from the saved parameter and is unchecked when the parameter is
			// absent. actionPerformed writes the same key back when the box is toggled.
			boolean b = SharedApplicationData
				.singleton()
				.getParameterTree()
				.bool_get(stringTable[47], false);

			feetCheckItem.setState(b);

			fileMenu.addSeparator();
			viewItemI = addMenuItem(fileMenu, stringTable[36]);
			recentItemD = addMenuItem(fileMenu, stringTable[26] );
			recentItemE = addMenuItem(fileMenu, stringTable[78]);
			recentItemF = addMenuItem(fileMenu, stringTable[22]);
			recentItemG = addMenuItem(fileMenu, stringTable[23]);
			recentItemH = addMenuItem(fileMenu, stringTable[28]);
			fileMenu.addSeparator();
			windowItemG = addMenuItem(fileMenu, stringTable[58]); 
			fileMenu.addSeparator();
			windowItemR = addMenuItem(fileMenu, stringTable[57]);
			fileMenu.addSeparator();
			viewItemL = addMenuItem(fileMenu, stringTable[82] );
			viewItemM = addMenuItem(fileMenu, stringTable[66] );
			viewItemN = addMenuItem(fileMenu, stringTable[62] );
			viewItemO = addMenuItem(fileMenu, stringTable[65] );
			viewItemP = addMenuItem(fileMenu, stringTable[85] );
			fileMenu.addSeparator();
			windowItemH = addMenuItem(fileMenu, stringTable[50]); 

			fileMenu.addSeparator();
			windowItemE = addMenuItem(fileMenu, stringTable[54]); 
			windowItemF = addMenuItem(fileMenu, stringTable[74]);		
			fileMenu.addSeparator();
			projectItemM = addMenuItem(fileMenu, stringTable[63] );
			fileMenu.addSeparator();
			projectItemN = addMenuItem(fileMenu, stringTable[56] );  
			fileMenu.addSeparator();		
			// The window submenu is inserted into the file menu at this point, and the next four
			// items go into the submenu rather than into the file menu.
			fileMenu.add(windowMenu);
			windowItemA = addMenuItem(windowMenu, stringTable[83] );
			windowItemY = addMenuItem(windowMenu, stringTable[71] );
   
			windowItemB = addMenuItem(windowMenu, stringTable[49] );

			closeAllItem = addMenuItem(windowMenu, stringTable[84] );

			// These two items go back into the file menu, below the window submenu.
			windowItemD = addMenuItem(fileMenu, stringTable[52] );

			windowItemC = addMenuItem(fileMenu, stringTable[81] );
			fileMenu.addSeparator();
			fileMenu.add(toolsMenu);
			directoryItem = addMenuItem(toolsMenu, stringTable[51] );
			toolsItemR = addMenuItem(toolsMenu, stringTable[80] );
			toolsItemU = addMenuItem(toolsMenu, stringTable[59] );
			runCalculationItem = addMenuItem(toolsMenu, stringTable[72] );
			exportTablesItem = addMenuItem(toolsMenu, "");
			fileMenu.addSeparator();

			windowItemI = addMenuItem(fileMenu, stringTable[73] );
			fileMenu.addSeparator();		
			fileMenu.add(projectMenu);
			projectItemK = addMenuItem(projectMenu, stringTable[67] );
			projectItemL = addMenuItem(projectMenu, stringTable[79] );
			saveTablesItem = addMenuItem(projectMenu, stringTable[55] );
			projectItemP = addMenuItem(projectMenu, "");
			setupItem = addMenuItem(projectMenu, "");
			saveAsItem = addMenuItem(projectMenu, "");
			projectPathItem = addMenuItem(projectMenu, "");
   
			fileMenu.addSeparator();
			projectItemO = addMenuItem(fileMenu, stringTable[60] );
			projectItemU = addMenuItem(fileMenu, stringTable[76] );
		}

		catch(Exception e)
		{
			// addMenuItem and addCheckBoxItem catch their own failures and return null. This catch
			// therefore handles errors from the model, the bar or the parameter tree, or from a
			// later call on a null item such as setState. Building stops at the failing step, and
			// the fields after it stay null.
			ExceptionMonitor.add(e);
		}
	}

	/**
	 *
	 * Creates a check box menu item and adds an action adapter to it,
	 * associating it with <code>this</code> menu bar.
	 *
	 * @param menu JMenu component for which the new check box menu item will
	 * be created.
	 * @param title String to be displayed by the menu item.
	 * @return JCheckBoxMenuItem to receive actions, or null on failure.
	 */
	protected JCheckBoxMenuItem addCheckBoxItem(JMenu menu, String title)
	{
		JCheckBoxMenuItem mi = null;

		try
		{
			// The item is added to the menu before the listener is attached. If either step
			// throws, null is returned even though the item may already sit in the menu.
			mi = new JCheckBoxMenuItem(title);
			menu.add(mi);
			mi.addActionListener(this);
		}

		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			mi = null;
		}

		return mi;
	}

	/**
	 *
	 * Creates a JMenuItem and adds an ActionListener.
	 *
	 * @param menu JMenu to host the new component.
	 * @param title String containing the display name of the component.
	 * @return JMenuItem that was created, or null on failure.
	 */
	protected JMenuItem addMenuItem(JMenu menu, String title)
	{
		JMenuItem mi = null;

		try
		{
			// This has the same contract as addCheckBoxItem: callers get null on failure, and the
			// constructor stores that result without checking it.
			mi = new JMenuItem(title);

			menu.add(mi);
			mi.addActionListener(this);
		}

		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			mi = null;
		}

		return mi;
	}

	/**
	 *
	 * Opens the about dialog.
	 *
	 * @throws Exception to be handled externally.
	 */
	protected void showAboutDialog()
		throws Exception
	{
		try
		{
			// Every exception is logged here, so the throws clause on this method is never
			// exercised by this body.
			AboutDialog dialog =
				new AboutDialog(
					null, 
					stringTable[94], 
					RefractionModel.instance().parentComponent(),
					false);
		}

		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 *
	 * Asks the user for the units of measure and switches them if they differ
	 * from the current setting.
	 *
	 */
	protected void chooseUnitsDialog()
	{
		try
		{
			// The three labels become the dialog's buttons. showOptionDialog returns the chosen
			// index, or JOptionPane.CLOSED_OPTION (-1) if the window is closed.
			String sa[] = { 
				stringTable[86],
				stringTable[88],
				stringTable[89]
			};

			int i = JOptionPane.showOptionDialog(
				null,
				stringTable[90],
				stringTable[93],

				JOptionPane.YES_NO_CANCEL_OPTION,
				JOptionPane.QUESTION_MESSAGE,
				null,
				sa,
				sa[0]);

			RefractionModel c = RefractionModel.instance(); 

			// Index 0 selects feet. If the model already uses feet, the method returns before any
			// change or message.
			if(i == 0)
			{

				if(c.units_feet())
				{
					return;
				}

				c.setFeetUnits();

				JOptionPane.showMessageDialog(
					null,
					stringTable[92], 
					stringTable[91],
					JOptionPane.INFORMATION_MESSAGE);
			}	

			// Index 1 leaves feet. Index 2 or a closed dialog matches neither branch and leaves
			// the units unchanged.
			if(i == 1)
			{
				if(!c.units_feet())
				{
					return;
				}

				c.clearFeetUnits();

				JOptionPane.showMessageDialog(
					null,
					stringTable[92], 
					stringTable[87],
					JOptionPane.INFORMATION_MESSAGE);
			}
		}

		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) 
	{
		try
		{
			// Each branch compares the event source by identity with one stored item. Most
			// branches return once they are handled; the others fall through the remaining
			// identity checks.
			RefractionModel c = RefractionModel.instance();

			IComponentManager cm = SharedApplicationData
				.singleton()
				.getComponentManager();


			// Copies qualifying project subdirectories into a new, uniquely numbered folder under
			// a backup directory inside the project path.
			if (e.getSource() == copyProjectItem)
			{
				//Do copy.

				String
				prjDir = c.projectPath(),
				backupDir=null,
				bupDirBase=null,
				subDir=null,
				serAddress="";

				int
				i=1,
				j=0,
				k=0,
				l=0;

				long
				size=0;

				File
				fil=null;

				Iterator
				it=null;

				// Calendar.MONTH counts from zero, so 1 is added. Year, month and day are followed
				// by a counter that starts at 1.
				j = Calendar.getInstance().get(Calendar.YEAR);
				k=Calendar.getInstance().get(Calendar.MONTH)+1;
				l=Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

				bupDirBase=
					Tools_FileSystem
					.confirmSubDirectoryExists(
						c.projectPath(),
						stringTable[39]);

				// For months below 10, stringTable[14] is inserted between the year and the month.
				// The day is appended without padding, so month 11, day 5 and counter 1 give the
				// year followed by 1151.
				if(k<10)
				{
					subDir=j+stringTable[14]+k+""+l+""+i;
				}

				else
				{
					subDir=j+""+k+""+l+""+i;
				}


				// The counter rises until the joined path no longer exists, so a second backup on
				// the same day gets a new folder. If the folder ending in 1151 exists, the next
				// try ends in 1152.
				while(Tools_FileSystem.exists_path(bupDirBase+""+subDir))
				{
					i++;
					if(k<10)
					{
						subDir=j+stringTable[14]+k+""+l+""+i;
					}

					else
					{
						subDir=j+""+k+""+l+""+i;
					}
				}

				// The return value of this call, not the string tested in the loop above, is the
				// copy destination.
				backupDir=Tools_FileSystem.confirmSubDirectoryExists(bupDirBase, subDir);


				//Only subdirectories holding the marker file, where that file
				//is not oversized, are copied.

				it=Tools_FileSystem.subdirectories(prjDir,false).iterator();

				while(it.hasNext())
				{
					String s1 = (String)it.next();

					// Paths are joined by plain concatenation, so prjDir and each name from
					// subdirectories are used exactly as returned, with no separator added here.
					subDir = prjDir+""+s1;
					serAddress=subDir+""+stringTable[19];

					if(!Tools_FileSystem.exists_file(serAddress))
					{
						continue;
					}

					fil=new File(serAddress);
					size=fil.length();

					// The limit of 65,000,000 bytes applies to the marker file alone. A skipped
					// subdirectory is reported on standard output with its size and is not copied.
					if(size>65000000L)
					{
						System.out.println(stringTable[40]+size+stringTable[33]);
						continue;
					}

					Tools_FileSystem.copySubdirectory(prjDir, backupDir, s1);
				}
			}

			if(e.getSource() == intervalItem)
			{
				// The dialog opens prefilled with the stored value, or 300 when none is stored.
				// Cancelling leaves the parameter untouched.
				CalibrationDialog cDlg = new CalibrationDialog(
					null,
					stringTable[8],
					stringTable[17]);

				int i = SharedApplicationData
					.singleton()
					.getParameterTree()
					.int_get(stringTable[42], 300);

				cDlg.setField(0, Integer.toString(i));
				cDlg.showDialog(stringTable[46]);

				if(!cDlg.accepted)
				{
					return;
				}

				// Whatever getInt returns for field 0, given 300, 100 and 1000, is stored, and the
				// whole parameter tree is saved at once.
				int i1 = cDlg.getInt(0, 300, 100, 1000);

				SharedApplicationData
					.singleton()
					.getParameterTree()
					.int_put(stringTable[42], i1);

				SharedApplicationData.singleton().saveParameterTree();
			}

			if(e.getSource() == feetCheckItem)
			{
				// The state is converted to 1 or 0 and back to a boolean, so the stored value
				// equals the check box state. It is written to the same key the constructor reads
				// at startup.
				int i = feetCheckItem.getState()?1:0;

				SharedApplicationData
					.singleton()
					.getParameterTree()
					.bool_put(stringTable[47], i != 0);

				SharedApplicationData.singleton().saveParameterTree();

				return;
			}

			if(e.getSource() == windowItemF)
			{
				chooseUnitsDialog();
				return;
			}

			if(e.getSource() == windowItemG)
			{
				new SetupDialog();

				c.refresh();
				return;
			}

			if(e.getSource() == projectItemO)
			{
				new ToolDialogA();
				return;
			}

			if(e.getSource() == projectItemL)
			{
				new ToolDialogB();
				return;
			}

			if(e.getSource() == directoryItem)
			{
				ShotRecordExporter sRecConv = new ShotRecordExporter();	

				// The chosen directory must exist; otherwise nothing is exported and the remaining
				// checks are skipped.
				String dirName = Tools_Chooser.getDirectory(
					stringTable[21]);

				if(!Tools_FileSystem.exists_path(dirName))
				{
					return;
				}

				sRecConv.exportShotRecTrace(dirName, c.projectName(), ProjectSession.get().getDataManager(), null);
			}

			if(e.getSource() == toolsItemR)
			{
				ShotRecordExporter sRecConv = new ShotRecordExporter();
				// Unlike directoryItem, this sets the exporter's output directory and hands the
				// exporter to the project session instead of calling it directly.
				sRecConv.outputDirectory =  Tools_Chooser.getDirectory(
					stringTable[21]);

				if(!Tools_FileSystem.exists_path(sRecConv.outputDirectory))
				{
					return;
				}

				ProjectSession.get().execute(sRecConv);
			}

			if(e.getSource() == exportTablesItem)
			{
				// Both tables are written in binary into one subdirectory of the project path.
				// That subdirectory is named by stringTable[38], the same entry used as the tools
				// menu title.
				Table_Abstract 
				shotTab = c.shotTable(),
				recTab = c.receiverTable();

				String
				sNm=Tools_FileSystem
				.confirmSubDirectoryExists(
					c.projectPath(),
					stringTable[38]),
				shotFileSer=sNm+""+stringTable[45],
				recFileSer=sNm+""+stringTable[44];

				shotTab.saveBinary(shotFileSer);
				recTab.saveBinary(recFileSer);
			}	

			if(e.getSource() == saveTablesItem)
			{
				// Copies the subdirectory named by stringTable[24] from the project path into the
				// shared home directory.
				String
				projHmeDr=SharedApplicationData.singleton().homeDirectory(),
				srcNd=stringTable[24];

				Tools_FileSystem.copySubdirectory(
					c.projectPath(),
					projHmeDr,
					srcNd);	
				return;
			}	

			if(e.getSource() == windowItemI)
			{
				GridLoader.load();
				return;
			}


			if(e.getSource() == projectItemP)
			{
				ShotDataLoader.loadAll();
				return;
			}



			if(e.getSource() == projectItemK)
			{

				new ToolPanelB();
				return;
			}

			if(e.getSource() == windowItemE)
			{
				new ModalPanelDialog(true, false);
				return;
			}

			if(e.getSource() == viewItemP)
			{
				// Panels are opened by class name through the shared component manager. The titles
				// and the final flag come from this call site and vary between branches.
				cm.showComponent(
					ComparisonPanel.class.getName(),
					stringTable[16],
					stringTable[16],
					false);

				return;
			}



			if(e.getSource() == viewItemL)
			{
				cm.showComponent(
					ViewPanelA.class.getName(),
					stringTable[20],
					stringTable[20],
					false);

				return;
			}




			if(e.getSource() == viewItemO)
			{
				cm.showComponent(
					ViewPanelB.class.getName(),
					stringTable[31],
					stringTable[31],
					false);

				return;
			}



			if(e.getSource() == viewItemM)
			{
				cm.showComponent(
					ViewPanelC.class.getName(),
					stringTable[13],
					stringTable[13],
					false);

				return;
			}

			if(e.getSource() == windowItemH)
			{
				// Only an accepted dialog leads on. The database is then closed before all
				// components are closed.
				ConfirmCloseDialog closeDlg = new ConfirmCloseDialog(null);

				if(closeDlg.accepted)
				{
					c.closeDatabase();

					cm.closeAllComponents();
				}
			}	



			if(e.getSource() == closeWindowsItem)
			{
				CsvExportTask ctask = new CsvExportTask();
				ProjectSession.get().execute(ctask);
				return;
			}

			if(e.getSource() == projectItemN)
			{
				new ToolPanelA();
				return;
			}

			if(e.getSource() == setupItem)
			{
				new RefractionSetupDialog();
				return;
			}

			if(e.getSource() == saveAsItem)
			{
				new SaveAsDialog();
				return;
			}

			if(e.getSource() == projectPathItem)
			{
				new ProjectPathDialog();
				return;
			}

			if(e.getSource() == projectItemM)
			{

				new ToolDialogC();
				return;
			}	

			if(e.getSource() == backupProjectItem)
			{
				// Closes the model's database directly, without the confirmation that windowItemH
				// asks for and without closing open components.
				c.closeDatabase();
				return;
			}

			if(e.getSource() == windowItemR)
			{

				cm.showComponent(
					ViewPanelD.class.getName(),
					stringTable[43],
					stringTable[43],
					true);

				return;
			}

			if(e.getSource() == recentItemD)
			{

				cm.showComponent(
					ViewPanelE.class.getName(),
					stringTable[26],
					stringTable[26],
					true);

				return;
			}

			if(e.getSource() == recentItemE)
			{

				cm.showComponent(
					ViewPanelF.class.getName(),
					stringTable[11],
					stringTable[11],
					true);

				return;
			}

			if(e.getSource() == windowItemC)
			{

				cm.showComponent(
					ViewPanelG.class.getName(),
					stringTable[41],
					stringTable[41],
					true);

				return;
			}

			if(e.getSource() == viewItemN)
			{
				cm.showComponent(
					ViewPanelH.class.getName(),
					stringTable[29],
					stringTable[29],
					false);

				return;
			}

			if(e.getSource() == windowItemD)
			{
				// TextInputDialog returns its result through the shared SharedString field rather
				// than a return value, so the field is read right after the dialog is constructed.
				// A null value means there is no name to act on.
				new TextInputDialog(
					null,
					stringTable[32],
					c.parentComponent());

				String name = SharedApplicationData.singleton().SharedString;

				if(name == null)
				{
					return;
				}

				// Names are matched ignoring case. Any of these three opens the same GeometryEntry
				// panel with the same two titles as recentItemH.
				if(
					name.equalsIgnoreCase(stringTable[15])
					||
					name.equalsIgnoreCase(stringTable[35])
					||
					name.equalsIgnoreCase(stringTable[30])
					)
				{
					cm.showComponent(
						GeometryEntry.class.getName(),
						stringTable[15],
						stringTable[28],
						true);

					return;
				} 

				// Any of these three names opens the GeometryModule panel exactly as recentItemG
				// does.
				if(
					name.equalsIgnoreCase(stringTable[10])
					||
					name.equalsIgnoreCase(stringTable[9])
					||
					name.equalsIgnoreCase(stringTable[34])
					)
				{
					cm.showComponent(
						GeometryModule.class.getName(),
						stringTable[10],
						stringTable[23],
						true);

					return;
				} 

				// Any other name opens a new ConflictTabbedPane in import mode, with the name used
				// as both labels.
				cm.showComponent(
					new ConflictTabbedPane(
					ProjectSession.get().getDataManager(),
					name,
					ImportMode.Import),
					name,
					name);
			}

			if(e.getSource() == recentItemF)
			{
				cm.showComponent(
					ViewPanelL.class.getName(),
					stringTable[12],
					stringTable[22],
					true);

				return;
			}

			if(e.getSource() == recentItemH)
			{
				cm.showComponent(
					GeometryEntry.class.getName(),
					stringTable[15],
					stringTable[28],
					true);

				return;
			}

			if(e.getSource() == recentItemG)
			{
				cm.showComponent(
					GeometryModule.class.getName(),
					stringTable[10],
					stringTable[23],
					true);

				return;
			}


			if(e.getSource() == windowItemA)
			{
				showAboutDialog();
				return;
			}

			if(e.getSource() == windowItemB)
			{
				cm.showComponent(
					ViewPanelI.class.getName(),
					stringTable[48],
					stringTable[27],
					true);
				return;
			}

			if(e.getSource() == windowItemY)
			{
				cm.showComponent(
					ViewPanelJ.class.getName(),
					stringTable[25],
					stringTable[37],
					false);

				return;
			}

			if(e.getSource() == viewItemI)
			{

				cm.showComponent(
					ViewPanelK.class.getName(),
					stringTable[18],
					stringTable[36],
					true);

				return;
			}



			// toolsItemU, closeAllItem and runCalculationItem start runCalculationB,
			// runCalculationC and runCalculationA respectively.
			if(e.getSource() == toolsItemU)
			{
				runCalculationB();
				return;
			}


			if(e.getSource() == closeAllItem)
			{
				runCalculationC();
				return;
			}

			if(e.getSource() == runCalculationItem)
			{
				runCalculationA();
				return;
			}

			if(e.getSource() == windowItemS)
			{
				return;
			}


			if(e.getSource() == projectItemU)
			{
				ProjectSession.get().transferProject();
				return;
			}

		}



		catch(Exception exc)
		{
			// Exceptions from any branch, including those from dialogs, exporters and file copies,
			// are logged here and not rethrown to the Swing event dispatcher.
			ExceptionMonitor.add(exc);
		}
	}

	/**
	 * Reads two string parameters and a port from the model, using empty strings and -1 as
	 * defaults. It then loads the native library and runs ConnectionCheck against the project
	 * session's first source.
	 */
	void runCalculationA()
	{
		try
		{
			String
			pNm="",
			pNm2="",
			serverStr="";

			int
			port=-1;

			RefractionModel c = RefractionModel.instance();

			SourceSelector sourceSelector = ProjectSession.get();

			if(c.parameters().string_exists(stringTable[5]))
			{
				pNm = c.parameters().string_get(stringTable[5]);
			}

			if(c.parameters().string_exists(stringTable[0]))
			{
				pNm2 = c.parameters().string_get(stringTable[0]);
			}

			if(c.parameters().string_exists(stringTable[3]))
			{
				// The presence of the port is tested with string_exists, but its value is read
				// with int_get from the same key.
				port = c.parameters().int_get(stringTable[3]);
			}

			if(!com.BrasaLin.Echos.EchosLoader.loadLibrary())
			{
				Exception e = com.BrasaLin.Echos.EchosLoader.getLoadException();

				boolean loaded = com.BrasaLin.Echos.EchosLoader.isLoaded();

				boolean initialized = com.BrasaLin.Echos.EchosLoader.isInitialized();

				// The message starts as stringTable[4], is replaced when the library is not
				// loaded, and is replaced again when it is not initialized. A library that is
				// neither loaded nor initialized therefore shows stringTable[1]. The exception
				// text, or an empty string, becomes the dialog title.
				String msg1 = stringTable[4];

				if(!loaded)msg1 = stringTable[7];

				if(!initialized)msg1 = stringTable[1];

				String msg2 = "";
				if(e != null)msg2 = e.getMessage();

				JOptionPane.showMessageDialog(null, msg1, msg2, JOptionPane.ERROR_MESSAGE);

				return;
			}

			// The first source is read only after the library has loaded, and the check's run
			// method is called directly on this thread.
			serverStr = sourceSelector.sourceAt(0);

			new ConnectionCheck(
				stringTable[6],
				serverStr,
				pNm,
				pNm2,
				port,
				sourceSelector).run();
		}

		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Follows the same steps as runCalculationA, with ConnectionCheckRetry in place of
	 * ConnectionCheck.
	 */
	void runCalculationB()
	{
		try
		{
			String
			pNm = "",
			pNm2 = "",
			serverStr = "";

			int
			port = -1;

			RefractionModel c = RefractionModel.instance();

			SourceSelector sourceSelector = ProjectSession.get();

			if(c.parameters().string_exists(stringTable[5]))
			{
				pNm = c.parameters().string_get(stringTable[5]);
			}

			if(c.parameters().string_exists(stringTable[0]))
			{
				pNm2 = c.parameters().string_get(stringTable[0]);
			}

			if(c.parameters().string_exists(stringTable[3]))
			{
				port = c.parameters().int_get(stringTable[3]);
			}

			if(!com.BrasaLin.Echos.EchosLoader.loadLibrary())
			{
				Exception e = com.BrasaLin.Echos.EchosLoader.getLoadException();

				boolean loaded = com.BrasaLin.Echos.EchosLoader.isLoaded();

				boolean initialized = com.BrasaLin.Echos.EchosLoader.isInitialized();

				String msg1 = stringTable[4];

				if(!loaded)msg1 = stringTable[7];

				if(!initialized)msg1 = stringTable[1];

				String msg2 = "";
				if(e != null)msg2 = e.getMessage();

				JOptionPane.showMessageDialog(null, msg1, msg2, JOptionPane.ERROR_MESSAGE);

				return;
			}

			serverStr = sourceSelector.sourceAt(0);

			new ConnectionCheckRetry(
				stringTable[6],
				serverStr,
				pNm,
				pNm2,
				port,
				sourceSelector).run();
		}

		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Differs in order from the other two: the first source is read and the environment warning is
	 * shown before the library is loaded. The check is then started with execute rather than run.
	 */
	void runCalculationC()
	{
		try
		{
			String
			pNm = "",
			pNm2 = "",
			serverStr = "";

			int
			port = -1;

			RefractionModel c = RefractionModel.instance();

			if(c.parameters().string_exists(stringTable[5]))
			{
				pNm = c.parameters().string_get(stringTable[5]);
			}

			if(c.parameters().string_exists(stringTable[0]))
			{
				pNm2 = c.parameters().string_get(stringTable[0]);
			}

			if(c.parameters().string_exists(stringTable[3]))
			{
				port = c.parameters().int_get(stringTable[3]);
			}


			SourceSelector sourceSelector = ProjectSession.get();

			serverStr = sourceSelector.sourceAt(0);

			// A false result from the warning ends the method here, so neither the library load
			// nor the check takes place.
			if(!EnvironmentWarning.showWarning(
				stringTable[2]))return;

			if(!com.BrasaLin.Echos.EchosLoader.loadLibrary())
			{
				Exception e = com.BrasaLin.Echos.EchosLoader.getLoadException();

				boolean loaded = com.BrasaLin.Echos.EchosLoader.isLoaded();

				boolean initialized = com.BrasaLin.Echos.EchosLoader.isInitialized();

				String msg1 = stringTable[4];

				if(!loaded)msg1 = stringTable[7];

				if(!initialized)msg1 = stringTable[1];

				String msg2 = "";
				if(e != null)msg2 = e.getMessage();

				JOptionPane.showMessageDialog(
					null, 
					msg1, msg2,
					JOptionPane.ERROR_MESSAGE);

				return;
			}

			new ConnectionCheckOnce(
				stringTable[6],
				serverStr,
				pNm,
				pNm2,
				port,
				sourceSelector).execute();
		}

		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
