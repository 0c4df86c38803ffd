package com.BrasaLin;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

// A panel that writes values taken from the traces of the selected shot into the shot or the receiver table.
// The subclass does the writing; each trace's StackTraceID holds the shot or receiver id while it runs.
public abstract class AbstractTool extends JPanel implements ComponentInfo, ActionListener, Messenger.Listener
{
	public static int flowState = 0;
	public static int loopGuard = 0;

	// the changes a tool made: "table column id value", also added to the project history; the loaded traces of the
	// station (StackTraceID) take the value in their header entry of that table and column
	public class ChangeLog
	{
		public final DefaultListModel<String> entries = new DefaultListModel<String>();

		public void record(String table, String column, int id, double value)
		{
			int entry = ensemble.dictionary().getEntryIndex_ReturnInvalid(table, column);
			for (int t = 0; entry >= 0 && t < ensemble.traceCount(); t++)
				if (ensemble.trace(t).StackTraceID == id)
					ensemble.trace(t).header().putDouble(entry, value);
			String line = table + " " + column + " " + id + " " + value;
			entries.addElement(line);
			if (RefractionModel.getInstance().getHistory() != null)
				RefractionModel.getInstance().getHistory().add(line);
		}
	}

	protected final int defaultValue;
	protected int toolId = 1;
	protected Ensemble ensemble = new Ensemble();
	protected JTextField parameterWidget;
	protected JSpinner layerSpinner = new JSpinner(new SpinnerNumberModel(1, 1, Ensemble.MaxDelayLayers, 1));
	protected JButton shotButton = new JButton(), receiverButton = new JButton();
	protected ChangeLog changeLog = new ChangeLog();

	public AbstractTool(int defaultValue)
	{
		super(new BorderLayout(5, 5));
		this.defaultValue = defaultValue;
		parameterWidget = new JTextField(Integer.toString(defaultValue), 8);
		JPanel fields = new JPanel(new GridLayout(0, 2, 5, 3));
		fields.add(new JLabel(getDescription()));
		fields.add(new JLabel(getDetail()));
		fields.add(parameterWidget);
		fields.add(layerSpinner);
		fields.add(shotButton);
		fields.add(receiverButton);
		shotButton.addActionListener(this);
		receiverButton.addActionListener(this);
		add(new JLabel(getTitle()), BorderLayout.NORTH);
		add(fields, BorderLayout.WEST);
		add(new JScrollPane(new JList<String>(changeLog.entries)), BorderLayout.CENTER);
		Messenger.singleton().addListener(this);
	}

	public ChangeLog history() { return changeLog; }

	public abstract void updateShotTable();
	public abstract void updateReceiverTable();
	// the same two under ThresholdTraceUpdater's names for its work
	public void updateHighValues() { updateShotTable(); }
	public void updateLowValues() { updateReceiverTable(); }

	// loads the traces of a shot (headers only)
	public void setShot(int shot)
	{
		try { RefractionModel.getInstance().ensemble_Shot(ensemble, shot, false); }
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// sets each trace's StackTraceID to its value of the header column
	protected void setStationIds(String column) throws Exception
	{
		int entry = -1;
		for (String table : ensemble.dictionary().getListOfTableNames())
			if (entry < 0 && ensemble.dictionary().containsEntry(table, column))
				entry = ensemble.dictionary().getEntryIndex(table, column);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			trace.StackTraceID = trace.header().getInt(entry);
		}
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object data)
	{
		if (message == Messenger.Message.ShotSelected && data instanceof Integer)
			setShot((Integer)data);
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		try
		{
			RefractionModel model = RefractionModel.getInstance();
			toolId = (Integer)layerSpinner.getValue();
			if (event.getSource() == shotButton)
			{
				setStationIds(model.shotTable().column_name(0));
				updateShotTable();
			}
			else if (event.getSource() == receiverButton)
			{
				setStationIds(model.receiverTable().column_name(0));
				updateReceiverTable();
			}
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
