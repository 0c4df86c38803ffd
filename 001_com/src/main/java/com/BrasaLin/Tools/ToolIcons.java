/*
 * Loads toolbar images from resources found next to this class and builds JButtons for ButtonIcon
 * entries; the resource directory prefix and the image names come from a packed string table. A
 * lazily created singleton loads eight icons in its constructor, and the static shared accessors
 * reach them through instance(). createLabeledButton is the common path for buttons: it resolves
 * the bitmap through resourceUrl and then sets the icon and/or text, the listener and the tooltip.
 * The addButton methods place the result in a LinearLayoutWidget or append it to a JToolBar.
 * Errors are logged to ExceptionMonitor and produce null.
 */
package com.BrasaLin.Tools;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Image;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

public class ToolIcons
{
	protected ImageIcon cancelIcon;
	protected ImageIcon saveIcon;
	protected ImageIcon openIcon;
	protected ImageIcon printIcon;
	protected ImageIcon newIcon;
	protected ImageIcon zoomInIcon;
	protected ImageIcon deleteIcon;
	protected ImageIcon refreshIcon;
	/**
	 * STRINGS is already filled here, because class initialization runs the static block before
	 * instance() can construct; a missing image makes loadIcon return null, leaving only that
	 * field null.
	 */
	protected ToolIcons()
	{
		try
		{
			newIcon = loadIcon(STRINGS[2]);
			zoomInIcon = loadIcon(STRINGS[6]);
			deleteIcon = loadIcon(STRINGS[3]);
			refreshIcon = loadIcon(STRINGS[4]);
			cancelIcon = loadIcon(STRINGS[5]);
			saveIcon = loadIcon(STRINGS[0]);
			openIcon = loadIcon(STRINGS[1]);
			printIcon = loadIcon(STRINGS[8]);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Each shared accessor creates the singleton on first use and returns one of its fields, which
	 * is null if that image failed to load.
	 */
	public static ImageIcon sharedRefreshIcon()
	{
		return instance().getRefreshIcon();
	}
	public static ImageIcon sharedDeleteIcon()
	{
		return instance().getDeleteIcon();
	}
	public ImageIcon getRefreshIcon()
	{
		return refreshIcon;
	}
	public ImageIcon getDeleteIcon()
	{
		return deleteIcon;
	}
	public static ImageIcon sharedNewIcon()
	{
		return instance().getNewIcon();
	}
	public static ImageIcon sharedZoomInIcon()
	{
		return instance().getZoomInIcon();
	}
	public ImageIcon getNewIcon()
	{
		return newIcon;
	}
	public ImageIcon getZoomInIcon()
	{
		return zoomInIcon;
	}
	public static ImageIcon sharedPrintIcon()
	{
		return instance().getPrintIcon();
	}
	public static ImageIcon sharedOpenIcon()
	{
		return instance().getOpenIcon();
	}
	public static ImageIcon sharedSaveIcon()
	{
		return instance().getSaveIcon();
	}
	public static ImageIcon sharedCancelIcon()
	{
		return instance().getCancelIcon();
	}
	public ImageIcon getPrintIcon()
	{
		return printIcon;
	}
	public ImageIcon getSaveIcon()
	{
		return saveIcon;
	}
	public ImageIcon getOpenIcon()
	{
		return openIcon;
	}
	public ImageIcon getCancelIcon()
	{
		return cancelIcon;
	}
	protected static ToolIcons instance = null;
	/**
	 * The first call loads all eight icons, and later calls return the same object.
	 */
	public static ToolIcons instance()
	{
		try
		{
			if (instance == null)
			{
				instance = new ToolIcons();
			}
			return instance;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * STRINGS[7] is prepended as a path prefix; Class.getResource resolves the result against this
	 * class's package unless it begins with '/', and returns null when no such resource exists.
	 */
	public static URL resourceUrl(String basename)
	{
		try
		{
			String path = STRINGS[7] + basename;
			return ToolIcons.class.getResource(path);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}
	/**
	 * Uses the given tip instead of the ButtonIcon's own tooltip; any failure, including a null
	 * layout, is logged and yields null.
	 */
	public static JButton addButtonToLayout(LinearLayoutWidget layout, ButtonIcon button, String tip, ActionListener actionListener)
	{
		try
		{
			JButton b = createButton(button, tip, actionListener);
			layout.addComponent(b, 0);
			return b;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}
	/**
	 * Same as above, but the tooltip comes from the ButtonIcon.
	 */
	public static JButton addButtonToLayout(LinearLayoutWidget layout, ButtonIcon button, ActionListener actionListener)
	{
		try
		{
			JButton b = createButton(button, actionListener);
			layout.addComponent(b, 0);
			return b;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}
	/**
	 * Container.add appends the button after the toolbar's existing components.
	 */
	public static JButton addButtonToToolBar(JToolBar toolBar, ButtonIcon button, String tip, ActionListener actionListener)
	{
		try
		{
			JButton b = createButton(button, tip, actionListener);
			toolBar.add(b);
			return b;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}
	public static JButton addButtonToToolBar(JToolBar toolBar, ButtonIcon button, ActionListener actionListener)
	{
		try
		{
			JButton b = createButton(button, actionListener);
			toolBar.add(b);
			return b;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}
	/**
	 * When the resource is missing, resourceUrl gives null and the ImageIcon constructor throws,
	 * so this logs and returns null; stateIcon substitutes a blank image instead.
	 */
	public static ImageIcon iconFor(ButtonIcon button)
	{
		try
		{
			URL url = resourceUrl(button.Bitmap);
			return new ImageIcon(url);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}
	/**
	 * Same lookup as iconFor, but returns the underlying AWT image.
	 */
	public static Image imageFor(ButtonIcon button)
	{
		try
		{
			URL url = resourceUrl(button.Bitmap);
			ImageIcon icon = new ImageIcon(url);
			return icon.getImage();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}
	public static ImageIcon plainIcon() { return stateIcon(ButtonIcon.Plain); }
	public static ImageIcon toggleIcon() { return stateIcon(ButtonIcon.Toggle); }
	public static ImageIcon altIcon() { return stateIcon(ButtonIcon.Alt); }
	public static ImageIcon busyIcon() { return stateIcon(ButtonIcon.Busy); }
	public static ImageIcon idleIcon() { return stateIcon(ButtonIcon.Idle); }
	// a blank square where the image file is missing, so rows keep their height
	protected static ImageIcon stateIcon(ButtonIcon button)
	{
		URL url = resourceUrl(button.Bitmap);
		// The fallback is a 16 by 16 ARGB image whose pixels start at zero, so it draws fully
		// transparent.
		return url != null ? new ImageIcon(url) : new ImageIcon(new java.awt.image.BufferedImage(16, 16, java.awt.image.BufferedImage.TYPE_INT_ARGB));
	}
	/**
	 * The constructor calls this with names from STRINGS; a missing resource is logged and gives
	 * null.
	 */
	public static ImageIcon loadIcon(String basename)
	{
		try
		{
			URL url = resourceUrl(basename);
			return new ImageIcon(url);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}
	public static JButton createButton(ButtonIcon button, ActionListener actionListener)
	{
		try
		{
			return createLabeledButton(button.Bitmap, button.DefaultText, button.ToolTip, actionListener);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}
	/**
	 * A null tip leaves the button without a tooltip, even when the ButtonIcon has one.
	 */
	public static JButton createButton(ButtonIcon button, String tip, ActionListener actionListener)
	{
		try
		{
			return createLabeledButton(button.Bitmap, button.DefaultText, tip, actionListener);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}
	public static JButton createLabeledButton(String bitmap, String defaultText, String toolTip, ActionListener al)
	{
		// This is read before the try and also triggers StrokeStyles' class initialization;
		// because that stores a non-null array, image buttons show only the icon unless
		// setCachedItems(null) has been called.
		boolean hasCachedItems = StrokeStyles.getCachedItems() != null;
		try
		{
			if (defaultText == null)
			{
				// Keeps the icon description and the button text non-null.
				defaultText = "";
			}
			URL url = resourceUrl(bitmap);
			JButton b = new JButton();
			if ((url != null))
			{
				b.setIcon(new ImageIcon(url, defaultText));
				if (!hasCachedItems)
				{
					b.setText(defaultText);
				}
			}
			else
			{
				// Without an image, the text is the only label the button gets.
				b.setText(defaultText);
			}
			if (al != null)
			{
				b.addActionListener(al);
			}
			if (toolTip != null)
			{
				b.setToolTipText(toolTip);
			}
			return b;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}
	private static final String[] STRINGS;
	// Unpacks the XOR-encoded string table from two packed segments
	static
	{
		// The two segments together must yield at most nine chunks; indices 0 to 6 and 8 hold base
		// names passed to loadIcon, and index 7 holds the resource path prefix.
		String[] decoded = new String[9];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\r';
		int position = -1;
		int key = 93;
		boolean secondSegment = false;
		while (true)
		{
			position++;
			// Chunks are split as in FontCache: a length char precedes each chunk after the first,
			// and each char is XORed with key ^ a mask that cycles every seven positions.
			char[] chars = packed.substring(Math.min(position, packed.length()), Math.min(position + chunkLength, packed.length())).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 97;
						break;
					case 1:
						mask = 102;
						break;
					case 2:
						mask = 72;
						break;
					case 3:
						mask = 28;
						break;
					case 4:
						mask = 25;
						break;
					case 5:
						mask = 1;
						break;
					default:
						mask = 57;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < packedLength)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			// When the first segment runs out, packed, its length, the first chunk length,
			// position and key are reset for the second segment, whose entries continue at the
			// next index; running out a second time ends the loop.
			if (secondSegment)
			{
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '"';
			position = -1;
			key = 56;
			secondSegment = true;
		}
		STRINGS = decoded;
	}
	private static Exception rethrow(Exception t)
	{
		return t;
	}
}
