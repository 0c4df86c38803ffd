/*
 * Shows two stacked rows, each pairing controls (a source, a count from 1 to 9, threshold or
 * interval mode) with a log-scale histogram built by the model's RefractionCalculator.
 * updateResults recomputes every row's histogram from that row's current controls and repaints it.
 * It runs after construction (through refreshChoices), on combo changes, on mode radio clicks and
 * on refresh. Hovering a histogram broadcasts its nearest bar index, and every row then shows
 * cumulative counts split at that index. A row's run button builds a DelayTimeAction from the
 * row's settings and a typed value, optionally adds picking options from a dialog, and executes it
 * on the model.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeAction;
import com.BrasaLin.Refraction.RefractionCalculator;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Refraction.Picking.PickingOptionsDialog;
import com.BrasaLin.Windows.Shared.Observer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class DelayTimePanel extends LinearLayoutWidget implements ActionListener, Messenger.Listener, Observer.Listener, GenericObjectListener.Listener, ItemListener, ApplicationFrame {
	/**
	 * Lays out a controls column on the left and the histogram on the right with weight 10; result
	 * labels hold a single space until clearLabels or showCounts runs.
	 */
	protected class DelayRow extends LinearLayoutWidget{
		public HistogramPanel histogram = new HistogramPanel();

		public ComboStringListWrapper sourceSelector = new ComboStringListWrapper();
		public JComboBox<String> countCombo = new JComboBox<String>();

		public ButtonGroup modeGroup = new ButtonGroup();
		public JRadioButton thresholdRadio = new JRadioButton(rowStrings[7]);
		public JRadioButton intervalRadio = new JRadioButton(rowStrings[1]);

		public JButton runButton;
		public JTextField valueField = new JTextField(rowStrings[8]);

		public JLabel indexLabel = new JLabel(" ");
		public JLabel lowerCountLabel = new JLabel(" ");
		public JLabel upperCountLabel = new JLabel(" ");
		public JLabel shareLabel = new JLabel(" ");

		public DelayRow(Color background, ActionListener listener){
			super(Direction.Horizontal, 0, null);

			try{
				// Controls
				LinearLayoutWidget panel = createVertical(0, null, 0);
				LinearLayoutWidget layout = panel.createVertical(0, rowStrings[14], 0);
				layout.addComponent(sourceSelector, 0);
				layout.addComponent(countCombo, 0);

				layout = panel.createVertical(0, rowStrings[13], 0);
				layout.addComponent(thresholdRadio, 0);
				layout.addComponent(intervalRadio, 0);

				modeGroup.add(thresholdRadio);
				modeGroup.add(intervalRadio);
				// Interval is the default mode, so a fresh row computes with threshold false.
				intervalRadio.setSelected(true);

				// Radio clicks reach the outer actionPerformed, which matches no run button and
				// falls through to updateResults, so switching mode recomputes the histogram.
				thresholdRadio.addActionListener(listener);
				intervalRadio.addActionListener(listener);

				// Results
				layout = panel.createVertical(0, rowStrings[10], 0);
				layout.addComponent(indexLabel, 0);
				layout.addComponent(lowerCountLabel, 0);
				layout.addComponent(upperCountLabel, 0);
				layout.addComponent(shareLabel, 0);

				// Assign
				layout = panel.createVertical(0, rowStrings[11], 0);
				// actionPerformed compares the event source against this button to find which row
				// was pressed.
				runButton = layout.createButton(rowStrings[2], listener, 0);

				layout.addComponent(new JLabel(rowStrings[5]), 0);
				layout.addComponent(valueField, 0);
				panel.addStretch(10);

				// Histogram
				addComponent(histogram, 10);
				histogram.background = background;
			}
			catch(Exception e){ExceptionMonitor.add(e);}
		}

		/**
		 * Splits the bins at index: lower sums bins 0 through index inclusive and upper sums the
		 * rest. For bins {3,5,2} and index 1, lower is 8, upper is 2 and the share is
		 * 100*8/10.001, about 79.99; the shown index is 1-based.
		 */
		public void showCounts(int index){
			try{
				// Labels are reset first so a row with no data shows placeholders instead of stale
				// numbers.
				clearLabels();

				if(histogram.data == null){return;}

				// The index is clamped because the hover index comes from whichever histogram was
				// moved over, and this row may have fewer bins; with an empty bin array it ends at
				// -1 and both sums stay zero.
				index = Math.max(index,0);
				index = Math.min(index,histogram.data.importItem.length - 1);

				int lower = 0;
				for(int i = 0; i <= index; i++){lower += histogram.data.importItem[i];}

				int upper = 0;
				for(int i = index + 1; i < histogram.data.importItem.length; i++){upper += histogram.data.importItem[i];}

				double total = lower + upper;

				// The 0.001 keeps the division finite when every bin is zero, giving 0 instead of
				// NaN.
				double lowerPercentage = 100.0 * lower / (0.001 + total);
				double upperPercentage = 100.0 * upper / (0.001 + total);

				String share = Tools_Strings.getString(lowerPercentage,3);

				indexLabel.setText(rowStrings[4] + Integer.toString(index + 1));
				lowerCountLabel.setText(rowStrings[12] + Integer.toString(lower));
				upperCountLabel.setText(rowStrings[9] + Integer.toString(upper));
				shareLabel.setText(rowStrings[0] + share);
			}
			catch(Exception e){ExceptionMonitor.add(e);}
		}

		public void clearLabels(){
			indexLabel.setText(rowStrings[6]);
			lowerCountLabel.setText(rowStrings[3]);
			upperCountLabel.setText(rowStrings[3]);
			shareLabel.setText(rowStrings[3]);
		}

		/**
		 * Starts as 15 entries and is filled by the static block below; labels index into it
		 * directly.
		 */
		private static final String[] rowStrings = java.util.Collections.nCopies(15, "").toArray(new String[0]);

		static{
			int[] table = {86, 95, 41, 67, 56, 23, 50};
			// The first call fills from index 0 with a first chunk of length 15 and key 19; the
			// second continues at the returned index with its own length and key.
			int count = unpack(rowStrings, 0, "", 15, 19, table);
			unpack(rowStrings, count, "", 20, 37, table);
		}
	}

	/**
	 * Draws bins as bars on a log10 scale and records each bar's centre x in barX, so pointer
	 * motion can be mapped to the nearest bar.
	 */
	protected class HistogramPanel extends JPanel implements MouseMotionListener{
		public RefractionCalculator.FftAmplitudeAttribute data = null;
		public boolean painted = false;

		/**
		 * Resized during painting to match the bin count.
		 */
		public int[] barX = new int[100];

		public Color background;
		public GenericObjectListener selectionBroadcaster = new GenericObjectListener();
		/**
		 * Read by the outer handleGenericObjectListener after each broadcast.
		 */
		public int selectedIndex = 0;

		public HistogramPanel(){
			addMouseMotionListener(this);

		}

		@Override
		public void mouseDragged(MouseEvent e){}
		@Override
		public void mouseMoved(MouseEvent e){
			try{
				// Until a paint completes, barX holds no real positions, so hovering is ignored.
				if(painted == false){return;}

				selectedIndex = 0;

				int minimum = 100000;

				// Linear scan for the smallest horizontal distance; the strict < keeps the earlier
				// bar on ties, so with bars at 95 and 105, pointer x 100 picks the one at 95.
				for(int i = 0; i < barX.length; i++){
					if(Math.abs(e.getX() - barX[i]) < minimum){
						minimum = Math.abs(e.getX() - barX[i]);
						selectedIndex = i;
					}
				}

				// No data is sent; listeners read selectedIndex from the source.
				selectionBroadcaster.broadcast(this,null);
			}
			catch(Exception ex){ExceptionMonitor.add(ex);}
		}

		@Override
		public void paintComponent(Graphics graphics){
			try{
				// Cleared first so that missing data or an exception part-way through leaves
				// hovering disabled.
				painted = false;

				Dimension dimension = getSize();

				Graphics2D graphics2D = (Graphics2D) graphics;
				graphics2D.setColor(background);
				graphics2D.fillRect(0,0,dimension.width,dimension.height);

				if(data == null){return;}

				// Left margin for the value labels and bottom margin for bin numbers and the axis
				// title.
				int x = 90;
				int y = 40;

				// Bars
				int fullBarWidth = (dimension.width - x) / (data.importItem.length);
				fullBarWidth = Math.max(fullBarWidth,5);

				int barWidth = fullBarWidth - 3;
				if(barWidth % 2 == 0){barWidth++;}
				barWidth = barWidth / 2;

				int barSpacing = fullBarWidth - (2 * barWidth + 1);

				int maxValue = data.ValueSource();

				// range becomes the smallest power of ten not below maxValue, at least 10: a
				// maxValue of 350 gives 1000 and a maxValue of 10 stays 10.
				int range = 10;
				while(maxValue > range){range *= 10;}

				int axisY = dimension.height - y;
				int maxY = axisY - 7;
				int minY = 7;

				// Pixels per decade, negative because screen y grows downward: a count of 1 sits
				// at maxY and range sits at minY. With height 300 and range 1000, factor is -246/3
				// = -82, so 100 lands at y 89.
				double factor = (minY - maxY) / Math.log10(range);
				double yO = maxY;

				int textHeight = graphics2D.getFontMetrics().getHeight();

				// Labels
				for(int i = 1; i <= range; i *= 10){
					double log = Math.log10(i);

					int yy = (int) (yO + log * factor);

					graphics2D.setColor(Color.LIGHT_GRAY);
					graphics2D.drawLine(x,yy,dimension.width,yy);

					String string = Integer.toString(i);
					int width = graphics2D.getFontMetrics().stringWidth(string);

					graphics2D.setColor(Color.black);
					graphics2D.drawString(string,x - width - 3,yy + 4);
				}

				graphics2D.setColor(Color.LIGHT_GRAY);
				graphics2D.drawLine(x,0,x,axisY);
				graphics2D.drawLine(x,axisY,dimension.width,axisY);

				// Keeps barX the same length as the bins so mouseMoved searches only real bars.
				if(barX.length != data.importItem.length){barX = new int[data.importItem.length];}

				int xx = x + 1 + fullBarWidth / 2;
				int lastX = -9999;

				for(int i = 0; i < data.importItem.length; i++){
					barX[i] = xx;

					// Empty bins get no bar since log10(0) is undefined; a count of 1 draws a 7 px
					// stub up to maxY.
					if(data.importItem[i] >= 1){
						double log = Math.log10(data.importItem[i]);
						int yy = (int) (yO + log * factor);

						graphics2D.setColor(Color.BLUE);
						for(int j = -barWidth; j <= barWidth; j++){graphics2D.drawLine(xx + j,axisY,xx + j,yy);}
					}

					String string = Integer.toString(i + 1);
					int width = graphics2D.getFontMetrics().stringWidth(string);
					int labelX = xx - width / 2;

					// A bin number is drawn only if it starts past the previous label's end plus
					// 12 px, so crowded bins show only some numbers.
					if(labelX > lastX){
						graphics2D.setColor(Color.black);
						graphics2D.drawString(string,labelX,axisY + 2 + textHeight);

						lastX = labelX + width + 12;
					}

					xx += fullBarWidth;
				}

				// Axis
				graphics2D.setColor(Color.black);
				// The title's left edge, not its centre, sits at mid-width.
				graphics2D.drawString(axisLabel,dimension.width / 2,dimension.height - 3);

				painted = true;
			}
			catch(Exception e){ExceptionMonitor.add(e);}
		}

		/**
		 * Computed once at class load with key 111.
		 */
		private static final String axisLabel = unscramble("", 111, new int[]{12, 13, 107, 4, 95, 86, 29});
	}

	/**
	 * Filled in the constructor in display order; handlers loop over it to match event sources to
	 * rows.
	 */
	protected ArrayList<DelayRow> rows;

	public DelayTimePanel(){
		super(Direction.Vertical, 0, null);

		rows = new ArrayList<DelayRow>();

		try{
			// Buttons
			LinearLayoutWidget panel = createHorizontal(3, null, 0);
			newButton = panel.createButton(strings[0],this, 0);
			refreshButton = panel.createButton(strings[1],this, 0);
			panel.addStretch(10);

			// Histograms
			LinearLayoutWidget combined = createVertical(3, null, 10);

			for(int i = 0; i < 2; i++){
				Color background = new Color(255,255,245);
				// Even and odd rows get different tints.
				if(i % 2 == 0){background = new Color(245,255,255);}

				DelayRow row = new DelayRow(background,this);
				combined.addComponent(row,10);
				// The preference is set before any choices exist; refreshChoices supplies the list
				// afterwards.
				row.sourceSelector.setPreferredSelected(strings[6]);

				// Adds 9 items; selected index + 1 becomes the fftLength passed to calculate.
				for(int j = 1; j < 10; j++){row.countCombo.addItem(strings[3] + Integer.toString(j));}
				row.countCombo.setSelectedIndex(0);

				rows.add(row);

				// Added after preselecting so filling the combo triggers no recompute while rows
				// are still being built.
				row.countCombo.addItemListener(this);

				// Source changes and histogram hovers share one handler, which tells them apart by
				// source identity.
				row.sourceSelector.listener().addListener(this);
				row.histogram.selectionBroadcaster.addListener(this);
			}

			Tools_FontChanger.changeSizeOfFont(this,-2,null,true);

			Messenger.singleton().addListener(this);

			// Fills the source lists and computes the first histograms.
			refreshChoices();
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}

	////////////////////////////////////////

	protected JButton newButton;
	protected JButton refreshButton;

	protected PickingOptionsDialog pickerOptions;

	////////////////////////////////////////

	protected void refreshChoices(){
		try{
			RefractionCalculator maker = RefractionModel.getModel().getCalculator();
			ArrayList<String> sourceNames = maker.getSourceNames();

			for(DelayRow row:rows){row.sourceSelector.setStringArray(sourceNames);}

			updateResults();
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}

	/**
	 * Recomputes each row from its selector, count and mode; a null result leaves that histogram
	 * blank, and labels are cleared because an earlier hover reading no longer applies.
	 */
	protected void updateResults(){
		try{
			RefractionCalculator maker = RefractionModel.getModel().getCalculator();

			for(DelayRow row:rows){
				String source = row.sourceSelector.getSelectedString();
				int fftLength = row.countCombo.getSelectedIndex() + 1;
				boolean threshold = row.thresholdRadio.isSelected();

				row.histogram.data = maker.calculate(source,fftLength,threshold);
				row.histogram.repaint();
				row.clearLabels();
			}
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}

	////////////////////////////////////////

	@Override
	public String getTitle(){
		return strings[4];
	}

	@Override
	public String getSubtitle(){
		return strings[5];
	}

	@Override
	public String getTooltip(){
		return strings[2];
	}

	@Override
	public boolean isAvailable(){return true;}

	////////////////////////////////////////

	@Override
	public void onCommand(Observer subject, String value){}
	public void handleMessenger(Messenger.Message message, Object source, Object data){}

	@Override
	public void handleGenericObjectListener(Object source, Object data){
		try{
			// -9999 marks that the source was not a histogram.
			int index = -9999;
			for(DelayRow row:rows){if(source == row.histogram){index = row.histogram.selectedIndex;}}

			// Non-histogram sources (source selector changes) trigger a full recompute.
			if(index < 0){
				updateResults();
				return;
			}

			// Every row shows counts at the same index so rows can be compared bin for bin.
			for(DelayRow row:rows){row.showCounts(index);}
		}
		catch(Exception e){ExceptionMonitor.add(e);}
	}

	@Override
	public void itemStateChanged(ItemEvent event){
		// JComboBox fires both a deselect and a select event, so one change can recompute twice.
		try{updateResults();}
		catch(Exception e){ExceptionMonitor.add(e);}
	}

	@Override
	public void actionPerformed(ActionEvent e){
		try{
			RefractionCalculator maker = RefractionModel.getModel().getCalculator();

			if(e.getSource() == newButton){
				// The new button executes an action with its default field values.
				DelayTimeAction action = new DelayTimeAction();
				RefractionModel.getModel().execute(action);
			}
			else if(e.getSource() == refreshButton){refreshChoices();}
			else{
				for(DelayRow row:rows){
					if(e.getSource() == row.runButton){
						String source = row.sourceSelector.getSelectedString();
						int fftLength = row.countCombo.getSelectedIndex() + 1;
						boolean threshold = row.thresholdRadio.isSelected();

						RefractionCalculator.FftAmplitudeAttribute result = maker.calculate(source,fftLength,threshold);
						// Without a result nothing is executed and no recompute happens.
						if(result == null){return;}

						float value = (float)Tools_Widget.extractDouble(row.valueField,20.0,5.0,1000.0);

						DelayTimeAction action = new DelayTimeAction();

						action.threshold = threshold;
						action.count = fftLength;
						action.source = source;
						action.value = value;

						// Picking options are gathered only when the model has a pick source.
						if(RefractionModel.getModel().getPickSource() != null){
							action.pickSource = RefractionModel.getModel().getPickSource();

							// A dialog failure is logged but the action still runs with the fields
							// already set.
							try{
								// Created lazily and reused across runs.
								if(pickerOptions == null){pickerOptions = new PickingOptionsDialog(true);}

								pickerOptions.showDialog();

								action.firstMode = pickerOptions.radioFirst.isSelected();

								action.optionOne = pickerOptions.optionOneBox.isSelected();
								action.optionTwo = pickerOptions.optionTwoBox.isSelected();
								action.optionThree = pickerOptions.optionThreeBox.isSelected();
							}
							catch(Exception ex){ExceptionMonitor.add(ex);}
						}

						RefractionModel.getModel().execute(action);

						// Histograms are recomputed after the action runs.
						updateResults();
						return;
					}
				}

				// Reached by mode radio clicks.
				updateResults();
			}
		}
		catch(Exception ex){ExceptionMonitor.add(ex);}
	}

	////////////////////////////////////////

	// Reverses the XOR scrambling of a string constant
	private static String unscramble(String text, int key, int[] table){
		char[] chars = text.toCharArray();
		// Each char is XORed with key ^ table[i % 7]; XOR undoes itself, so the same step maps
		// both ways, and intern makes equal results share one instance.
		for(int i = 0; i < chars.length; i++){chars[i] = (char) (chars[i] ^ (key ^ table[i % 7]));}
		return new String(chars).intern();
	}

	// Splits a scrambled blob into length-prefixed chunks, unscrambles each into target and returns the next free index
	private static int unpack(String[] target, int start, String blob, int firstLength, int key, int[] table){
		int index = start;
		int length = firstLength;
		int position = 0;
		while(true){
			target[index++] = unscramble((position + length <= blob.length() ? blob.substring(position, position + length) : ""), key, table);
			position += length;
			if(position >= blob.length()){return index;}
			length = blob.charAt(position);
			position++;
		}
	}

	/**
	 * Seven entries for the outer panel's button texts, titles and preferred source.
	 */
	private static final String[] strings = java.util.Collections.nCopies(7, "").toArray(new String[0]);

	static{
		// The same table serves both calls; the second continues at the index the first returns.
		int[] table = {19, 85, 34, 82, 53, 88, 103};
		int count = unpack(strings, 0, "", 26, 97, table);
		unpack(strings, count, "", 14, 107, table);
	}
}
