package com.BrasaLin.Windows.Ensemble.Sequence;

import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Tools.ToolIcons;
import com.BrasaLin.Tools.StrokeStyles;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.swing.JPanel;

/***
 * Drawing component used for viewing the state of a worker sequence
 */
public class SequencePanel extends JPanel implements ComponentListener, KeyListener, MouseWheelListener, MouseMotionListener, MouseListener, GenericObjectListener.Listener {
	//////////////////////////////////////////////////////////////////////////////////////
	// Public fields and types
	//////////////////////////////////////////////////////////////////////////////////////

	public static interface RepaintCallback {
		public void onRepaint(SequencePanel sender);
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	// Protected fields
	//////////////////////////////////////////////////////////////////////////////////////

	protected ArrayList<WeakReference<RepaintCallback>> listeners = new ArrayList<WeakReference<RepaintCallback>>();
	protected EnsembleWorker_Sequence sequence; 									// sequence being viewed
	protected Image iconPlain, iconBusy, iconIdle, iconToggle, iconAlt;				// painting related variables
	protected Color selectionColor = new Color(192, 255, 255);						// color used to show the active selection
	protected int rowHeight;														// height of rendered rows
	public int scrollOffset = 0;				// scrolling support
	public int contentHeight;
	public int viewHeight;
	protected int mouseY = 0;					// tracks the mouse over location for translating keyboard hits
	protected int labelX = 24;					// offset for labels
	protected Font titleFont, detailFont;		// fonts used in this panel

	/***
	 * Registers a callback that is invoked after each repaint
	 */
	public void addRepaintListener(SequencePanel.RepaintCallback listener) {
		try {
			listeners.add(new WeakReference<SequencePanel.RepaintCallback>(listener));
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}		
	}
	
	/***
	 * Panel constructor
	 */
	public SequencePanel(EnsembleWorker_Sequence sequence) {
		try {
			this.sequence = sequence;
			this.sequence.addListener(this);

			addComponentListener(this);
			addMouseMotionListener(this);
			addMouseWheelListener(this);
			addMouseListener(this);
			addKeyListener(this);
			
			// define row height
			rowHeight = ToolIcons.plainIcon().getIconHeight();
			labelX = ToolIcons.plainIcon().getIconWidth() + 5;
			
			// load image resources
			iconToggle = ToolIcons.toggleIcon().getImage();
			iconAlt = ToolIcons.altIcon().getImage();
			iconPlain = ToolIcons.plainIcon().getImage();
			iconBusy = ToolIcons.busyIcon().getImage();
			iconIdle = ToolIcons.idleIcon().getImage();
			
			titleFont = new Font(strings[1], Font.PLAIN, 12);
			detailFont = new Font(strings[0], Font.PLAIN, 10);
            
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	//////////////////////////////////////////////////////////////////////////////////////
	// Overrides
	//////////////////////////////////////////////////////////////////////////////////////

	/***
	 * Provides view with all icons representing the current state of objects being viewed.
	 */
	@Override
	public void paintComponent(Graphics graphics) {
		int y = 0;
		int w = 0;
		int h = 0;
		EnsembleWorker_Base worker;
		try {
			// capture dimensions
			h = this.getSize().height;
			w = this.getSize().width;
			Graphics2D g = (Graphics2D)graphics;
			g.setColor(Color.WHITE);
			g.setStroke(StrokeStyles.thinStroke);
			g.fillRect(0, 0, w, h);
			
			// determine maximum view height
			viewHeight = h;
			
			// determine maximum offset for scrolling and adjust current scrolling offset
			contentHeight = rowHeight * sequence.size();
			if(contentHeight <= viewHeight) {
				scrollOffset = 0;
			} else {
				int maxScroll = contentHeight - viewHeight;
				scrollOffset = Math.min(scrollOffset, maxScroll);
			}
			
			// draw all nodes
			y = -scrollOffset;
			for(int i=0; i<sequence.size(); i++) {
				// get the worker and set the destination rectangle
				worker = sequence.worker(i);
				
				// paint the background when this node is selected
				if(i == sequence.getSelectedIndex()) {
					g.setColor(selectionColor);
					g.fillRect(0, y, w, rowHeight);
				}
				
				// line separator			
				g.setColor(Color.LIGHT_GRAY);
				g.drawLine(0, y + rowHeight, w, y + rowHeight);
				
				// node name
				g.setColor(Color.BLACK);
				g.setFont(titleFont);
				int strY = y + g.getFontMetrics().getHeight();
				g.drawString(worker.displayName, labelX, strY);
							
				// worker status
				g.setFont(detailFont);
				strY = y + rowHeight - 2;
				
				g.setColor(Color.red);
				int workerY = y + g.getFontMetrics().getHeight();

				// paint the idle, busy, or plain icon with the matching status text
				if(!worker.active) {
					// paint idle worker status
					g.drawImage(iconIdle, 0, y, null);
					g.setColor(Color.red);
					String text = strings[3];
					g.drawString(text, labelX, strY);
					
				} else if(worker.running) {
					// paint the progress
					g.drawImage(iconBusy, 0, y, null);
					g.setColor(Color.BLUE);
					String text;
					text = String.format(strings[2], (float) worker.progress);
					g.drawString(text, labelX, strY);
					
				} else {
					g.drawImage(iconPlain, 0, y, null);
					g.setColor(Color.red);
					g.drawString(worker.statusText, labelX, strY);
				}
				
				// when a node is toggled (disabled) draw that mark
				if(!worker.enabled) {
					g.drawImage(iconToggle, w - rowHeight, y, null);
				}

				// advance pointer
				y += rowHeight;
			}
			
			for(WeakReference<SequencePanel.RepaintCallback> callbackInstance : listeners) {				
				RepaintCallback callback = callbackInstance.get();
				if(callback != null) {
					callback.onRepaint(this);
				}
			}

		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}		
	}	
	
	//////////////////////////////////////////////////////////////////////////////////////
	// Public callbacks
	//////////////////////////////////////////////////////////////////////////////////////

	
	/***
	 * Repaints when the viewed sequence reports a change.
	 */
	@Override
	public void handleGenericObjectListener(Object sender, Object description) {
		try {
			// only handle state changes from the sequence
			if(sender == sequence) {
				if(sequence.status.updated == true) {
					repaint();
				}
				return;
			}
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// Listener overrides
	//////////////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void componentHidden(ComponentEvent e) { }

	@Override
	public void componentMoved(ComponentEvent e) { }

	@Override
	public void componentResized(ComponentEvent e) { }

	@Override
	public void componentShown(ComponentEvent e) { }

	@Override
	public void mouseClicked(MouseEvent e) { }

	/***
	 * Start watching for keyboard events on this component
	 */
	@Override
	public void mouseEntered(MouseEvent e) {
		try {
			// request focus when moving the mouse over us
			requestFocus();			
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}		
	}

	@Override
	public void mouseExited(MouseEvent e) { }

	/***
	 * Event handler for mouse click.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		try {
			int index = (scrollOffset + e.getY()) / rowHeight;
			sequence.setSelectedIndex(index);
			repaint();
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}		
	}

	@Override
	public void mouseReleased(MouseEvent e) { }


	/***
	 * Event handler for the status of keys being pressed. Currently hot keys apply to the
	 * node the mouse is hovering over.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		int i;
		EnsembleWorker_Base worker;
		try {
			// if there are no items in the sequence them key strokes are useless
			if(sequence.size() < 1) return;

			// use the stored mouse movement location for determining which node is selected
			i = (scrollOffset + mouseY) / rowHeight;
			if(i < 0 || i >= sequence.size()) return;

			// toggle whether the worker is enabled
			worker = sequence.worker(i);
			worker.enabled = !sequence.worker(i).enabled;
			repaint();
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}		
	}

	@Override
	public void keyReleased(KeyEvent e) {		}

	@Override
	public void keyTyped(KeyEvent e) { }

	@Override
	public void mouseDragged(MouseEvent e) { }

	@Override
	public void mouseMoved(MouseEvent e) {
		try {
			mouseY = e.getY();
		} catch(Exception ex) {
			ExceptionMonitor.add(ex);
		}		
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {

	}
	
	private static final String[] strings;
	// decodes the packed string table
	static {
		String[] decoded = new String[4];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char chunkLength = '\n';
		int pos = -1;
		int key = 88;
		boolean lastBlock = false;
		while(true) {
			pos++;
			if (pos + chunkLength > packed.length()) break;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			for(int i = 0; i < chars.length; i++) {
				int mask;
				switch(i % 7) {
					case 0:
						mask = 51;
						break;
					case 1:
						mask = 68;
						break;
					case 2:
						mask = 84;
						break;
					case 3:
						mask = 99;
						break;
					case 4:
						mask = 84;
						break;
					case 5:
						mask = 22;
						break;
					default:
						mask = 27;
						break;
				}
				chars[i] = (char) (chars[i] ^ (key ^ mask));
			}
			decoded[count++] = new String(chars).intern();
			if((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if(lastBlock) {
				break;
			}
			// the second packed block uses its own key
			packed = "";
			packedLength = "".length();
			chunkLength = '\u0012';
			pos = -1;
			key = 81;
			lastBlock = true;
		}
		strings = decoded;
	}
}
