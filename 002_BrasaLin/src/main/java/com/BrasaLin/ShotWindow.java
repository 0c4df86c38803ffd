/*
 * Panel showing the project's shot table in a scrollable JTable, through TableModelAdapter.
 */
package com.BrasaLin;

import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

// Shows the project's shot table.
public class ShotWindow extends JPanel
{
	public ShotWindow()
	{
		super(new BorderLayout());
		// The table is wrapped once, when the panel is built.
		add(new JScrollPane(new JTable(new TableModelAdapter(RefractionModel.getInstance().shotTable()))), BorderLayout.CENTER);
	}
}
