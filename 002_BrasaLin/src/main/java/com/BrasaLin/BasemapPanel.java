/*
 * Draws the active dataset's outline on a map canvas that can zoom and pan, below a bar with one
 * button. Pressing the button calls renderMap, which clears the view's layers and asks createLayer
 * for a black, unfilled outline layer of width 3 built from ProjectSession's active dataset. It
 * then adds the settings layer, selects the Basemap layer type and refreshes. With no active
 * dataset the view is only cleared and refreshed. Exceptions go to ExceptionMonitor and do not
 * propagate.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import com.BrasaLin.Refraction.RefractionModel;

public class BasemapPanel extends LinearLayoutWidget implements ActionListener, ItemListener {
	
	public MapCanvas plotCanvas;
	public JButton runButton;
	
	public SettingsModel settings = new SettingsModel();
	public RangeFilter dataSource;
	
	/**
	 * Holds the layer built by the latest renderMap; it is reset to null at the start of each
	 * render, so it stays null when there is no dataset or createLayer throws.
	 */
	protected MapLayer currentLayer = null;
	
	public LinearLayoutWidget buttonBar;
	
	@Override
	public void itemStateChanged(ItemEvent e) {
	}
	
	/**
	 * Marks the settings layer inactive without changing the view's layers.
	 */
	public void resetState() {
		try {
			settings.active = false;
			
			if(ProjectSession.get().getActiveDataset() != null) return;
		} catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	public void renderMap() {
		try {
			
			currentLayer = null;
			ChartView chartView = plotCanvas.getView();
			// Clearing first means a second button press replaces the outline instead of adding
			// another copy.
			chartView.clearLayers();
			
			// nothing to draw without an active dataset:
			if(ProjectSession.get().getActiveDataset() == null) {
				chartView.refresh();
				return;
			}
			
			DrawableItem cachedItem = null;
			if(cachedItem != null) {
				cachedItem.reused = true;
				chartView.addLayer(cachedItem, 0);
			} else {
				try {
					// A failure while building the outline is printed and skipped, so the settings
					// layer is still added and the view still refreshed.
					currentLayer = createLayer();
					chartView.addLayer(currentLayer, 0);
				}catch(Exception ee){
					ee.printStackTrace();
				}
			}
			
			chartView.addLayer(settings, 0);
			
			chartView.getLayerSelector().select(LayerType.Basemap);
			chartView.refresh();
		} catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			renderMap();
		} catch(Exception ee){
			ExceptionMonitor.add(ee);
		}
	}
	
	final ParentWidget owner;
	
	/**
	 * Builds the button bar first, then the canvas; the canvas is added with weight 10 and the bar
	 * with 0.
	 */
	public BasemapPanel(ParentWidget owner, boolean withListener) {
		super(Direction.Vertical, 0, null);
		this.owner = owner;
		try {
			buttonBar = createHorizontal(0, null, 0);
			runButton = buttonBar.createButton(ds[0], this, 0);
			buttonBar.addStretch(10);
			
			Tools_FontChanger.changeSizeOfFont(buttonBar, -2, null, true);
			
			plotCanvas = new MapCanvas(true);
			plotCanvas.enableZoom(true, true);
			plotCanvas.enablePan(true, true);
			
			// Zoom is reset after zoom and pan are enabled, so the view opens at its default
			// extent.
			plotCanvas.getView().resetZoom();
			
			addComponent(plotCanvas, 10);
		} catch(Exception e){
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Returns null when there is no active dataset or when building fails (the error is logged),
	 * so callers get null in both cases; ds[2] becomes the layer's name and ds[1] its label.
	 */
	public MapLayer createLayer() {
		try {
			
			if(ProjectSession.get().getActiveDataset() == null) return null;
			
			MapLayer layer = new MapLayer();
			
			layer.setOutline(ProjectSession.get().getActiveDataset().getOutline());
			
			layer.setName(ds[2]);
			layer.setLabel(ds[1]);
			layer.filled = false;
			layer.color = Color.BLACK;
			layer.lineWidth = 3;
			
			return layer;
		} catch(Exception e){
			ExceptionMonitor.add(e);
		}
		return null;
	}
	
	// ================================================================================
	// encoded string table
	// ================================================================================
	private static final String[] ds;
	
	static {
		// Fills ds once when the class loads; index 0 is the button text, 1 the layer label and 2
		// the layer name.
		String[] encoded = { "", "", "" };
		ds = new String[encoded.length];
		for(int i = 0; i < encoded.length; i++) ds[i] = decode(encoded[i]);
	}
	
	/**
	 * XORs each character with one of five keys chosen by its index modulo 5, so the sixth
	 * character reuses the first key; running the result through again gives back the input.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for(int i = 0; i < chars.length; i++) {
			int key;
			switch(i % 5) {
				case 0:
					key = 40;
					break;
				case 1:
					key = 67;
					break;
				case 2:
					key = 44;
					break;
				case 3:
					key = 44;
					break;
				default:
					key = 81;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
// ================================================================================
// __EOF__
// ================================================================================
