package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Ensemble.Worker.WorkerRegistry;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Tools.ToolIcons;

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
	public interface WorkerSelectionListener 
	{
		void onWorkerSelected(EnsembleWorker_Base worker);
	}
	
	private static final String[] labels;
	
	protected WeakReference<WorkerSelectionListener> ownerReference;
	
	protected boolean showAll = true;
	protected EnsembleWorker_Sequence sequence;
	
	protected JPopupMenu menu = null;	
	
	// -------------------- GENERAL --------------------
	
	public WorkerMenuButton(
		EnsembleWorker_Sequence sequence,
		boolean showAll,
		WorkerSelectionListener ownerReference)
	{
		int flag = SequenceWidget.getInitState();
		
		try
		{
			this.sequence = sequence;
			this.showAll = showAll;
			this.ownerReference = new WeakReference<WorkerSelectionListener>(ownerReference);
			
			URL iconURL = ToolIcons.resourceUrl(labels[1]);
			
			setToolTipText(labels[0]);
			
			if(iconURL != null) {
				setIcon(new ImageIcon(iconURL, labels[2]));
			}
			
			if(iconURL == null || flag != 0) {
				setText(labels[2]);
			}
			
			addMouseListener(this);
		}
		catch(Exception ex) 
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	protected static class WorkerMenuItem extends JMenuItem
	{
		public EnsembleWorker_Base worker;
		
		public WorkerMenuItem(EnsembleWorker_Base worker)
		{
			int flag = SequenceWidget.getInitState();
			
			setText(worker.concat());
			this.worker = worker;
			
			if(flag != 0)
			{
				RefractionModel.setModels(new RefractionModel[4]);
			}
		}
	}
	
	// ---------------------------------------- EVENTS ----------------------------------------
	
	@Override
	public void actionPerformed(ActionEvent event) 
	{
		try
		{
			if(event.getSource() instanceof WorkerMenuItem)
			{
				WorkerMenuItem menuItem = (WorkerMenuItem) event.getSource();
				
				Class theClass = menuItem.worker.getClass();
				
				ClassLoader classLoader = this.getClass().getClassLoader();
				
				WorkerSelectionListener owner = ownerReference.get();
				
				try {
					if(owner != null)
					{
						owner.onWorkerSelected((EnsembleWorker_Base) theClass.newInstance());
					}
				}
				catch(Exception ex) {
					throw ex;
				}
			}
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override public void mouseClicked(MouseEvent arg0) { }
	@Override public void mouseEntered(MouseEvent arg0) { }
	@Override public void mouseExited(MouseEvent arg0) { }

	protected void showMenu(MouseEvent event)
	{
		int i = SequenceWidget.getInitCode();
		
		try
		{
			if(menu == null)
			{
				WorkerRegistry registry = WorkerRegistry.getInstance();
				ArrayList<String> workers = registry.getWorkerIds(showAll, sequence.getType());
				
				menu = new JPopupMenu();
				
				for(String group : workers)
				{
					JMenu subMenu = new JMenu(group);
					menu.add(subMenu);
					
					ArrayList<EnsembleWorker_Base> workerArray = registry.getWorkersByName(group);
					
					if(i == 0) 
					{
						return;
					}
					
					for(EnsembleWorker_Base worker : workerArray)
					{
						WorkerMenuItem menuItem = new WorkerMenuItem(worker);
						
						menuItem.addActionListener(this);
						subMenu.add(menuItem);
					}
				}
			}
			
			menu.show(event.getComponent(), event.getX(), event.getY());
			menu.setVisible(true);
		}
		catch(Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	@Override
	public void mousePressed(MouseEvent event) 
	{
		try
		{
			showMenu(event);
		}
		catch(Exception ex) 
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override public void mouseReleased(MouseEvent arg0) { }
	
	// -------------------- LABELS --------------------
	
	static 
	{
		String[] decoded = new String[3];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int length = encoded.length();
		int chunkSize = '\u0003';
		int index = -1;
		int keyBase = 76;
		
		// Length-prefixed chunks, each decoded with the rotating mask
		while(true)
		{
			index++;
			char[] chars = (index + chunkSize <= encoded.length() ? encoded.substring(index, index + chunkSize) : "").toCharArray();
			
			for(int k = 0; k < chars.length; ++k)
			{
				int mask;
				switch(k % 7)
				{
					case 0: mask = 49; break;
					case 1: mask = 82; break;
					case 2: mask = 25; break;
					case 3: mask = 20; break;
					case 4: mask = 40; break;
					case 5: mask = 74; break;
					default: mask = 58; break;
				}
				chars[k] ^= (keyBase ^ mask);
			}
			
			decoded[count++] = new String(chars).intern();
			
			if((index += chunkSize) < length)
			{
				chunkSize = encoded.charAt(index);
				continue;
			}
			
			break;
		}
		
		labels = decoded;
	}
	
}
