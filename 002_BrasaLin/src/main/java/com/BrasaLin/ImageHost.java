/*
 * Paints the component into an RGB image of its own size, at least 1 by 1 because BufferedImage
 * rejects zero sizes, and puts that image on the system clipboard.
 */
package com.BrasaLin;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

// Copies a picture of a component to the clipboard.
public class ImageHost
{
	public void copy(Component component)
	{
		BufferedImage image = new BufferedImage(Math.max(component.getWidth(), 1), Math.max(component.getHeight(), 1), BufferedImage.TYPE_INT_RGB);
		component.paint(image.getGraphics());
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageTransferable2(this, image), null);
	}
}
