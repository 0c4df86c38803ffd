package com.BrasaLin;

import javax.swing.JPanel;

// A panel that shows gathers in an ensemble view; summaryCount: how many summaries it shows (0: none).
public abstract class EnsembleViewer extends JPanel
{
	public int summaryCount = 1;
}
