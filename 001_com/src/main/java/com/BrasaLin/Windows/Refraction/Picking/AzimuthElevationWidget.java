package com.BrasaLin.Windows.Refraction.Picking;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Math.AzimuthSelector;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.geom.Arc2D;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AzimuthElevationWidget extends LinearLayoutWidget implements ComponentListener, ActionListener, ChangeListener, GenericObjectListener.Listener {
	private static final String[] strings;
	
	// Decodes the string table
	static {
		String[] decoded = new String[10];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char partLength = '\u0005';
		int position = -1;
		int key = 74;
		boolean lastPart = false;
		
		while (true) {
			++position;
			char[] chars = (position + partLength <= encoded.length() ? encoded.substring(position, position + partLength) : "").toCharArray();
			
			for (int i = 0; i < chars.length; ++i) {
				int mask;
				switch (i % 7) {
					case 0:
						mask = 67;
						break;
					case 1:
						mask = 104;
						break;
					case 2:
						mask = 16;
						break;
					case 3:
						mask = 96;
						break;
					case 4:
						mask = 23;
						break;
					case 5:
						mask = 97;
						break;
					default:
						mask = 49;
						break;
				}
				chars[i] = (char)(chars[i] ^ (key ^ mask));
			}
			
			decoded[count++] = new String(chars).intern();
			
			if ((position += partLength) < encodedLength) {
				partLength = encoded.charAt(position);
				continue;
			}
			
			if (lastPart) break;
			
			// The second encoded block uses its own key
			encoded = "";
			encodedLength = "".length();
			partLength = '\n';
			position = -1;
			key = 118;
			lastPart = true;
		}
		
		strings = decoded;
	}
	
	protected GenericObjectListener listeners = new GenericObjectListener();
	
	public GenericObjectListener getListeners() {
		return listeners;
	}
	
	protected JCheckBox enableCheckBox = new JCheckBox(strings[2]);
	protected JCheckBox symmetricCheckBox = new JCheckBox(strings[3]);
	
	protected JSlider azimuthSlider = new JSlider();
	protected JSlider elevationSlider = new JSlider();
	protected JTextField azimuthField = new JTextField("");
	protected JTextField elevationField = new JTextField(strings[1]);
	protected WedgePreview wedgePreview = new WedgePreview();
	protected LinearLayoutWidget azimuthPanel;
	protected LinearLayoutWidget elevationPanel;
	
	protected AzimuthSelector selector = new AzimuthSelector();
	
	protected class WedgePreview extends JPanel {
		public double centerAngle = 0;
		public double arcWidth = 45;
		
		public Color backgroundColor = Color.LIGHT_GRAY;
		public Color circleColor = Color.RED;
		public Color wedgeColor = Color.GREEN;
		
		public boolean symmetric = false;
		
		public void paintComponent(Graphics g) {
			try {
				Dimension dim = getSize();
				Graphics2D g2 = (Graphics2D)g;
				
				g2.setColor(backgroundColor);
				g2.fillRect(0, 0, dim.width, dim.height);
				
				int x = dim.width / 2;
				int y = dim.height / 2;
				int r = Math.min(x, y) - 5;
				
				g2.setColor(circleColor);
				g2.fillOval(x - r, y - r, 2 * r, 2 * r);
				
				g2.setColor(wedgeColor);
				
				Arc2D.Double a;
				a = new Arc2D.Double(x - r, y - r, 2 * r, 2 * r, centerAngle - (arcWidth / 2.0), arcWidth, Arc2D.PIE);
				g2.fill(a);
				
				if (symmetric) {
					a = new Arc2D.Double(x - r, y - r, 2 * r, 2 * r, 180 + centerAngle - (arcWidth / 2.0), arcWidth, Arc2D.PIE);
					g2.fill(a);
				}
			}
			catch (Exception ex) {
				ExceptionMonitor.add(ex);
			}
		}
	}
	
	public AzimuthElevationWidget() {
		super(Direction.Vertical, 3, strings[4]);
		
		try {
			LinearLayoutWidget llw = createHorizontal(3, null, 0);
			llw.addComponent(enableCheckBox, 1);
			llw.addComponent(symmetricCheckBox, 1);
			
			llw = createHorizontal(3, null, 10);
			azimuthPanel = llw.createVertical(0, "", 5);
			azimuthPanel.addComponent(new JLabel(strings[5]), 0);
			azimuthPanel.addComponent(azimuthField, 0);
			azimuthPanel.addComponent(azimuthSlider, 0);
			azimuthPanel.addStretch(10);
			
			elevationPanel = llw.createVertical(0, "", 5);
			elevationPanel.addComponent(new JLabel(strings[8]), 0);
			elevationPanel.addComponent(elevationField, 0);
			elevationPanel.addComponent(elevationSlider, 0);
			elevationPanel.addStretch(10);
			
			llw.addComponent(wedgePreview, 5);
			
			int n = 70;
			wedgePreview.setMinimumSize(new Dimension(n, n));
			wedgePreview.setPreferredSize(new Dimension(n, n));
			
			JLabel temp = new JLabel("");
			wedgePreview.backgroundColor = temp.getBackground();
			
			azimuthSlider.setMinimum(0);
			azimuthSlider.setMaximum(359);
			azimuthSlider.setValue(0);
			
			elevationSlider.setMinimum(0);
			elevationSlider.setMaximum(180);
			elevationSlider.setValue(45);
			
			azimuthSlider.addChangeListener(this);
			elevationSlider.addChangeListener(this);
			
			enableCheckBox.addActionListener(this);
			symmetricCheckBox.addActionListener(this);
			
			azimuthField.addActionListener(this);
			elevationField.addActionListener(this);
			
			enableCheckBox.setSelected(false);
			
			azimuthField.setEnabled(enableCheckBox.isSelected());
			azimuthSlider.setEnabled(enableCheckBox.isSelected());
			elevationField.setEnabled(enableCheckBox.isSelected());
			elevationSlider.setEnabled(enableCheckBox.isSelected());
			
			addComponentListener(this);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void applyToEnsemble(Ensemble e, boolean updatePaintFlags) {
		try {
			if (e == null) return;
			
			for (int i = 0; i < e.traceCount(); ++i) {
				EnsembleTrace t = e.trace(i);
				t.m = true;
			}
			
			if (!enableCheckBox.isSelected()) return;
			
			EnsembleHeaderDictionary dictionary = e.dictionary();
			if (!dictionary.containsEntry(strings[9], strings[6])) return;
			
			double ca = Tools_Widget.extractDouble(azimuthField, 0, -720, 720);
			double aw = Tools_Widget.extractDouble(elevationField, 45, 0, 180);
			ca = Math.PI * ca / 180.0;
			aw = Math.PI * aw / 180.0;
			
			selector.setLimits(ca, aw, symmetricCheckBox.isSelected());
			
			wedgePreview.arcWidth = 180.0 * aw / Math.PI;
			wedgePreview.centerAngle = 180.0 * ca / Math.PI;
			wedgePreview.symmetric = symmetricCheckBox.isSelected();
			wedgePreview.repaint();
			
			int aIndex = e.dictionary().getEntryIndex(strings[0], strings[7]);
			for (int i = 0; i < e.traceCount(); ++i) {
				EnsembleTrace t = e.trace(i);
				
				double a = t.header().getDouble(aIndex);
				t.m = selector.accept(a);
				
				if (updatePaintFlags) {
					t.paintInfo.i = t.paintInfo.i && t.m;
				}
			}
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	protected boolean updating = false;
	
	public void stateChanged(ChangeEvent e) {
		try {
			if (updating) return;
					
			if (e.getSource() == azimuthSlider) {
				azimuthField.setText(Integer.toString(azimuthSlider.getValue()));
			}
			
			if (e.getSource() == elevationSlider) {
				elevationField.setText(Integer.toString(elevationSlider.getValue()));
			}
			
			listeners.broadcast(this, null);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void setSelectionEnabled(boolean b) {
		enableCheckBox.setSelected(b);
	}
	
	public boolean isSelectionEnabled() {
		return enableCheckBox.isSelected();
	}
	
	public double getAzimuth() {
		int a = Tools_Widget.extractInteger(azimuthField, 0, -360, 360);
		return Math.PI * a / 180.0;
	}
	
	public void setAzimuth(double az) {
		try {
			int a = (int)(180.0 * az / Math.PI);
			azimuthField.setText(Integer.toString(a));
			updating = true;
			azimuthSlider.setValue(a);
			updating = false;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public double getElevation() {
		int a = Tools_Widget.extractInteger(elevationField, 45, 0, 90);
		return Math.PI * a / 180.0;
	}
	
	public void setElevation(double el) {
		try {
			int a = (int)(180.0 * el / Math.PI);
			elevationField.setText(Integer.toString(a));
			updating = true;
			elevationSlider.setValue(a);
			updating = false;
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}
	
	public void actionPerformed(ActionEvent e) {
		try {
			if (elevationField == e.getSource()) {
				int r = (int)Tools_Widget.extractDouble(elevationField, 45, 0, 180);
				r = Math.max(r, 0);
				r = Math.min(r, 180);
				updating = true;
				elevationSlider.setValue(r);
				updating = false;
			}
			
			if (azimuthField == e.getSource()) {
				int r = (int)Tools_Widget.extractDouble(azimuthField, 0, -720, 720);
				
				while (r < 0) {
					r += 360;
				}
				
				while (r >= 360) {
					r -= 360;
				}
				
				azimuthField.setText(Integer.toString(r));
				updating = true;
				azimuthSlider.setValue(r);
				updating = false;
			}
			
			azimuthField.setEnabled(enableCheckBox.isSelected());
			azimuthSlider.setEnabled(enableCheckBox.isSelected());
			elevationField.setEnabled(enableCheckBox.isSelected());
			elevationSlider.setEnabled(enableCheckBox.isSelected());
			
			listeners.broadcast(this, null);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void handleGenericObjectListener(Object source, Object payload) {
		try {
			listeners.broadcast(this, null);
		}
		catch (Exception ex) {
			ExceptionMonitor.add(ex);
		}
	}

	public void componentHidden(ComponentEvent e) {}
	public void componentMoved(ComponentEvent e) {}
	public void componentResized(ComponentEvent e) {}
	public void componentShown(ComponentEvent e) {}
}
