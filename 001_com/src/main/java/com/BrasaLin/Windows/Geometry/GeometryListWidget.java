/*
 * Shows a side button column and a table of geometry projects, one row per subfolder of the
 * geometry project directory that holds a project file. reloadProjects clears the in-memory table,
 * refills it from each project's parameter file and tells the Swing model to redraw. New and
 * Import each open a dialog that is created on first use and then reused. When a dialog is
 * confirmed, or a row is selected, the widget updates selectedName and selectedType and broadcasts
 * itself to the listener passed to the constructor, which reads those fields.
 */
package com.BrasaLin.Windows.Geometry;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Pecos;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Windows.Shared.TableScrollPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GeometryListWidget
extends LinearLayoutWidget
implements ActionListener, GenericObjectListener.Listener, ListSelectionListener{
	
	/**
	 * Broadcasts always pass this widget as sender and null as args; receivers read selectedName
	 * and selectedType.
	 */
	protected GenericObjectListener listeners = new GenericObjectListener();
	protected JButton refreshButton;
	protected JButton newButton;
	protected JButton importButton;
	protected TableScrollPane tablePanel;
	/**
	 * Holds the row data; the Swing table only sees it through tableModel.
	 */
	protected Table_Abstract table = new Table_Memory();
	protected TableModelAdapter tableModel;
	/**
	 * Indices returned by column_append; they also index the Swing column model, which depends on
	 * the same column order.
	 */
	protected int nameColumn;
	protected int dateColumn;
	protected int descriptionColumn;
	/**
	 * Created on the first New click and reused afterwards.
	 */
	protected GeometryCreateDialog createDialog;
	/**
	 * Stays empty until a row is selected or a dialog is confirmed.
	 */
	public String selectedName = "";
	public String selectedType = "";
	protected ImportGeometryDialog importDialog = null;
	
	
	private static final String[] strings = decode("", "");
	public GeometryListWidget(GenericObjectListener.Listener listener) {
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try {
			listeners.addListener(listener);
			LinearLayoutWidget vert = createVertical(3, null, 0);
			{
				refreshButton = vert.createButton(strings[11], this, 0);
				newButton = vert.createButton(strings[3], this, 0);
				importButton = vert.createButton(strings[4], this, 0);
				// The stretch pushes the three buttons to the top of their column.
				vert.addStretch(11);
			}
			tablePanel = new TableScrollPane();
			// Weight 10 gives the table the remaining space next to the button column.
			addComponent(tablePanel, 10);
			table.setName(strings[10]);
			nameColumn = table.column_append(strings[8], DataType.Text);
			dateColumn = table.column_append(strings[9], DataType.Text);
			descriptionColumn = table.column_append(strings[6], DataType.Text);
			tableModel = new TableModelAdapter(table);
			tablePanel.getTable().setModel(tableModel);
			// Formatting
			tablePanel.getTable().getColumnModel().getColumn(nameColumn).setMinWidth(130);
			tablePanel.getTable().getColumnModel().getColumn(dateColumn).setMinWidth(60);
			tablePanel.getTable().getColumnModel().getColumn(descriptionColumn).setMinWidth(210);
			tablePanel.getTable().getSelectionModel().addListSelectionListener(this);
			reloadProjects();
		} catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void reloadProjects() {
		int b = RuntimeFlags.isEnabled() ? 1 : 0;
		try {
			// Clears old rows so that repeated refreshes never duplicate projects.
			table.row_clear(true);
			// Find valid folders
			String dir = SharedApplicationData.geometryProjectPath();
			ArrayList<String> strings = Tools_FileSystem.subdirectories(dir, false);
			for (String s : strings) {
				// The directory is joined to the folder name with no separator added between them.
				String sub_dir = dir + "" + s;
				String project_file = sub_dir + GeometryListWidget.strings[7];
				if (b == 0) return;
				// Only folders holding the project file get a row; the folder name goes in the
				// name column and two values read from the file fill the others.
				if (Tools_FileSystem.exists_file(project_file)) {
					ParameterTree params = new ParameterTree();
					params.read(project_file);
					int row = table.row_increment();
					table.putString(row, nameColumn, s);
					table.putString(row, descriptionColumn, params.string_get(GeometryListWidget.strings[5], GeometryListWidget.strings[2]));
					table.putString(row, dateColumn, params.string_get(GeometryListWidget.strings[1], GeometryListWidget.strings[0]));
				}
				if(b == 0) break;
			}
			// Refresh
			tableModel.fireTableDataChanged();
		} catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void newProject() {
		try {
			if (createDialog == null) {
				// The dialog has no owner frame; showDialog blocks until it is closed.
				createDialog = new GeometryCreateDialog(null);
			}
			createDialog.showDialog();
			if (createDialog.confirmed) {
				selectedName = createDialog.resultName;
				selectedType = Pecos.ProjectTypeGeometry;
				// Reloads before broadcasting, so listeners see the new project in the list.
				reloadProjects();
				listeners.broadcast(this, null);
			}
		} catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}
	
	protected void importProject() {
		try {
			if (importDialog == null) {
				importDialog = new ImportGeometryDialog(null);
			}
			importDialog.showDialog();
			if (importDialog.confirmed) {
				selectedName = importDialog.resultName;
				selectedType = Pecos.ProjectTypeImported;
				reloadProjects();
				listeners.broadcast(this, null);
			}
		} catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}

	public void valueChanged(ListSelectionEvent event) {
		try {
			// Only events from this table's own selection model update the selection.
			if (event.getSource() == tablePanel.getTable().getSelectionModel()) {
				int selected_row = tablePanel.getTable().getSelectedRow();
				selectedName = table.getString(selected_row, nameColumn);
				selectedType = table.getString(selected_row, dateColumn);
				listeners.broadcast(this, null);
			}
		} catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Routes each button click to its action.
	 */
	public void actionPerformed(ActionEvent event) { // override
		try {
			if (event.getSource() == importButton) {
				importProject();
			} else if (event.getSource() == refreshButton) {
				reloadProjects();
			} else if (event.getSource() == newButton) {
				newProject();
			}
		} catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
		}
	}

	/**
	 * Incoming broadcasts are ignored.
	 */
	public void handleGenericObjectListener(Object sender, Object args) {}
	
	// Each segment holds length-prefixed chunks; the first chunk length of each segment is fixed
	private static String[] decode(String first, String second) {
		// Uses the same chunk decoding as the create dialog, here with twelve slots, key 74 and an
		// opening length of 5 for the first string, and key 58 with an opening length of 8 for the
		// second.
		String[] strs = new String[12];
		java.util.Arrays.fill(strs, "");
		{
			int index = 0;
			String val = first;
			boolean secondPart = false;
			int key = 74;
			int read_count = 5;
			int curr = -1;
			int mychar;
			while (true) {
				String token = (curr + 1 + read_count <= val.length() ? val.substring(curr + 1, curr + 1 + read_count) : "");
				int x = 0;
				/* Decode */ {
					for (char c : token.toCharArray()) {
						mychar = c ^ (key ^ ((x % 7) == 0 ? 52 : (x % 7) == 1 ? 116 : (x % 7) == 2 ? 14 : (x % 7) == 3 ? 117 : (x % 7) == 4 ? 110 : (x % 7) == 5 ? 121 : 65));
						token = new StringBuilder(token).replace(x, x + 1, new Character((char) mychar).toString()).toString();
						x++;
					}
					token = token.intern();
				}
				strs[index++] = token;
				curr = curr + 1 + read_count;
				if (curr < val.length()) {
					read_count = (int) val.charAt(curr);
				} else if (!secondPart) {
					secondPart = true;
					val = second;
					key = 58;
					read_count = 8;
					curr = -1;
				} else {
					break;
				}
			}
		}
		return strs;
	}

}
