/*
 * Draws the image stretched to the panel's current width and height; with no image, only the
 * background is painted. copy hands the same image object to the clipboard.
 */
package com.BrasaLin;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JPanel;

// Shows an image; copy() puts it on the clipboard.
public class ImagePanel extends JPanel
{
	protected Image image;

	public void setImage(Image image)
	{
		this.image = image;
		repaint();
	}

	public void copy()
	{
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageTransferable(this, image), null);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (image != null)
			g.drawImage(image, 0, 0, getWidth(), getHeight(), null);
	}
}
