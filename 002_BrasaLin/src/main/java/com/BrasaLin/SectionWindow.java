package com.BrasaLin;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

// A window showing a section (a chart view); copy() puts its picture on the clipboard.
public class SectionWindow extends JFrame
{
	protected final ChartView view = new ChartView();

	public SectionWindow(String title)
	{
		super(title);
		add(view);
		setSize(800, 600);
	}

	public ChartView getView() { return view; }

	public void copy()
	{
		BufferedImage image = new BufferedImage(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), BufferedImage.TYPE_INT_RGB);
		view.paint(image.getGraphics());
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageTransferable3(this, image), null);
	}
}
