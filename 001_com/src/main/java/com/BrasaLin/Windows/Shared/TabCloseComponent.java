/*
 * Serves as a custom tab header for a JTabbedPane: a title label followed by a small close button
 * drawn as an X. The label asks the tabbed pane for the title each time its text is read, so it
 * follows setTitleAt with no extra wiring. The button reaches the pane only through a weak
 * reference. When clicked, it looks up which tab owns this header and removes that tab. A shared
 * mouse listener shows the button's etched border only while the pointer is over it.
 */
package com.BrasaLin.Windows.Shared;

import com.SoldeBex.Shared.ExceptionMonitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.lang.ref.WeakReference;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.plaf.basic.BasicButtonUI;

public class TabCloseComponent extends JPanel {

	protected WeakReference<JTabbedPane>
		tabbedPaneRef;

	/**
	 * Uses BasicButtonUI together with an empty updateUI, so a look-and-feel change does not
	 * replace the plain rendering. No content area is filled, so only the X and the hover border
	 * show.
	 */
	private class CloseTabButton extends JButton implements ActionListener {
		
		private BasicStroke
			stroke;
		
		public CloseTabButton() {
			super();
			
			try {
				stroke = new BasicStroke(2);
				int size = 17;
				setPreferredSize(new Dimension(size, size));
				setUI(new BasicButtonUI());
				setContentAreaFilled(false);
				setFocusable(false);
				setBorder(BorderFactory.createEtchedBorder());
				setBorderPainted(false);
				addMouseListener(rolloverListener);
				setRolloverEnabled(true);
				addActionListener(this);
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		
		@Override
		public void actionPerformed(ActionEvent event) {
			try {
				JTabbedPane tabbedPane = tabbedPaneRef.get();
				
				if (tabbedPane == null) {
					return;
				}
				
				// The index is looked up at click time because tab positions shift as other tabs
				// come and go; -1 means this header is not installed, and then nothing is removed.
				int index = tabbedPane.indexOfTabComponent(TabCloseComponent.this);
				
				try {
					if (index != -1) {
						tabbedPane.remove(index);
					}
				} catch(Exception e) {
					throw e;
				}
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		
		@Override
		public void updateUI() {}
		
		@Override
		protected void paintComponent(Graphics g) {
			try {
				super.paintComponent(g);
				// Drawing happens on a copy of the Graphics, so dispose undoes the translate and
				// stroke changes before later painting.
				Graphics2D graphics = (Graphics2D) g.create();
				
				try {
					if (getModel().isPressed()) {
						graphics.translate(1, 1);
					}
				} catch (Exception e) {
					throw e;
				}
					
				try {
					graphics.setStroke(stroke);
					graphics.setColor(Color.BLACK);
					
					if (getModel().isRollover()) {
						graphics.setColor(Color.MAGENTA);
					}
				} catch (Exception e) {
					throw e;
				}
				
				// At the 17-pixel size the strokes run from (6,6) to (10,10) and from (10,6) to
				// (6,10), shifted one pixel right and down while pressed.
				int delta = 6;
				graphics.drawLine(delta, delta, getWidth() - delta - 1, getHeight() - delta - 1);
				graphics.drawLine(getWidth() - delta - 1, delta, delta, getHeight() - delta - 1);
				graphics.dispose();	
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
		
	}

	/**
	 * Shared by every close button; it checks for AbstractButton and toggles the border of
	 * whichever button raised the event.
	 */
	private static final MouseListener
		rolloverListener = new MouseAdapter() {

			@Override
			public void mouseEntered(MouseEvent event) {
				try {
					Component component = event.getComponent();
					if (component instanceof AbstractButton) {
						AbstractButton button = (AbstractButton) component;
						button.setBorderPainted(true);
					}
				} catch (Exception e) {
					ExceptionMonitor.add(e);
				}
			}
			
			@Override
			public void mouseExited(MouseEvent event) {
				try {
					Component component = event.getComponent();
					if (component instanceof AbstractButton) {
						AbstractButton button = (AbstractButton) component;
						button.setBorderPainted(false);
					}
				} catch (Exception e) {
					ExceptionMonitor.add(e);
				}
			}

	};
	
	private static final String
		nullMessage;
	
	// Decodes the obfuscated message with a rotating XOR key.
	static {
		char[] chars = "".toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 7) {
				case 0:
					key = 27;
					break;
				case 1:
					key = 75;
					break;
				case 2:
					key = 63;
					break;
				case 3:
					key = 100;
					break;
				case 4:
					key = 111;
					break;
				case 5:
					key = 60;
					break;
				default:
					key = 51;
					break;
			}
			chars[index] = (char) (chars[index] ^ (112 ^ key));
		}
		nullMessage = new String(chars).intern();
	}
	
	public TabCloseComponent(JTabbedPane tabbedPane) {
		super(new FlowLayout(FlowLayout.LEFT, 0, 0));
		
		try {	
			// A null pane throws here and lands in the catch below, so the error goes to
			// ExceptionMonitor and the header is left without a label or button.
			if (tabbedPane == null) {
				throw new NullPointerException(nullMessage);
			}
			
			tabbedPaneRef = new WeakReference<JTabbedPane>(tabbedPane);
			setOpaque(false);
			
			JLabel titleLabel = new JLabel() {
				
				@Override
				public String getText() {
					int index = tabbedPane.indexOfTabComponent(TabCloseComponent.this);
					if (index != -1) {
						return tabbedPane.getTitleAt(index);
					}
					// Before the header is placed on a tab, or after its tab is removed, there is
					// no title and the label shows no text.
					return null;
				}
			};
			add(titleLabel);
			titleLabel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
			JButton closeButton = new CloseTabButton();
			add(closeButton);
			setBorder(BorderFactory.createEmptyBorder(2, 0, 0, 0));
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
	}

}
