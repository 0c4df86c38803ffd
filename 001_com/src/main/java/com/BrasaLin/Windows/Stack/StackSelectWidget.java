/*
 * Horizontal Swing widget for choosing a stack name from a combo box filled from the model's
 * interpolator registry, refreshing that list, or creating a new stack through an input dialog.
 * Combo selection changes and each successful creation are forwarded to the listener given at
 * construction, with this widget as source and null data. The registry notifies the widget of
 * changes and only VersionAdded reloads the list. Each entry point catches exceptions and hands
 * them to ExceptionMonitor instead of propagating them.
 */
package com.BrasaLin.Windows.Stack;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Stack.InterpolatorRegistry;
import com.BrasaLin.Tools.ButtonIcon;
import com.BrasaLin.Tools.ToolIcons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JOptionPane;

public class StackSelectWidget extends LinearLayoutWidget implements ActionListener, ItemListener, GenericObjectListener.Listener, InterpolatorRegistry.Listener
{
	/**
	 * Registry taken from the RefractionModel singleton; it supplies the names and creates new
	 * stacks.
	 */
	protected InterpolatorRegistry	stacks;
	protected ComboStringListWrapper	stackList = new ComboStringListWrapper();
	protected JButton				refreshButton, newButton;
	
	protected GenericObjectListener	broadcaster = new GenericObjectListener();
	
	/**
	 * Seven strings filled once at class load; index 2 goes to the layout constructor, 1 and 4 to
	 * the create prompt, 0/3 and 6/5 to the two error dialogs.
	 */
	private static final String[]	TEXT;
	
	static
	{
		String[] decoded = new String[7];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		// The count returned by the first call is where the second call starts writing, so both
		// batches share one array without overlap.
		count = decodeChunks("", (char) 19, 39, decoded, count);
		decodeChunks("", (char) 14, 52, decoded, count);
		TEXT = decoded;
	}
	
	// Each chunk is preceded by its length char (the first length is passed in); chunk chars are XOR-masked with the key and a 7-step pattern.
	private static int decodeChunks(String blob, char firstLength, int key, String[] target, int index)
	{
		int length = firstLength;
		int pos = 0;
		while (true)
		{
			// A declared length that runs past the end of the blob yields an empty chunk instead
			// of throwing.
			char[] chars = (pos + length <= blob.length() ? blob.substring(pos, pos + length) : "").toCharArray();
			for (int i = 0; i < chars.length; i++)
			{
				int mask;
				switch (i % 7)
				{
					case 0:  mask = 4;  break;
					case 1:  mask = 72; break;
					case 2:  mask = 7;  break;
					case 3:  mask = 30; break;
					case 4:  mask = 68; break;
					case 5:  mask = 35; break;
					default: mask = 81; break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			target[index++] = new String(chars).intern();
			
			pos += length;
			if (pos >= blob.length())
				return index;
			// The next chunk's length is the char right after the current chunk, which is then
			// skipped.
			length = blob.charAt(pos);
			pos++;
		}
	}
	
	public StackSelectWidget(GenericObjectListener.Listener listener)
	{
		super(Direction.Horizontal, 3, TEXT[2]);
		
		try
		{
			// Registered first so later broadcasts reach the caller's listener.
			this.broadcaster.addListener(listener);
			
			stacks = RefractionModel.getInstance().getInterpolatorRegistry();
			stacks.addListener(this);
			
			this.addComponent(stackList, 100);
			// Combo changes come back through handleGenericObjectListener.
			stackList.listener().addListener(this);
			
			refreshButton	= ToolIcons.addButtonToLayout(this, ButtonIcon.Refresh,	this);
			newButton		= ToolIcons.addButtonToLayout(this, ButtonIcon.FileNew,		this);
			
			this.reloadStacks();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override public void onStackEvent(String stackId, InterpolatorRegistry.ChangeKind kind)
	{
		try
		{
			// Other change kinds leave the list as it is.
			if (kind == InterpolatorRegistry.ChangeKind.VersionAdded)
				this.reloadStacks();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	public String getSelectedStack()
	{
		try
		{
			return stackList.getSelectedString();
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
			// Callers get null when reading the selection fails.
			return null;
		}
	}
	
	public void reloadStacks()
	{
		try
		{
			ArrayList<String> names = stacks.names();
			stackList.setStringArray(names);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	public void handleGenericObjectListener(Object source, Object data)
	{
		try
		{
			// The combo's data is dropped; listeners are expected to call getSelectedStack.
			if (source == stackList)
				broadcaster.broadcast(this, null);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	
	/**
	 * Selection changes arrive through the combo's listener, not item events.
	 */
	@Override
	public void itemStateChanged(ItemEvent event)
	{
	}
	
	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			if (event.getSource() == refreshButton)
			{
				this.reloadStacks();
			}
			else if (event.getSource() == newButton)
			{
				String name = JOptionPane.showInputDialog(null,TEXT[1],TEXT[4], JOptionPane.PLAIN_MESSAGE);
				// Null means the dialog was cancelled.
				if (name == null)
					return;
				else if (name.length() < 1)
				{
					JOptionPane.showMessageDialog(null,TEXT[0],TEXT[3],JOptionPane.ERROR_MESSAGE);
					return;
				}
				else if (!Tools_Strings.isAlphaNumeric(name, true, true))
				{
					JOptionPane.showMessageDialog(null,TEXT[6],TEXT[5],JOptionPane.ERROR_MESSAGE);
					return;
				}
				
				// The registry may return a different name than typed; that returned name is the
				// one selected.
				name = stacks.createStack(name);
				stackList.setPreferredSelected(name);
				broadcaster.broadcast(this, null);
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
