package com.SoldeBex.Ensemble.Worker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import javax.swing.JComponent;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

// A processing step: takes an ensemble in work(), offers its results as outputs and keeps its settings in a parameter tree.
public abstract class EnsembleWorker_Base extends GenericObjectListener
{
	protected ParameterTree parameters = new ParameterTree();
	protected ParameterTree params = parameters;

	// names shown for the worker; subclasses fill one of each group
	public String title = "", displayName = "", workerName = "", name = "";
	public String description = "", workerDescription = "";
	public String groupName = "", category = "", workerGroup = "", workerCategory = "";

	public boolean enabled = true;
	public boolean selectable = true;
	public boolean requiresRefraction = false;
	// offered for interactive sequences too, not only for processing ones
	public boolean interactive = true;
	public boolean visible = true, hidden = false, editable = true, configurable = true, acceptsInput = true, isSource = false;

	// state of the last run, shown by the sequence views
	public boolean active = true;
	public boolean running = false;
	public double progress = 0;
	public String statusText = "";
	public String statusMessage = "";
	public String messageLevel2 = "";

	// results of work(); subclasses set the one they use
	protected boolean success = true, workSucceeded = true, succeeded = true;
	protected String errorMessage = "", workMessage = "", workError = "", workErrorMessage = "";

	public EnsembleWorker_SharedData sharedData = null;
	protected EnsembleWorker_Sequence sequence = null;

	public abstract String uniqueID();

	protected abstract void work(Ensemble ensemble) throws Exception;

	public boolean hasEditorWidget()
	{
		return false;
	}

	public JComponent editorWidget() throws Exception
	{
		return null;
	}

	public void getParametersFromWidget()
	{
	}

	public void reloadEditorWidgetFromParams()
	{
	}

	public int outputCount()
	{
		return 0;
	}

	public boolean outputValid(int index) throws Exception
	{
		return false;
	}

	public String outputName(int index) throws Exception
	{
		return "";
	}

	public Ensemble output(int index) throws Exception
	{
		return null;
	}

	// name of the header column the worker writes
	public String getColumnName()
	{
		return "";
	}

	public boolean requiresTraceTableColumns()
	{
		return false;
	}

	public void refresh()
	{
		reloadEditorWidgetFromParams();
	}

	public ParameterTree parameterTree()
	{
		return parameters;
	}

	// the shown name of the worker
	public String concat()
	{
		resolveNames();
		return title;
	}

	// runs work() on the ensemble and records how it went
	public void performWork(Ensemble ensemble)
	{
		resolveNames();
		success = workSucceeded = succeeded = true;
		errorMessage = workMessage = workError = workErrorMessage = "";
		running = true;
		progress = 0;
		try
		{
			work(ensemble);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage() == null ? e.toString() : e.getMessage();
		}
		running = false;
		progress = 100;
		statusText = workSucceeded() ? "" : workErrorMessage();
	}

	public boolean workSucceeded()
	{
		return success && workSucceeded && succeeded;
	}

	public String workErrorMessage()
	{
		for (String message : new String[] { errorMessage, workMessage, workError, workErrorMessage })
			if (message != null && message.length() > 0)
				return message;
		return "";
	}

	// source workers deliver the ensembles a sequence runs on
	public boolean isEnsembleSource()
	{
		return isSource;
	}

	public boolean prepareSource()
	{
		return isEnsembleSource();
	}

	public boolean hasMoreEnsembles()
	{
		return false;
	}

	public Ensemble nextEnsemble()
	{
		return null;
	}

	public double percentDone()
	{
		return progress;
	}

	public void resetInputWorker()
	{
	}

	public int getIterationCount()
	{
		return 1;
	}

	public void setParentSequence(EnsembleWorker_Sequence sequence)
	{
		this.sequence = sequence;
	}

	// runs the parent sequence over the source's ensembles once per iteration, with the workers after the source
	public void work_OverrideSequence(IProgressMonitor monitor) throws Exception
	{
		if (sequence == null || sequence.size() < 1)
			return;
		EnsembleWorker_Base source = sequence.worker(0);
		int iterations = getIterationCount();
		for (int iteration = 0; iteration < iterations; iteration++)
		{
			source.resetInputWorker();
			while (source.hasMoreEnsembles())
			{
				Ensemble ensemble = source.nextEnsemble();
				for (int i = 1; i < sequence.size() && ensemble != null; i++)
				{
					EnsembleWorker_Base worker = sequence.worker(i);
					if (!worker.enabled)
						continue;
					worker.performWork(ensemble);
					if (worker.outputCount() > 0 && worker.outputValid(0))
						ensemble = worker.output(0);
				}
				if (monitor != null)
				{
					monitor.setPercentDone((iteration + source.percentDone() / 100.0) * 100.0 / iterations);
					monitor.setMessage_Level2(source.statusMessage);
				}
			}
		}
	}

	public void readParametersFromXmlNode(Element node)
	{
		try
		{
			parameters.readFromNode(node);
			reloadEditorWidgetFromParams();
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	public void saveParametersInXmlNode(Element node)
	{
		try
		{
			getParametersFromWidget();
			parameters.writeToNode(node, false, false);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}

	// a new worker of the same class holding a copy of this one's parameters
	public EnsembleWorker_Base cloneWithParameterTree()
	{
		try
		{
			EnsembleWorker_Base copy = getClass().getDeclaredConstructor().newInstance();
			Element node = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("worker");
			saveParametersInXmlNode(node);
			copy.readParametersFromXmlNode(node);
			copy.enabled = enabled;
			copy.resolveNames();
			return copy;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}

	// gives every alias of the name, description and group the value a subclass set
	protected void resolveNames()
	{
		String shown = first(title, displayName, workerName, name);
		title = displayName = workerName = name = shown;
		String text = first(description, workerDescription);
		description = workerDescription = text;
		String group = first(groupName, category, workerGroup, workerCategory);
		groupName = category = workerGroup = workerCategory = group;
	}

	protected static String first(String... values)
	{
		for (String value : values)
			if (value != null && value.length() > 0)
				return value;
		return "";
	}
}
