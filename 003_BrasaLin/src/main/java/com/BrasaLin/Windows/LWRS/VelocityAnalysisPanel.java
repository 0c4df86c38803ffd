/*
 * Builds a horizontal split panel for velocity analysis of a seismic line. The left side is a
 * toolbar holding stack options, a parameter form, a sequence widget and pick controls. The right
 * side is a tab set of semblance, plot, sequence and three gather views. The dataset always comes
 * from the stack options panel through getDataset, and the sequence worker made on the left is
 * shared with the right-side views, so the left side must be built first. Clicking a pick on the
 * plot tab shows the nearest stack location's semblance. The recompute button sends the form
 * values to the refraction model as a QC job, and a recompute message or a stack panel change
 * pushes the dataset into every data view.
 */
package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Widget;
import com.SoldeBex.Windows.Shared.GridLayoutWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Action.QC.QcContext;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.PickSet;
import com.BrasaLin.Stack.StackLocation;
import com.BrasaLin.Stack.StackParameters;
import com.BrasaLin.Tools.ButtonIcon;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Ensemble.Sequence.SequenceWidget;
import com.BrasaLin.Windows.Java2D.Paintables.GridPaintable;
import com.BrasaLin.Windows.Java2D.ChartStyles;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Canvas;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ControlPointHandler;
import com.BrasaLin.Windows.Refraction.Picking.RuntimeFlags;
import com.BrasaLin.Windows.Shared.LayerPanel;
import com.BrasaLin.Windows.Stack.OptionFlags;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Each listener callback wraps its work in try/catch and hands failures to ExceptionMonitor, so an
 * exception thrown while handling a Swing or messenger event is logged rather than propagated to
 * the caller.
 */
public class VelocityAnalysisPanel extends JSplitPane
	implements ItemListener, GenericObjectListener.Listener, Messenger.Listener,
	           ActionListener, ChangeListener, ApplicationFrame
{

	// Composition.

	protected LwrsContext.EnsembleHolder holder = new LwrsContext.EnsembleHolder();  // for sub-panels

	/**
	 * Built with this panel as its listener; its notifications arrive in
	 * handleGenericObjectListener, where source == stackPanel triggers refreshViews.
	 */
	protected OptionFlags stackPanel;             // left-panel components
	protected LayerPanel toolbar = new LayerPanel();
	protected SequenceWidget sequenceWidget;
	/**
	 * Created by createLeftPanel and then handed to the right-side views, which is why the
	 * constructor builds the left panel first.
	 */
	protected EnsembleWorker_Sequence sequenceWorker;
	
	protected JTabbedPane tabs = new JTabbedPane();   // right-panel components

	protected RuntimeFlags pickControl;
	protected GridLayoutWidget inputGrid;
	/**
	 * Initial field text comes from texts, which the static block fills at class load, before any
	 * instance field initializer runs.
	 */
	protected JTextField startField =       new JTextField(texts[36]);
	protected JTextField endField =         new JTextField(texts[12]);
	protected JTextField sampleCountField = new JTextField(texts[32]);
	protected JTextField timeStartField =   new JTextField("");
	protected JTextField timeEndField =     new JTextField(texts[35]);
	protected JTextField traceSpacingField = new JTextField("");
	protected JTextField offsetStartField = new JTextField(texts[9]);
	protected JTextField offsetEndField =   new JTextField(texts[24]);
	protected JTextField gateField =        new JTextField(texts[7]);
	protected JButton recomputeButton;
	protected SemblanceView semblanceView;
	protected VelocityView sequenceView;
	/**
	 * Reassigned to a fresh list in createRightPanel; refreshViews iterates whatever list is
	 * current.
	 */
	protected ArrayList<GatherView> profileViews = new ArrayList<GatherView>();
	protected JButton computeButton;
	protected PlotPanel displayPanel;
	protected JLabel statusLabel = new JLabel("", SwingConstants.LEFT);

	/**
	 * Created lazily on the first runAnalysis and kept, so it registers this panel as a listener
	 * only once even though each run clears and re-adds handlers.
	 */
	protected ControlPointHandler pickHandler;          // reused interactive picking


	//----------------------------------------------------------------------
	//|                    Primary ApplicationFrame interface                  |
	//----------------------------------------------------------------------


	@Override
	public String getTitle()
	{
		return texts[18];
	}

	@Override
	public String getTooltip()
	{
		return texts[16];
	}

	@Override
	public String getSubtitle()
	{
		return texts[25];
	}

	@Override
	public boolean isAvailable()
	{
		return true;
	}


	//----------------------------------------------------------------------
	//|                     Special static subclasses                      |
	//----------------------------------------------------------------------


	// A simple holder for an ensemble, which we share with sub-panels

	public static class EnsembleHolder
	{
		/**
		 * A single public field with no synchronisation; readers see whatever ensemble was last
		 * stored.
		 */
		public Ensemble ensemble;
	}


	/**
	 * Retrieve the input dataset from the stack panel, or null.
	 */
	public SeismicLine getDataset()
	{
		try
		{
			// Any exception from the stack panel is printed and turned into null, so callers must
			// treat null as "no line selected".
			return stackPanel.getSeismicLine();
		}
		catch (Exception ex2)
		{
			ex2.printStackTrace();
			return null;
		}
	}


	//----------------------------------------------------------------------
	//|                           Public construction                      |
	//----------------------------------------------------------------------


	/**
	 * Constructor.
	 */
	public VelocityAnalysisPanel()
	{
		super(JSplitPane.HORIZONTAL_SPLIT);

		try
		{
			// Set up all sub-panels.
			setLeftComponent(createLeftPanel());
			// Must follow setLeftComponent: createRightPanel passes sequenceWorker to the views,
			// and that worker is only set while the left panel is built.
			setRightComponent(createRightPanel());
			// Registered last, so messages only arrive once both panels exist.
			Messenger.singleton().addListener(this);
		}
		catch (Exception ex2)
		{
			ExceptionMonitor.add(ex2);
		}
	}


	/**
	 * Create the left-hand panel.
	 */
	protected JComponent createLeftPanel()
	{
		try
		{
			// Assemble the toolbar's inner panels.

			stackPanel = new OptionFlags(false, this, 0);
			toolbar.addPanel(ButtonIcon.Profile, stackPanel, texts[23]);
			sequenceWidget = new SequenceWidget(texts[16], EnsembleWorker_Sequence.SequenceType.Interactive);
			// The worker is taken from the widget right after construction; this panel then
			// listens to it, and the right-side views receive the same instance.
			sequenceWorker = sequenceWidget.syncAndGetWorker();
			sequenceWorker.addListener(this);
			toolbar.addPanel(ButtonIcon.Diagram, createDiagramPanel(), texts[28]);
			toolbar.addPanel(ButtonIcon.Sequence, sequenceWidget, texts[34]);
			pickControl = new RuntimeFlags();
			toolbar.addPanel(ButtonIcon.PickControl, pickControl, texts[30]);

			return toolbar;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			// Returning null leaves that side of the split pane empty instead of aborting the
			// constructor.
			return null;
		}
	}


	/**
	 * Create the right-hand panel.
	 */
	protected JComponent createRightPanel()
	{
		try
		{
			// Registered before any tab exists; only a selection of index 1 does work, and the
			// plot panel that work needs is created before that tab is added.
			tabs.addChangeListener(this);

			// First tab: semblance view.
			semblanceView = new SemblanceView(null);
			tabs.addTab(texts[13], semblanceView);

			// Second tab: compute button, status label and plot canvas.
			LinearLayoutWidget left = LinearLayoutWidget.vert(3, null);
			LinearLayoutWidget left2 = left.createHorizontal(3, null, 0);
			computeButton = left2.createButton(texts[31], this, 0);
			left2.addComponent(statusLabel, 10);
			displayPanel = new PlotPanel(false);
			left.addComponent(displayPanel, 10);
			tabs.addTab(texts[37], left);

			// Sequence tab.
			sequenceView = new VelocityView(holder, null, sequenceWorker);
			tabs.addTab(texts[3], sequenceView);

			// Three numbered profile tabs.
			profileViews = new ArrayList<GatherView>();
			// The loop runs for i = 1, 2, 3, giving three gather views whose tab titles get the
			// suffixes 1 to 3 appended to the same base text.
			for (int i = 1; i <= 3; ++i)
			{
				GatherView view = new GatherView(holder, null, sequenceWorker);
				profileViews.add(view);
				tabs.addTab(texts[4] + Integer.toString(i), view);
			}

			return tabs;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}


	/**
	 * Create the quality control input panel.
	 */
	protected JComponent createDiagramPanel()
	{
		try
		{
			LinearLayoutWidget diagram = LinearLayoutWidget.vert(4, null);
			diagram.addComponent(createInputForm(), 0);
			JLabel notes = new JLabel(texts[17]);
			notes.setBorder(BorderFactory.createRaisedBevelBorder());
			notes.setBackground(Color.yellow);
			diagram.addComponent(notes, 0);
			// Clicking this button is routed through actionPerformed to runQualityControl.
			recomputeButton = diagram.createButton(texts[33], this, 0);
			diagram.addStretch(10);

			return diagram;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}


	protected JComponent createInputForm()
	{
		try
		{
			// Rows are numbered by a post-incremented counter, so the form order follows the order
			// of the addSimple calls.
			GridLayoutWidget form = new GridLayoutWidget(0, texts[22]);
			int row = 0;

			form.addSimple(row++, new JLabel(texts[1]), startField);
			form.addSimple(row++, new JLabel(texts[6]), endField);
			form.addSimple(row++, new JLabel(texts[8]), sampleCountField);
			form.addSimple(row++, new JLabel(texts[20]), timeStartField);
			form.addSimple(row++, new JLabel(texts[14]), timeEndField);
			form.addSimple(row++, new JLabel(texts[21]), traceSpacingField);
			form.addSimple(row++, new JLabel(texts[10]), gateField);
			form.addSimple(row++, new JLabel(texts[15]), offsetStartField);
			form.addSimple(row++, new JLabel(texts[5]), offsetEndField);

			return form;
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			return null;
		}
	}


	protected void applyParameters(StackParameters par)
	{
		try
		{
			// Cleared first so the values written below are used instead of the parameter object's
			// defaults.
			par.useDefaults = false;

			// Offset range.

			double minM = Tools_Widget.extractDouble(offsetStartField, 0.0, 0.0,     25000.0);
			// The third argument is derived from the start value just read, so the start field
			// must be read first; for example, an offset start of 2000 makes that argument 2100.
			double maxM = Tools_Widget.extractDouble(offsetEndField,  0.0, minM+100, 30000.0);
			par.setOffsetRange(minM, maxM);

			// Velocity range and sample count.

			double minV = Tools_Widget.extractDouble(startField,  1000.0, 10.0,    25000.0);
			// Same dependency as for offsets: with a velocity start of 1500, the end's third
			// argument becomes 1600.
			double maxV = Tools_Widget.extractDouble(endField,    7000.0, minV+100,30000.0);
			int samples = Tools_Widget.extractInteger(sampleCountField, 50, 20,200);
			par.setVelocityRange(minV, maxV);
			par.setVelocityCount(samples);

			// Time range and trace spacing.

			double minTms = Tools_Widget.extractDouble(timeStartField, 100.0,  0,    3000.0);
			// The time end depends on the time start read on the line above, so these two reads
			// cannot be swapped.
			double maxTms = Tools_Widget.extractDouble(timeEndField,   2000.0, minTms+100,100000.0);
			double ntrocc = Tools_Widget.extractDouble(traceSpacingField,   8.0, 1,32);
			par.setTimeRange(minTms, maxTms);
			par.setTraceSpacing(ntrocc);

			// Semblance gate width.

			double gateMs = Tools_Widget.extractDouble(gateField, 25, 5,200);
			par.setGateWidth(gateMs);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	//----------------------------------------------------------------------
	//|                           Public services                          |
	//----------------------------------------------------------------------


	@Override
	public void stateChanged(ChangeEvent e)
	{
		try
		{
			// Prints the newly selected tab index to standard output on every tab change.
			System.out.println(texts[0] + tabs.getSelectedIndex());

			// Selecting the second tab runs the analysis.
			if (tabs.getSelectedIndex() == 1)
				runAnalysis();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Buttons are told apart by identity, since both were created with this panel as their
			// action listener.
			if (e.getSource() == recomputeButton)
			{
				runQualityControl();
			}
			else if (e.getSource() == computeButton)
			{
				runAnalysis();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	/**
	 * Run the analysis on the currently selected 2D line.
	 */
	public void runAnalysis()
	{
		try
		{
			
			// The status is reset to a blank in red before any check, so a stale message never
			// survives a new run.
			statusLabel.setText(" ");
			statusLabel.setForeground(Color.red);
			SeismicLine line = getDataset();
			displayPanel.setTitle(texts[19]);
			final Canvas canvas = displayPanel.getCanvas();

			// Clearing layers and handlers first means repeated runs never stack duplicate grids
			// or handlers on the canvas.
			canvas.clear();
			canvas.clearHandlers();
			canvas.refresh();
			if (pickHandler == null)
			{
				pickHandler = new ControlPointHandler(1);
				pickHandler.addListener(this);
			}

			// Checks run in order: no line, then missing index file, then no picks; only the first
			// failing check sets the status, and the canvas stays empty.
			if (line == null)
			{
				statusLabel.setText(texts[26]);
			}
			else if (! line.getIndexFile().exists())
			{
				statusLabel.setText(texts[27]);
			}
			else if (line.getPicks().getPickCount() < 1)
			{
				statusLabel.setText(texts[11]);
			}
			else
			{
				GridPaintable stackTraces = line.buildGrid();
				canvas.addLayer(stackTraces, -9999);
				canvas.addPicks(line.getPicks(), -9999);
				canvas.addEventHandler(pickHandler);
			}
			// The inverted layer style and the refresh apply on every path, including the failure
			// paths that leave the canvas empty.
			canvas.getStyles().setLayerKind(ChartStyles.LayerKind.Inverted);
			canvas.refresh();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	/**
	 * Select the semblance plot nearest to the selected point.
	 */
	protected void selectNearestPick()
	{
		try
		{
			// With no dataset, getDataset returns null and this call throws; the catch below logs
			// it and no tab changes.
			PickSet stack = getDataset().getPicks();
			int nearestIndex = 0;
			// Start distance above any expected offset gap, so the first location examined
			// normally becomes the initial best; with no locations, index 0 is still selected.
			int nearestDx = 100000;
			int usingDx;
			int targetOffsetM = pickHandler.markerTime;

			for (int i = 0; i < stack.size(); ++i)
			{
				final StackLocation stackPick = stack.get(i);
				final int dx = Math.abs(stackPick.position - targetOffsetM);
				// Locations without picks are slightly penalised.
				usingDx = (stackPick.getPickCount() < 1) ? dx+10 : dx;
				// Strict comparison keeps the earlier index when two locations score the same.
				if (usingDx < nearestDx)
				{
					nearestIndex = i;
					nearestDx = usingDx;
				}
			}

			semblanceView.selectProfile(nearestIndex);
			// Switches to the semblance tab so the selected profile is visible; this does not
			// trigger runAnalysis, which only index 1 does.
			tabs.setSelectedIndex(0);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	public void runQualityControl()
	{
		try
		{
			QcContext job = new QcContext();
			job.seismicLine = getDataset();
			if (job.seismicLine == null)
			{
				JOptionPane.showMessageDialog(null, texts[2], "", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// A line with no traces is rejected with a dialog before any parameters are read.
			if (job.seismicLine.getTraceCount() < 1)
			{
				JOptionPane.showMessageDialog(null, texts[29], "", JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The form values are copied into the job's parameters, then the worker refreshes its
			// own settings from its widgets, before the job is executed.
			applyParameters(job.parameters);
			sequenceWorker.getParametersFromWidgets();
			job.worker = sequenceWorker;
			// Execution goes through the shared refraction model instance; this panel's views
			// update only when handleMessenger receives the recompute message.
			RefractionModel.getInstance().execute(job);
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	/**
	 * Update all data-dependent views.
	 */
	public void refreshViews()
	{
		try
		{
			// getDataset is called once per view, so each view receives whatever the stack panel
			// returns at that moment.
			semblanceView.setSeismicData(getDataset());
			sequenceView.setSeismicData(getDataset());
			for (GatherView view : profileViews)
				view.setSeismicData(getDataset());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	@Override
	public void handleMessenger(Messenger.Message message, Object first, Object second)
	{
		try
		{
			// Only this message is acted on; every other message is ignored.
			if (message == Messenger.Message.ProfileSemblanceRecomputed)
			{
				refreshViews();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	@Override
	public void itemStateChanged(ItemEvent e)
	{
	}


	/**
	 * Distinguishes the two registered sources by identity: pick handler events select the nearest
	 * stack location, and stack panel events refresh the data views.
	 */
	@Override
	public void handleGenericObjectListener(Object source, Object payload)
	{
		try
		{
			if (source == pickHandler)
			{
				selectNearestPick();
			}
			else if (source == stackPanel)
			{
				refreshViews();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	//----------------------------------------------------------------------
	//|                              Resources                             |
	//----------------------------------------------------------------------


	private static final String[] texts;

	// Decodes the resource strings at class load.
	static
	{
		// Thirty-eight slots are prefilled with empty strings, so entries left undecoded read as
		// empty rather than null.
		String[] decoded = new String[38];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		// The first chunk length is 13, the numeric value of the carriage-return character.
		int chunkLength = '\r';
		// Starts at -1 because the loop pre-increments; after each chunk the same increment steps
		// past the length character that precedes the next chunk.
		int pos = -1;
		int key = 113;
		boolean lastBlob = false;

		while (true)
		{
			pos++;
			// Stops when the current blob has fewer characters left than the chunk needs,
			// including when the blob is empty.
			if (pos + chunkLength > blob.length()) break;
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			for (int index = 0; index < chars.length; index++)
			{
				int mask;
				// The mask cycles with period 7 over the position within the chunk; for example
				// index 8 gives 8 % 7 = 1, mask 42, and with key 113 the character is XORed with
				// 113 ^ 42 = 91.
				switch (index % 7)
				{
					case 0:
						mask = 49;
						break;
					case 1:
						mask = 42;
						break;
					case 2:
						mask = 4;
						break;
					case 3:
						mask = 83;
						break;
					case 4:
						mask = 22;
						break;
					case 5:
						mask = 79;
						break;
					default:
						mask = 40;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
			}
			// Strings are interned and stored in order, so an entry's index in texts is its
			// position in the combined chunk sequence.
			decoded[count++] = new String(chars).intern();

			// After a chunk, pos points at the next character, which is read as the following
			// chunk's length.
			if ((pos += chunkLength) < blobLength)
			{
				chunkLength = blob.charAt(pos);
				continue;
			}
			// The second blob is only started once; when it is exhausted, decoding ends.
			if (lastBlob)
				break;

			// Continue with the second blob.
			blob = "";
			blobLength = "".length();
			// The second blob uses a different starting chunk length and key but the same mask
			// cycle.
			chunkLength = 4;
			pos = -1;
			key = 7;
			lastBlob = true;
		}
		// Assigned once at class load; every instance and every field initializer reads this
		// array.
		texts = decoded;
	}
}
