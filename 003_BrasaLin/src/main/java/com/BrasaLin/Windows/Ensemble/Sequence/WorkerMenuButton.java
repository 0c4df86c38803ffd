package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.WorkerRegistry;
import com.BrasaLin.Tools.ButtonFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class WorkerMenuButton extends JButton implements ActionListener, MouseListener
{
	public static interface WorkerSelectionListener
	{
		public void onWorkerSelected(EnsembleWorker_Base worker);
	}
	
	protected static class WorkerMenuItem extends JMenuItem
	{
		public EnsembleWorker_Base worker;
		public WorkerMenuItem(EnsembleWorker_Base worker)
		{
			super();
			setText(worker.concat());
			this.worker = worker;
		}
	}
	
	protected EnsembleWorker_Sequence sequence;
	protected WeakReference<WorkerSelectionListener> listenerRef;
	protected JPopupMenu popupMenu = null;
	protected boolean includeHidden = true;
	
	public WorkerMenuButton(EnsembleWorker_Sequence sequence, boolean includeHiddenWorkers, WorkerSelectionListener listener)
	{
		super();
		
		try
		{
			// Store the worker and the listener
			this.sequence = sequence;
			this.includeHidden = includeHiddenWorkers;
			this.listenerRef = new WeakReference<WorkerSelectionListener>(listener);
			
			// Get the add icon
			URL addUrl = ButtonFactory.lookupUrl(strings[1]);
			setToolTipText(strings[2]);
			if (addUrl != null)
				setIcon(new ImageIcon(addUrl, strings[0]));
			else
				setText(strings[0]);
			
			// Add the mouse listener
			this.addMouseListener(this);
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}		
	}

	@Override
	public void actionPerformed(ActionEvent arg0)
	{
		try
		{
			if (arg0.getSource() instanceof WorkerMenuItem)
			{
				WorkerMenuItem item = (WorkerMenuItem)arg0.getSource();
				EnsembleWorker_Base worker = item.worker;
				
				Class<?> bootstrap = worker.getClass();
				
				// Create a new instance of this worker class
				getClass().getClassLoader();
				WorkerSelectionListener listener = this.listenerRef.get();
				try
				{
					if (listener != null)
					{
						Class<? extends EnsembleWorker_Base> workerClass = (Class<? extends EnsembleWorker_Base>)bootstrap;
						listener.onWorkerSelected(workerClass.newInstance());
					}
				}
				catch (Exception err2)
				{
					throw err2;
				}
			}
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	@Override
	public void mouseClicked(MouseEvent arg0)
	{
		
	}

	@Override
	public void mouseEntered(MouseEvent arg0)
	{
		
	}

	@Override
	public void mouseExited(MouseEvent arg0)
	{
		
	}

	protected void showPopup(MouseEvent e)
	{
		try
		{
			if (popupMenu == null)
			{
				WorkerRegistry registry = WorkerRegistry.getInstance();
				ArrayList<String> categories = registry.getCategories(this.includeHidden, sequence.getType());
				popupMenu = new JPopupMenu();
				for(String category : categories)
				{
					JMenu menu = new JMenu(category);
					popupMenu.add(menu);
					
					// For each worker, get its description and put a menu item
					ArrayList<EnsembleWorker_Base> workers = registry.getWorkers(category);
					for (EnsembleWorker_Base worker : workers)
					{
						WorkerMenuItem item = new WorkerMenuItem(worker);
						item.addActionListener(this);
						menu.add(item);
					}
				}
			}
			
			// Show
			popupMenu.show(e.getComponent(), e.getX(), e.getY());
			popupMenu.setVisible(true);
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}
	
	@Override
	public void mousePressed(MouseEvent arg0)
	{
		try
		{
			showPopup(arg0);
		}
		catch (Exception err)
		{
			ExceptionMonitor.add(err);
		}
	}

	@Override
	public void mouseReleased(MouseEvent arg0)
	{
		
	}

	private static final String[] strings;
	static
	{
		// Decode the string table
		String[] decoded = new String[3];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\u0003';
		int position = -1;
		while (true)
		{
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				switch (index % 7)
				{
					case 0:
						mask = 42;
						break;
					case 1:
						mask = 62;
						break;
					case 2:
						mask = 104;
						break;
					case 3:
						mask = 97;
						break;
					case 4:
						mask = 127;
						break;
					case 5:
						mask = 111;
						break;
					default:
						mask = 113;
						break;
				}
				chars[index] = (char) (chars[index] ^ (13 ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength)
			{
				chunkLength = encoded.charAt(position);
				continue;
			}
			break;
		}
		strings = decoded;
	}
}
