/*
 * Builds a horizontal split whose left side is a HeaderPanel holding a SequencePanel and whose
 * right side is a vertical layout with a blue label above a SequenceController. The controller
 * creates the interactive sequence, and the same sequence object is handed to the SequencePanel,
 * so both sides work on one sequence. Any failure during construction goes to ExceptionMonitor,
 * leaving the pane partly built.
 */
package com.BrasaLin;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;

import javax.swing.JSplitPane;

public class SequenceSplitPane extends JSplitPane
{
	//=================================================================
	// Private Fields

	protected HeaderPanel sidePanel = new HeaderPanel();
	protected SequenceController sequenceController;
	protected Settings context;
	public    static int counter = 0;

	protected EnsembleWorker_Sequence sequence;

	//=================================================================
	// Constructor

	public SequenceSplitPane(Settings context)
	{
		super(JSplitPane.HORIZONTAL_SPLIT);

		try
		{
			this.context  = context;
			sequenceController = new SequenceController(strings[1], EnsembleWorker_Sequence.SequenceType.Interactive);
			// Fetched before the SequencePanel is created, because that panel needs the
			// controller's sequence rather than a separate one.
			sequence      = sequenceController.getSequence();

			sidePanel.addPanel(strings[0], new SequencePanel(context, sequence));

			LinearLayoutWidget panel = LinearLayoutWidget.vert(3, null);

			panel.createLabel(strings[2], 0, 0).setForeground(Color.blue);

			panel.addComponent(sequenceController, 10);

			setRightComponent(panel);
			setLeftComponent(sidePanel);

			// With weight 1.0, extra width gained on resize goes entirely to the left side panel,
			// while the right side keeps its size.
			setResizeWeight(1.0);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	//=================================================================
	// Strings

	private static final String[] strings =  new String[] {
			 ""
			,""
			,""
	};
}
