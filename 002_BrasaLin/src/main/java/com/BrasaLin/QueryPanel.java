/*
 * Shows two preview rows, each choosing an item, a prefix length and a prefix mode, and each
 * showing the histogram that DataSource.query returns for that choice. A row's action button sends
 * a binned QueryRequest through DataSource.submit. The constructor builds a bar with apply and
 * reload buttons and the two SummaryPanel rows, registers this panel with each row's combo box,
 * selector wrapper and model and with the Messenger singleton, then loads item names. Combo
 * changes and notifications that do not come from a row's model end in refreshPreviews, which
 * queries every row again. A cell selection in a row's model instead moves every row to that
 * cell's page.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.JButton;
import com.BrasaLin.Refraction.RefractionModel;

/**
 * Panel with a button bar and two preview rows; each row picks an item and a prefix length
 * and can submit a query request.
 */
public class QueryPanel extends LinearLayoutWidget implements ActionListener, Messenger.Listener, Titled, GenericObjectListener.Listener, ItemListener, ComponentInfo {
	
	protected JButton applyButton;
	protected JButton reloadButton;
	/**
	 * Filled by the constructor in display order; every refresh and event handler walks this list.
	 */
	protected ArrayList<SummaryPanel> rows = new ArrayList<SummaryPanel>();
	
	/**
	 * Created on the first row action made while ProjectSession has a range filter, and reused
	 * after that.
	 */
	protected FilterOptions filterOptions;
	
	@Override
	public boolean isAvailable() {
		return true;
	}
	
	@Override
	public String getDetail() {
		return ks[0];
	}
	
	@Override
	public String getTitle() {
		return ks[1];
	}
	
	@Override
	public String getDescription() {
		return ks[2];
	}
	
	// --------------------------------------------------------------------------------
	// constructor
	// --------------------------------------------------------------------------------
	
	public QueryPanel() {
		super(Direction.Vertical, 0, null);
		try {
			
			// ================================================================================
			// handle button bar:
			// ================================================================================
			LinearLayoutWidget bbar = createHorizontal(3, null, 0);
			applyButton = bbar.createButton(ks[5], this, 0);
			reloadButton = bbar.createButton(ks[3], this, 0);
			bbar.addStretch(10);
			
			// ================================================================================
			// handle previews:
			// ================================================================================
			LinearLayoutWidget previews = createVertical(3, null, 10);
			// Builds two rows with alternating tints: row 0 uses (245,255,255) and row 1 uses
			// (255,255,245).
			for(int i = 0; i < 2; i++){
				Color backColor = i % 2 == 0 ? new Color(245, 255, 255) : new Color(255, 255, 245);
				SummaryPanel row = new SummaryPanel(this, backColor, this);
				previews.addComponent(row, 10);
				
				// preselect the default entry:
				row.comboWrapper.setPreferredSelected(ks[4]);
				
				// wire up combo box:
				for(int j = 1; j < 10; j++) row.comboBox.addItem(ks[6] + Integer.toString(j));
				// Nine entries were just added with suffixes 1 to 9, so combo index k means prefix
				// length k+1; index 0 starts each row at length 1.
				row.comboBox.setSelectedIndex(0); 
				rows.add(row);
				
				// Listeners are attached after the initial selection, so building the rows does
				// not fire a refresh before both rows exist.
				row.comboBox.addItemListener(this);
				row.comboWrapper.listener().addListener(this);
				
				// Lets the row's model notify this panel; handleGenericObjectListener tells these
				// notifications apart by their sender.
				row.model.listeners.addListener(this);
				
			}
			
			// ================================================================================
			// common wire-up stuff:
			// ================================================================================
			
			Tools_FontChanger.changeSizeOfFont(this, -2, null, true);
			
			// ------------------------------------ register with the messenger:
			Messenger cm = Messenger.singleton();
			cm.addListener(this);
			
			// Runs only after both rows exist, because it fills every row's selector.
			refreshItemLists();
		} catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	/**
	 * Reloads the item names into each row's selector and refreshes the previews.
	 */
	protected void refreshItemLists() {
		try {
			ArrayList itemList = new DataSource().getItemNames();
			// Every row gets the same item list, and the previews are then queried again with the
			// new selections.
			for(SummaryPanel row : rows) row.comboWrapper.setStringArray(itemList);
			refreshPreviews();
		} catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	protected void refreshPreviews() {
		try {
			DataSource sdf = new DataSource();
			for(SummaryPanel row : rows) {
				String itemName = row.comboWrapper.getSelectedString();
				// Combo index plus one gives the prefix length; for example, index 2 queries with
				// length 3.
				int prefixLength = row.comboBox.getSelectedIndex() + 1;
				boolean justUsePrefix = row.firstRadio.isSelected();
				row.model.histogram = sdf.query(itemName, prefixLength, justUsePrefix);
				row.model.repaint();
				// Each row's histogram is replaced and repainted, and the row's labels are
				// cleared, so old selection labels do not describe a new histogram.
				row.clearLabels();
				
			}
		} catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void handleGenericObjectListener(Object sender, Object notes) {
		try {
			// -9999 marks "not from a row model"; a model whose selectedCell is negative is
			// handled the same way, and if both rows matched, the later row's cell would win.
			int selectedCellIndex = -9999;
			for(SummaryPanel row : rows){
				if(sender == row.model) selectedCellIndex = row.model.selectedCell;
			}
			if(selectedCellIndex < 0) {
				// notification not from a preview model: refresh all previews
				refreshPreviews();
			}else {
				// update pages in each of the models:
				for(SummaryPanel row : rows){
					// Every row, including the sender, moves to the same page index so the
					// previews stay aligned.
					row.updatePage(selectedCellIndex);
				}
			}
		} catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
	
	@Override
	public void onValueChanged(ChangeSource sender, String newValue) {
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			DataSource dataSource = new DataSource();
			// The apply button submits a new QueryRequest with its default field values and
			// returns without refreshing the previews.
			if(e.getSource() == applyButton) {
				QueryRequest qr = new QueryRequest();
				dataSource.submit(qr);
				return;
			}else if(e.getSource() == reloadButton) {
				refreshItemLists();
				return;
			}else{
				for(SummaryPanel row : rows) {
					if(e.getSource() == row.actionButton) {
						String itemName = row.comboWrapper.getSelectedString();
						int prefixLength = row.comboBox.getSelectedIndex() + 1;
						boolean justUsePrefix = row.firstRadio.isSelected();
						// A null preview result stops the handler before any request is built or
						// submitted.
						if(dataSource.query(itemName, prefixLength, justUsePrefix) == null) {
							return;
						}
						// The bin count is read from the row's text field as a double and narrowed
						// to float for binCount.
						double numBins_double = Tools_Widget.extractDouble(row.textField, 20, 5, 1000);
						float numBins_float = (float) numBins_double; // cast down a bit
						QueryRequest qr = new QueryRequest();
						
						qr.usePrefix = justUsePrefix;
						qr.prefixLength = prefixLength;
						qr.itemName = itemName;
						qr.binCount=numBins_float;
						
						// Selection and filter flags are set only when ProjectSession has a range
						// filter; if reading the options fails, the error is logged and the
						// request is still sent with the selection and its remaining flags at
						// their defaults.
						if(ProjectSession.get().getRangeFilter() != null) {
							qr.selection=ProjectSession.get().getRangeFilter();
							try {
								// try load up filter options
								if(filterOptions == null) this.filterOptions = new FilterOptions(true);
								filterOptions.update();
								qr.excludeMissing=filterOptions.excludeMissingCheck.isSelected();
								qr.insideSelection=filterOptions.insideSelectionCheck.isSelected();
								qr.outsideSelection=filterOptions.outsideSelectionCheck.isSelected();
								qr.excludeZeros=filterOptions.excludeZerosCheck.isSelected();
							} catch(Exception ee){
								ExceptionMonitor.add(ee);
							}
						}
						StatsModel.Histogram counts = dataSource.submit(qr);
						
						// refreshPreviews replaces every row's histogram, so the submitted counts
						// are assigned after it to keep them on the clicked row.
						refreshPreviews();
						row.model.histogram = counts;
						row.model.repaint();
						return;
					}
				}
			}
			// Reached only when the source matches no known button; all previews are refreshed.
			refreshPreviews();
		} catch(Exception ee){
			ExceptionMonitor.add(ee);
		}
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) {
		try {
			// Any combo change refreshes both rows, not just the row that changed.
			refreshPreviews();
		} catch(Exception ee){
			ExceptionMonitor.add(ee);
		}
		
	}
	
	@Override
	public void handleMessenger(com.SoldeBex.Shared.Messenger.Message m, Object source, Object notes) {
	}
	
	// ================================================================================
	// encoded string table
	// ================================================================================
	private static final String[] ks;
	
	static {
		// Seven entries: 0 to 2 are the detail, title and description, 3 is the reload text, 4 the
		// preselected item, 5 the apply text and 6 the prefix for combo entries.
		String[] encoded = { "", "", "", "", "", "", "" };
		ks = new String[encoded.length];
		for(int i = 0; i < encoded.length; i++) ks[i] = decode(encoded[i]);
	}
	
	/**
	 * Each character is XORed with one of five keys chosen by its index modulo 5, and the result
	 * is interned.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for(int i = 0; i < chars.length; i++) {
			int key;
			switch(i % 5) {
				case 0:
					key = 61;
					break;
				case 1:
					key = 123;
					break;
				case 2:
					key = 104;
					break;
				case 3:
					key = 95;
					break;
				default:
					key = 125;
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
