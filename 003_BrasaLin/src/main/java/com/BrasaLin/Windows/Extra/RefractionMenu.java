/*
 * Adds a menu to a given menu bar and, when its single item is chosen, runs a grid-based
 * correction over two tables. First a reusable input dialog supplies a bin width. Then both tables
 * are queried from the refraction context's database, and a survey grid is oriented by an inline
 * angle computed from that context's shot and receiver tables. Each row's value is added at its
 * position, and the grid is gap-filled and smoothed. Finally each row's value is reduced by the
 * grid value at its position. The static mode, set while the class loads, controls how many rows
 * the sampling and correction loops handle.
 */
package com.BrasaLin.Windows.Extra;

import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Math.SurveyGrid;
import com.BrasaLin.Refraction.ConfigUtil;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.InputDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

public class RefractionMenu implements ActionListener
{
	/**
	 * Static and shared by every instance; applyCorrection reads it directly and addSamples reads
	 * it through getOffset.
	 */
	private static int mode;

	private static final String[] STRINGS;

	// Decodes the class's string table, which is stored in two parts
	static
	{
		String[] strings = new String[16];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '\t';
		setMode(15);
		int pos = -1;
		int key = 28;
		boolean lastPart = false;

		while(true)
		{
			pos++;
			// pos++ steps past the length character, so each chunk begins just after its length.
			char[] chars = encoded.substring(pos, pos + chunkLength).toCharArray();

			for(int i = 0; i < chars.length; i++)
			{
				int mask;
				switch(i % 7)
				{
					case 0:
						mask = 90;
						break;
					case 1:
						mask = 17;
						break;
					case 2:
						mask = 5;
						break;
					case 3:
						mask = 57;
						break;
					case 4:
						mask = 52;
						break;
					case 5:
						mask = 109;
						break;
					default:
						mask = 52;
						break;
				}
				// Each character is XORed with key ^ mask, where the mask cycles by index mod 7;
				// the first part uses key 28 and the second key 17.
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}

			strings[count++] = new String(chars).intern();

			// The character right after a chunk gives the next chunk's length; when the part runs
			// out, the loop either switches to the second part or stops.
			if((pos += chunkLength) < encodedLength)
			{
				chunkLength = encoded.charAt(pos);
				continue;
			}

			if(lastPart)
			{
				break;
			}

			encoded = "";
			encodedLength = ""
					.length();
			chunkLength = '\b';
			pos = -1;
			key = 17;
			lastPart = true;
		}

		STRINGS = strings;
	}

	protected JMenu menu;
	protected JMenuItem menuItem;
	protected InputDialog dialog;

	public RefractionMenu(JMenuBar menuBar)
	{
		super();

		menu = new JMenu(STRINGS[8]);

		try
		{
			// Runs before the menu is attached, so if the context cannot be obtained the menu is
			// never added, menuItem stays null and the error is recorded.
			RefractionContext.getInstance();

			menuBar.add(menu);

			menuItem = addItem(menu,STRINGS[15]);
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	protected JMenuItem addItem(JMenu m, String action)
	{
		try {
			JMenuItem mi = new JMenuItem(action);
			m.add(mi);
			// Registers this object so that actionPerformed receives the item's events; on failure
			// the method returns null.
			mi.addActionListener(this);
			return mi;
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
			return null;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			SharedApplicationData app = SharedApplicationData.singleton();
			app.getComponentManager();

			// Events from any source other than the stored item are ignored.
			if(e.getSource() != this.menuItem)
			{
				return;
			}

			computeRefraction();
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	public Table_Abstract queryTable(DatabaseConnection db, String table, String TABLE, final double height)
	{
		Table_Abstract T = null;

		try
		{
			String od = STRINGS[4];
			String TABLE_od = table + od;
			String HEIGHT = Double.toString(height);

			// The format fills five placeholders in this order: TABLE, table plus suffix, table,
			// TABLE and height, with height written by Double.toString (-1000.0 becomes
			// "-1000.0"). Rows are capped at Pecos.MaxQueryRowCount, and on failure the method
			// returns null.
			String SQL = String.format(STRINGS[11], TABLE, TABLE_od, table, TABLE, HEIGHT);

			T = db.query(table, SQL, Pecos.MaxQueryRowCount);
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}

		return T;
	}

	protected void computeRefraction()
	{
		try
		{
			try {
				// The dialog is built on first use and reused on later runs.
				dialog = (dialog == null) ?
								new InputDialog(
									null, STRINGS[1],
									STRINGS[9], STRINGS[13],
									STRINGS[7]
								) :
								dialog;
			}
			catch (Exception e)
			{
				throw e;
			}

			dialog.showDialog();

			if(dialog.accepted != true)
			{
				return;
			}

			double bin_width = dialog.getValue(1, 500.0, 100.0, 10000.0);

			dialog.getValue(0, 5000.0, 600.0, 10000.0);

			double HEIGHT = -1000.0;

			DatabaseConnection db = RefractionContext.getInstance().getDatabase();

			Table_Abstract SH = queryTable(db, STRINGS[6], STRINGS[0], HEIGHT);
			Table_Abstract RE = queryTable(db, STRINGS[2], STRINGS[5], HEIGHT);

			Grid3D_Conversion GD = new Grid3D_Conversion();

			// Bins are square; for example, 500.0 gives 500 by 500.
			GD.setBinSize(bin_width, bin_width);

			RefractionContext RC = RefractionContext.getInstance();

			double inline_angle = ConfigUtil.computeInlineAngle(RC.shotTable(), RC.receiverTable());

			GD.setInlineAngle(inline_angle);

			// Receives twice the bin width, so 500.0 passes 1000.0.
			ConfigUtil.modifyGrid(GD, 2.0 * bin_width);

			SurveyGrid grid = new SurveyGrid(GD);

			grid.reset(0);

			// One column name serves both as the sampled value and as the value that is
			// overwritten.
			String src = STRINGS[5];

			addSamples(SH,grid,src);
			addSamples(RE, grid, src);

			boolean sign = false;
			int flags = 1;

			// Gaps are filled and the grid smoothed before any correction, so valueAt reads the
			// smoothed surface built from both tables.
			grid.fillGaps(flags, sign);

			flags = 1;

			grid.smooth(flags);

			applyCorrection(SH,grid,src);
			applyCorrection(RE, grid, src);
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	protected void applyCorrection(Table_Abstract T, SurveyGrid grid, String header)
	{
		int mode = getMode();

		try
		{
			String s = STRINGS[10];
			int x = T.column_indexOfColumn(s);

			s = STRINGS[14];
			int z = T.column_indexOfColumn(s);
			// Positions come from columns STRINGS[10] and STRINGS[14], while addSamples uses
			// STRINGS[3] and STRINGS[12].
			int Z = T.column_indexOfColumn(header);

			for(int i = 0; i < T.row_count(); i++)
			{
				double X = T.getDouble(i, x);
				double Y = T.getDouble(i, z);
				double time = T.getDouble(i,Z);

				double n = grid.valueAt(X,Y); // n is the residual

				// A time of 120.0 with a grid value of 15.0 stores 105.0 back into the same
				// column, replacing the original.
				n = time - n;

				try
				{
					T.putDouble(i,Z,n);
				}
				catch(Exception e)
				{
					throw e;
				}

				// in mode 0 only the first row is corrected
				if(mode == 0)
				{
					return;
				}
			}
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	protected void addSamples(Table_Abstract table, SurveyGrid grid, String header)
	{
		int offset = getOffset();

		int flags = 1;

		try
		{
			String line = STRINGS[3];
			int x = table.column_indexOfColumn(line);

			line = STRINGS[12];
			int z = table.column_indexOfColumn(line);
			int Z = table.column_indexOfColumn(header);

			for(int i = 0; i < table.row_count(); i++)
			{
				double x1 = table.getDouble(i,x);
				double y1 = table.getDouble(i, z);
				double value = table.getDouble(i, Z);

				// The value is narrowed to float because that is the type the grid sample takes.
				float ff = (float) value;

				try
				{
					grid.addSample(x1, y1, ff, flags);
				}
				catch(Exception err)
				{
					throw err;
				}

				// with a non-zero offset only the first row is added
				if(offset != 0)
				{
					return;
				}
			}
		}
		catch(Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	public static void setMode(int mode)
	{
		RefractionMenu.mode = mode;
	}

	public static int getMode()
	{
		return RefractionMenu.mode;
	}

	public static int getOffset()
	{
		// Returns 35 in mode 0 and 0 in every other mode.
		return (getMode() == 0) ? 35 : 0;
	}
}
