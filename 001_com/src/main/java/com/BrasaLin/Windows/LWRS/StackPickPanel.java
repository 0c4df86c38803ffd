package com.BrasaLin.Windows.LWRS;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleFirstBreakPickPlotData;
import com.SoldeBex.Ensemble.EnsembleHeaderDictionary;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Shared.Messenger;
import com.SoldeBex.Tools.Tools_Strings;
import com.SoldeBex.Windows.Java2D.Java2D_PointSymbol;
import com.SoldeBex.Windows.Shared.ComboStringListWrapper;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.AppContext;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Seismic.SeismicLine;
import com.BrasaLin.Stack.StackCalculator;
import com.BrasaLin.Stack.StackGeometry;
import com.BrasaLin.Stack.StackParameters;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOperation;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsembleOptionsWidget;
import com.BrasaLin.Windows.Java2D.Ensemble.SpacingMode;
import com.BrasaLin.Windows.Java2D.UserEventHandler.ControlPointHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointerEventHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointPickHandler;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class StackPickPanel extends LinearLayoutWidget implements ComponentListener, ActionListener, ItemListener, ChangeListener, GenericObjectListener.Listener, Messenger.Listener
{
	// data//
	protected LwrsContext.EnsembleHolder ensembleHolder;
	protected JButton runButton;

	// Gui//
	protected ComboStringListWrapper pickCombo = new ComboStringListWrapper();
	protected JProgressBar progressBar = new JProgressBar();
	protected EnsembleOperation ensembleView;
	protected EnsembleOptionsWidget titleLabel;


	// i/o//
	protected SeismicLine seismicData;
	protected EnsembleWorker_Sequence worker;

	// retained reference to user input handler//
	protected PointPickHandler rangeHandler = new PointPickHandler();
	protected PickHandler pickHandler = new PickHandler();
	protected ControlPointHandler addHandler = new ControlPointHandler(1);
	protected PointerEventHandler selectHandler = new PointerEventHandler();
	protected ControlPointHandler killHandler = new ControlPointHandler(2);

	// public access//
	public GenericObjectListener getListeners() { return listeners; }
	public StackCalculator getStackCalculator() { return stackCalculator; }

	// protected data//
	protected GenericObjectListener listeners = new GenericObjectListener();
	protected StackCalculator stackCalculator = new StackCalculator();

	protected int index = 0;


	// construction//
	public StackPickPanel(LwrsContext.EnsembleHolder modelHolder, GenericObjectListener.Listener listener, EnsembleWorker_Sequence worker_)
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			ensembleHolder = modelHolder;

			worker = worker_;

			// add to listener list//
			listeners.addListener(listener);
			Messenger.singleton().addListener(this);

			LinearLayoutWidget hbox = createHorizontal(3, null, 0);
			runButton = hbox.createButton(strings[14], this, 0);
			runButton.setEnabled(false);
			hbox.addComponent(progressBar, 10);
			hbox.addComponent(new JLabel(strings[1]), 0);
			hbox.addComponent(pickCombo, 2);
			pickCombo.listener().addListener(this);
			
			AppContext.getInstance().getListeners().addListener(this);

			// options widget//
			titleLabel = new EnsembleOptionsWidget(strings[8]);

			// the ensemble view//
			ensembleView = new EnsembleOperation(4);
			ensembleView.setMode(1);
			ensembleView.offset = 0;
			ensembleView.setAxisMode(0, 0);
			ensembleView.showPoints = true;
			ensembleView.showLines = false;
			ensembleView.setGrid(true, Color.BLACK, 2);
			ensembleView.setOptionsWidget(titleLabel);
			ensembleView.setAxisMode(0, 0);
			ensembleView.setAxisMode(1, 0);

			// expands with the gui size//
			this.addComponent(ensembleView, 10);

			// setup some handers//
			{
				rangeHandler.addListener(this);
				addHandler.addListener(this);
				selectHandler.addListener(this);
				killHandler.addListener(this);
				pickHandler.addListener(this);

				applyControlPoints();
			}
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	// component events//
	public void componentHidden (ComponentEvent e) { }
	public void componentMoved (ComponentEvent e) { }
	public void componentResized (ComponentEvent e) { }
	public void componentShown (ComponentEvent e) { }

	protected void applyControlPoints()
	{
		int[] keys = LwrsContext.getKeys();
		
		try
		{
			// clear all//
			ensembleView.clear();

			AppContext appContext = AppContext.getInstance();

			// register mouse event handlers//
			boolean pointAction =
					appContext.tool == AppContext.Tool.ControlPointAdd ||
							appContext.tool == AppContext.Tool.ControlPointKill ||
							appContext.tool == AppContext.Tool.ControlPointSelect;
			
			if (pointAction)
				ensembleView.setLayer(0, rangeHandler);

			if (!pointAction || keys == null)
				ensembleView.setLayer(0, addHandler);

			ensembleView.setLayer(0, killHandler);
			ensembleView.setLayer(0, selectHandler);
			ensembleView.setLayer(0, pickHandler);

			ensembleView.refresh();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	// update ensemble display//
	protected void updateEnsembleView()
	{
		try
		{
			ensembleHolder.ensemble = null;
			if (seismicData == null)
					return;

			String pickName = pickCombo.getSelectedString();
			ensembleHolder.ensemble = seismicData.loadEnsemble(pickName);

			if (ensembleHolder.ensemble != null)
			{
				EnsembleFirstBreakPickPlotData pickData = ensembleHolder.ensemble.pickPlotData();
				pickData.add(strings[5], Color.green, 7, Java2D_PointSymbol.FilledOval);
			}

			ensembleView.setEnsemble(0, ensembleHolder.ensemble);
			ensembleView.setSpacingMode(SpacingMode.UniformSpacing);
			ensembleView.setShading(java.awt.Color.DARK_GRAY, 50.0);
			ensembleView.redraw();
			ensembleView.redraw();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void updateButtonState()
	{
		try
		{
			runButton.setEnabled(false);
			if (seismicData == null)
				return;

			runButton.setEnabled(true);
			refreshPicks();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	public void setSeismicData(SeismicLine data)
	{
		try
		{
			seismicData = data;
			runButton.setEnabled(seismicData != null);

			updateButtonState();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void handleMessenger(Messenger.Message message, Object a, Object b)
	{
		try
		{
			if (message == Messenger.Message.ProfileSemblanceRecomputed)
				updateButtonState();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	protected void refreshPicks()
	{
		try
		{
			if (seismicData == null)
				return;

			ArrayList<String> pickNames = seismicData.listTraceFiles();
			pickCombo.setStringArray(pickNames);

			updateEnsembleView();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	// respond to events from the combo boxes//
	public void itemStateChanged(ItemEvent e)
	{
		try
		{
			updateEnsembleView();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
	
	// changebox//
	public void stateChanged(ChangeEvent e) { }

	// stack every entry into a new named ensemble//
	public void generateStackedEnsemble()
	{
		int[] keys = LwrsContext.getKeys();
		
		try
		{
			if (seismicData == null)
				return;

			RefractionModel model = RefractionModel.getInstance();

			StackGeometry geometry = seismicData.getSurface();
			int count = geometry.getPointCount();
			if (count < 1)
			{
				JOptionPane.showMessageDialog(null,
						strings[9],
						"",
						JOptionPane.ERROR_MESSAGE);

				return;
			}

			String outputFileName = JOptionPane.showInputDialog(null, strings[12], strings[0], JOptionPane.PLAIN_MESSAGE);
			if (outputFileName == null)
				return;

			if (outputFileName.length() < 1)
				return;

			// clean the name//
			outputFileName = Tools_Strings.removeCrap(outputFileName, true);

			// make sure the profile name is available//
			if (!seismicData.isNameAvailable(outputFileName))
			{
				JOptionPane.showMessageDialog(null,
						strings[10],
						strings[4],
						JOptionPane.ERROR_MESSAGE);

				return;
			}

			// grab parameters//
			StackParameters params = seismicData.getIndexFile();
			if (!params.isValid())
				return;

			double start = params.getStart();
			double end = params.getEnd();
			double step = params.getStep();
			int sampleCount = params.getSampleCount();
			float minOffset = (float)params.getMinOffset();
			float maxOffset = (float)params.getMaxOffset();

			geometry.setRange(minOffset, maxOffset, sampleCount);

			// loop over each entry and generate an ensemble//
			StackCalculator client = new StackCalculator();
			Ensemble output = new Ensemble();

			progressBar.setMaximum(seismicData.getEntryCount());
			for(int i = 0; i < seismicData.getEntryCount(); i++)
			{
				// report progress//
				progressBar.setValue(i);
				progressBar.paintImmediately(0, 0, 600, 30);


				// generate a trace//
				float[] samples = null; {
					// read the entry's ensemble//
					Ensemble ensemble = new Ensemble();
					seismicData.readTrace(i, ensemble);

					if (keys == null)
					{
						return;
					}
					else
						if (ensemble.traceCount() < 1)
							samples = new float[sampleCount];
						else
						{
							// correct statics//
							model.correctStatics(ensemble, false, false);

							// correct the traces//
							model.correctTraces(ensemble);

							if (!ensemble.dictionary().containsEntry(strings[11],
									strings[7]))
							{
								String title = strings[3];
								String message = strings[2];
								JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);

								return;
							}

							// run the processing sequence on a copy//
							ensemble = worker.work(ensemble.clone());

							// run the stacker//
							float[] offsets = geometry.getTraceOffsets(i);
							samples = client.computeStack(ensemble, offsets, minOffset, maxOffset, start, end, step);
						}
				}

				// place the output in an ensemble//
				EnsembleTrace outputTrace = output.addTrace();
				outputTrace.data().insertArray(samples, sampleCount);
			}

			// write the stacked data//
			seismicData.writeStack(outputFileName, output, minOffset, maxOffset, sampleCount);

			// reset the progress bar//
			progressBar.setValue(0);

			// refresh the file model//
			refreshPicks();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	public void actionPerformed(ActionEvent e)
	{
		try
		{
			Object source = e.getSource(); if (runButton != source) return;

			generateStackedEnsemble();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}


	// generic listener events//
	public void handleGenericObjectListener(Object sender, Object arg)
	{
		try
		{
			if (sender == pickCombo)
			{
				// as selected pick combo//
				updateEnsembleView();

				return;
			}

			if (sender == AppContext.getInstance())
			{
				applyControlPoints();
				return;
			}

			AppContext appContext = AppContext.getInstance();

			if (sender == pickHandler)
			{
				applyPointEdit();
				return;
			}

			if (sender != rangeHandler)
				return;

			if (rangeHandler.cancelled)
				return;

			if (!rangeHandler.closed)
				return;

			EnsembleHeaderDictionary dictionary = ensembleHolder.ensemble.dictionary();
			dictionary.addEntry(strings[11], strings[6], DataType.Float);

			if (appContext.applyPointPick(rangeHandler, ensembleHolder.ensemble, ensembleHolder.ensemble))
				ensembleView.refresh();

		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	// hand edit a point pick//
	protected void applyPointEdit()
	{
		try {
			if (ensembleHolder.ensemble == null)
				return;

			EnsembleHeaderDictionary dictionary = ensembleHolder.ensemble.dictionary();
			dictionary.addEntry(strings[13], strings[6], DataType.Float);

			AppContext appContext = AppContext.getInstance();

			if (pickHandler.keyCode >= KeyEvent.VK_0 && pickHandler.keyCode <= KeyEvent.VK_9)
				return;
			
			if (pickHandler.consumed)
				return;

			// throw out blocked points//
			if (appContext.isBlocked(pickHandler))
				return;

			if (appContext.applyPick(pickHandler, ensembleHolder.ensemble, ensembleHolder.ensemble, worker, true,  ensembleView.getLayer(0), true))
				ensembleView.refresh();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	private static final String[] strings;
	static
	{
		String[] decoded = new String[15];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		char chunkLength = '\u000b';
		int position = -1;
		int key = 78;
		boolean lastSection = false;

		// each chunk is followed by the length of the next one//
		while (true)
		{
			position++;
			char[] chunk = (position + chunkLength <= data.length() ? data.substring(position, position + chunkLength) : "").toCharArray();
			for (int i = 0; i < chunk.length; i++)
				chunk[i] = (char)(chunk[i] ^ (key ^ keySelector(i)));
			decoded[count++] = new String(chunk).intern();

			position += chunkLength;
			if (position < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}

			if (lastSection)
				break;

			// switch to the second section//
			data = "";
			dataLength = data.length();
			chunkLength = '\u0005';
			position = -1;
			key = 32;
			lastSection = true;
		}

		strings = decoded;
	}

	private static int keySelector(int index)
	{
		switch(index % 7)
		{
		case 0: return(0x19);
		case 1: return(0x14);
		case 2: return(0x21);
		case 3: return(0x4d);
		case 4: return(0x4f);
		case 5: return(0x17);
		default: return(0x09);
		}
	}
}
