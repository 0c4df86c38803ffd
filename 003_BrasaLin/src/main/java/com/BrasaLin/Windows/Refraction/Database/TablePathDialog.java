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

public class TablePathDialog extends JDialog implements ActionListener, GenericObjectListener.Listener
{
	protected RefractionModel session;
	protected JTable table = new JTable();
	protected JButton applyAllButton, applySelectedButton, closeButton, saveButton;
	protected Table_Abstract data;
	
	public TablePathDialog()
	{
		super();
		try
		{
			session = RefractionModel.getInstance();
			data = Table_Memory.readTable(session.projectPath(), strings[9]);
			
			getContentPane().setLayout(new BorderLayout());

			LinearLayoutWidget panel = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 3, null);
			LinearLayoutWidget panel2 = panel.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null,  0);
			applyAllButton = panel2.createButton(strings[18], this,  0);
			applySelectedButton = panel2.createButton(strings[5], this,  0);
			panel2.addStretch(10);
			panel.addComponent(new JScrollPane(table), 10);
			table.setGridColor(Color.LIGHT_GRAY);
			table.setShowGrid(true);
			
			LinearLayoutWidget panel3 = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal, 3, null);
			panel3.addStretch(10);
			saveButton = panel3.createButton(strings[19], this,  0);
			closeButton = panel3.createButton(strings[13], this,  0);
			panel3.addStretch(10);

			getContentPane().add(panel, strings[21]);
			getContentPane().add(panel3, strings[20]);

			setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

			if (data == null)
			{
				dispose();
				return;
			}
			
			resolvePaths();
			
			setSize(750, 450);
			setTitle(strings[17]);
			setLocationRelativeTo(null);
			setVisible(true);

			requestFocus();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void resolvePaths()
	{
		try
		{
			data.column_indexOfColumn(strings[10]);
			int index2 = data.column_indexOfColumn(strings[1]);
			int index3 = data.column_indexOfColumn(strings[16]);
			int index4 = data.column_exists(strings[3]) ? data.column_indexOfColumn(strings[3]) : data.column_append(strings[3], DataType.Text);
			
			for (int i = 0; i < data.row_count(); i++)
			{
				String path = data.getString(i, index2);
				String path2 = data.getString(i, index3);
				String pathCrossfile = path;
				if (path.endsWith(strings[0]))
				{
					pathCrossfile = path.substring(0, path.length() - strings[14].length());
				}
				String path3 = path2 + pathCrossfile;
				
				if (Tools_FileSystem.exists_file(path3))
				{
					data.putString(i, index4, strings[4]);
				}
				else if (Tools_FileSystem.exists_file(path3 + strings[8]))
				{
					data.putString(i, index4, strings[11]);
				}
				else
				{
					data.putString(i, index4, strings[7]);
				}
			}
			
			table.setModel(new TableModelAdapter(data));
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object object, Object source)
	{
		
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			if (e.getSource() == applySelectedButton)
			{
				int[] rows = table.getSelectedRows();
				if (rows == null)
					return;
				if (rows.length < 1)
					return;
				
				String path = Tools_Chooser.getDirectory(strings[2]);
				if (path == null)
					return;
				int index2 = data.column_indexOfColumn(strings[6]);
				
				for (int row : rows)
				{
					data.putString(row, index2, path);
				}
				
				resolvePaths();
			}
			
			if (e.getSource() == applyAllButton)
			{
				String path = Tools_Chooser.getDirectory(strings[12]);
				if (path == null)
					return;
				int index2 = data.column_indexOfColumn(strings[16]);
				
				for (int i = 0; i < data.row_count(); i++)
				{
					data.putString(i, index2, path);
				}
				
				resolvePaths();
			}
			
			if (e.getSource() == saveButton)
			{
				Table_Abstract saver = Table_Memory.readTable(session.projectPath(), strings[15]);
				int index = saver.column_indexOfColumn(strings[16]);
				int index2 = data.column_indexOfColumn(strings[16]);
				
				for (int i = 0; i < data.row_count(); i++)
				{
					String path = data.getString(i, index2);
					saver.putString(i, index, path);
				}
				
				saver.saveToPath(session.projectPath());
				session.setModified(false);
				this.dispose();
			}
			
			if (e.getSource() == closeButton)
			{
				this.dispose();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	private static RefractionModel[] sessions;

    public static void setSessions(final RefractionModel[] sessions) {
	    TablePathDialog.sessions = sessions;
    }

    public static RefractionModel[] getSessions() {
	    return TablePathDialog.sessions;
    }
    
	private static final String[] strings;
	
	static
	{
		setSessions(new RefractionModel[4]);
		
		String[] decoded = new String[22];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		// Each block holds length-prefixed entries, XOR-masked with a per-block key
		String[] blocks = { "", "" };
		int[] blockKeys = { 28, 111 };
		char[] firstLengths = { '\u0006', '\u0005' };
		int[] mask = { 6, 33, 11, 102, 43, 51, 91 };
		
		for (int block = 0; block < blocks.length; block++)
		{
			String source = blocks[block];
			int length = source.length();
			int entryLength = firstLengths[block];
			int position = 0;
			while (true)
			{
				if (position + entryLength > source.length()) break;
				char[] chars = source.substring(position, position + entryLength).toCharArray();
				for (int k = 0; k < chars.length; k++)
				{
					chars[k] = (char) (chars[k] ^ (blockKeys[block] ^ mask[k % 7]));
				}
				decoded[count++] = new String(chars).intern();
				
				position += entryLength;
				if (position >= length)
					break;
				entryLength = source.charAt(position);
				position++;
			}
		}
		
		strings = decoded;
	}
}
