/*
 * Builds one application menu on a given menu bar and reacts to its items. Every item is made by
 * createItem, which registers this object as the listener, so actionPerformed receives all clicks
 * and matches the source by identity. Most items open a window through the shared component
 * manager. Others export shot ensembles to a file, run a sort action, open a trace-line dialog, or
 * choose a volume folder. Shot and trace data come from the RefractionModel singleton, and menu
 * labels come from a string table decoded when the class loads.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Windows.Shared.IComponentManager;
import com.BrasaLin.Action.Sort.ExternalTraceSort;
import com.BrasaLin.Action.Sort.SortAction;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Seismic.XtGeo.XtGeoFileWriter;
import com.BrasaLin.Volume.VolumeData;
import com.BrasaLin.Volume.VolumeProject;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleViewer;
import com.BrasaLin.Windows.LWRS.LwrsContext;
import com.BrasaLin.Windows.Synthetic.SyntheticWindow;
import com.BrasaLin.Windows.Volume.VolumeViewer;
import com.BrasaLin.Windows.Volume.Stack.VolumeStackView;
import com.BrasaLin.Windows.Volume.Stack.Attributes.AttributesPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

public class ApplicationMenu implements ActionListener
	{
	protected JMenu menu;
	protected JMenuItem propertiesItem;
	protected JMenuItem settingsItem;
	protected JMenuItem aboutItem;
	protected JMenuItem syntheticItem;
	protected JMenuItem lwrsItem;
	protected JMenuItem volumeItem;
	protected JMenuItem ensembleItem;
	protected JMenuItem exportItem;
	protected JMenuItem refreshItem;
	protected JMenuItem traceRunItem;
	protected JMenuItem sortItem;
	protected JMenuItem traceSortItem;
	protected JMenuItem volumeViewItem;
	protected JMenuItem attributesItem;

	private static final String[] strings;

	// the string table is stored encoded and decoded once when the class loads
	static
		{
		// Slots are pre-filled with "" so none is null, even if the loop stores fewer strings than
		// there are slots.
		String[] decoded = new String[21];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		int chunkLength = 6;
		int position = -1;
		int key = 4;
		boolean secondPart = false;
		while (true)
			{
			position++;
			// A chunk is cut out only when it fits completely; otherwise an empty string is
			// decoded.
			decoded[count++] = decode((position + chunkLength <= encoded.length() ? encoded.substring(position, position + chunkLength) : ""), key);
			position += chunkLength;
			if (position < encodedLength)
				{
				// After each chunk, the next character gives the length of the following chunk.
				chunkLength = encoded.charAt(position);
				continue;
				}
			if (secondPart) break;
			encoded = "";
			encodedLength = "".length();
			// The second pass restarts at the beginning with a different starting length and key,
			// and the flag ends the loop after it.
			chunkLength = 25;
			position = -1;
			key = 99;
			secondPart = true;
			}
		strings = decoded;
		}

	private static String decode(String chunk, int key)
		{
		char[] chars = chunk.toCharArray();
		for (int index=0; index<chars.length; index++)
			{
			int mask;
			switch (index % 7)
				{
				case 0: mask = 27; break;
				case 1: mask = 34; break;
				case 2: mask = 107; break;
				case 3: mask = 26; break;
				case 4: mask = 47; break;
				case 5: mask = 57; break;
				default: mask = 113; break;
				}
			// The mask repeats every seven characters and is combined with the key before the XOR,
			// so decoding a string twice with the same key gives it back unchanged.
			chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
		return new String(chars).intern();
		}

	public ApplicationMenu(JMenuBar menubar)
		{
		menu = new JMenu(strings[2]);

		try	{
			menubar.add(menu);
			propertiesItem = createItem(menu, strings[4]);
			settingsItem = createItem(menu, strings[19]);
			menu.addSeparator();
			ensembleItem = createItem(menu, strings[16]);
			lwrsItem = createItem(menu, strings[17]);
			volumeItem = createItem(menu, strings[18]);
			syntheticItem = createItem(menu, strings[10]);
			// Five items are built with empty labels; they are still registered and handled in
			// actionPerformed.
			exportItem = createItem(menu, "");
			refreshItem = createItem(menu, "");
			traceRunItem = createItem(menu, "");
			sortItem = createItem(menu, "");
			traceSortItem = createItem(menu, "");
			// This item and the next share their label with volumeItem, so only their position in
			// the menu tells them apart.
			volumeViewItem = createItem(menu, strings[18]);
			attributesItem = createItem(menu, strings[18]);
			}
		catch (Exception e) {ExceptionMonitor.add(e);}
		}

	protected JMenuItem createItem(JMenu menu, String title)
		{
		try	{
			// On failure the error is reported and null is returned, so the field for that item
			// stays null.
			JMenuItem item = new JMenuItem(title);
			menu.add(item);
			item.addActionListener(this);
			return item;
			}
		catch (Exception e) {ExceptionMonitor.add(e);}
		return null;
		}

	protected void fail() throws Exception
		{
		// The exception is caught and reported inside this method, so callers never see it,
		// despite the throws clause.
		try	{throw new Exception(strings[20]);}
		catch (Exception e) {ExceptionMonitor.add(e);}
		}

	protected void exportShots()
		{
		// The flag is read once, before the export starts, and is checked after each written
		// ensemble.
		boolean isSubsetExperiment = OptionFlags.isSubsetEnabled();

		try	{
			String fileName = Tools_Chooser.getFileName();

			Table_Abstract table = RefractionModel.getInstance().shotTable();
			int shotColumn = table.column_indexOfColumn(strings[8]);
			// The first row's shot is loaded only to learn the sample count from its first trace,
			// which sizes the writer.
			int shotNumber = table.getInt(0, shotColumn);
			Ensemble ensemble = new Ensemble();
			RefractionModel.getInstance().ensemble_Shot(ensemble, shotNumber, true);
			EnsembleTrace trace = ensemble.trace(0);
			int sampleCount = trace.data().length();
			// The export is capped at 100 shots: a table of 250 rows writes 100 ensembles, and one
			// of 40 rows writes 40.
			int traceCount = Math.min(100, table.row_count());
			XtGeoFileWriter xtgeo = new XtGeoFileWriter(fileName, sampleCount);
			xtgeo.configureTraceHeaders(strings[15], strings[0], traceCount);
			for (int row=0; row<traceCount; row++)
				{
				shotNumber = table.getInt(row, shotColumn);
				try	{
					// The same Ensemble object is refilled for each shot rather than a new one
					// being created.
					RefractionModel.getInstance().ensemble_Shot(ensemble, shotNumber, true);
					xtgeo.writeEnsemble(ensemble, shotNumber, -9999, -9999);
					// The progress line shows the row index against the full row count, not
					// against the capped count.
					System.out.println(String.format(strings[7], row, table.row_count()));
					// When the subset flag is set, the method returns after the first ensemble,
					// before writeHeader is reached.
					if (isSubsetExperiment) return;
					}
				catch (Exception e) {throw passThrough(e);}
				}
			// The header is written last, after all ensembles.
			xtgeo.writeHeader();
			}
		catch (Exception e) {ExceptionMonitor.add(e);}
		}

	protected void reload()
		{
		}

	// a line through the first and the last shot, binned on the project's grid spacing
	protected void runTraceLine()
		{
		Table_Abstract shots = RefractionModel.getInstance().shotTable();
		// The line runs from the first row to the last, so with one row both ends are the same
		// point.
		int x = shots.column_indexOfColumn(Tools_Ensemble.XColumn), y = shots.column_indexOfColumn(Tools_Ensemble.YColumn), last = shots.row_count() - 1;
		new TraceRunDialog(shots.getDouble(0, x), shots.getDouble(0, y), shots.getDouble(last, x), shots.getDouble(last, y), false, RefractionModel.getInstance().gridSpacing, 1);
		}

	// the traces sorted on one or two trace-table columns that the user chooses
	protected void sortTraces() throws Exception
		{
		Object[] columns = RefractionModel.getInstance().traceTable().columns().toArray();
		// Cancelling the first choice ends the sort; a cancelled second choice is passed on as
		// null.
		Object first = JOptionPane.showInputDialog(null, "", "", JOptionPane.PLAIN_MESSAGE, null, columns, null);
		if (first == null) return;
		Object second = JOptionPane.showInputDialog(null, "", "", JOptionPane.PLAIN_MESSAGE, null, columns, null);
		RefractionModel.getInstance().execute(new ExternalTraceSort((String)first, (String)second));
		}

	// the volume project of the open project
	protected void openVolumeProject() throws Exception
		{
		// The project is set up only while it has no data directory, so repeated calls leave an
		// opened project unchanged.
		if (VolumeProject.getInstance().getDataDirectory() == null)
			VolumeProject.getInstance().initializeFromName(RefractionModel.getInstance().projectName());
		}

	// a volume of the volume project, chosen by its folder
	protected VolumeData chooseVolume() throws Exception
		{
		openVolumeProject();
		String folder = Tools_Chooser.getDirectory("");
		// Only the folder's final name is used, so "/data/vol/seismicA" gives "seismicA";
		// cancelling returns null.
		return folder == null ? null : new VolumeData(new File(folder).getName());
		}

	@Override
	public void actionPerformed(ActionEvent event)
		{
		try	{
			// The component manager is looked up again on each event rather than stored.
			IComponentManager componentManager = SharedApplicationData.singleton().getComponentManager();

			if (refreshItem == event.getSource())
				{
				reload();
				}
			else if (exportItem == event.getSource())
				{
				exportShots();
				}
			else if (event.getSource() == volumeItem)
				{
				// The volume project is opened before the viewer is shown.
				openVolumeProject();
				componentManager.showComponent(VolumeViewer.class.getName(), strings[18], strings[6], true);
				}
			else if (event.getSource() == lwrsItem)
				{
				componentManager.showComponent(LwrsContext.class.getName(), strings[17], strings[14], true);
				}
			else if (event.getSource() == ensembleItem)
				{
				componentManager.showComponent(EnsembleViewer.class.getName(), strings[9], strings[3], true);
				}
			else if (event.getSource() == settingsItem)
				{
				componentManager.showComponent(ConfigWindow.class.getName(), strings[11], strings[12], true);
				}
			else if (event.getSource() == propertiesItem)
				{
				componentManager.showComponent(StackPanel.class.getName(), strings[1], strings[5], true);
				}
			else if (event.getSource() == syntheticItem)
				{
				componentManager.showComponent(SyntheticWindow.class.getName(), strings[10], strings[13], true);
				}
			else if (event.getSource() == traceRunItem)
				{
				runTraceLine();
				}
			else if (event.getSource() == sortItem)
				{
				RefractionModel.getInstance().execute(new SortAction());
				}
			else if (event.getSource() == traceSortItem)
				{
				sortTraces();
				}
			else if (event.getSource() == volumeViewItem)
				{
				VolumeData volume = chooseVolume();
				// Unlike the other branches, this one hands the manager a new view instance rather
				// than a class name, and shows nothing when no folder was chosen.
				if (volume != null) componentManager.showComponent(new VolumeStackView(volume), strings[18], strings[6]);
				}
			else if (event.getSource() == attributesItem)
				{
				VolumeData volume = chooseVolume();
				if (volume != null) componentManager.showComponent(new AttributesPane(volume), strings[18], strings[6]);
				}
			}
		catch (Exception e) {ExceptionMonitor.add(e);}
		}

	//******************************************************************
	private static final Exception passThrough(Exception e) {return e;}
	//******************************************************************

	}
