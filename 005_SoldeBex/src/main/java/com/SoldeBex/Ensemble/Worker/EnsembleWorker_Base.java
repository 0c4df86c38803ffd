package com.SoldeBex.Ensemble.Worker;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Refraction.IRefractionStaticsProject;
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
	protected ParameterTree params = parameters, parameterTree = parameters, mParameters = parameters;

	// names shown for the worker; subclasses fill one of each group
	public String title = "", displayName = "", workerName = "", name = "";
	public String description = "", workerDescription = "";
	public String groupName = "", category = "", workerGroup = "", workerCategory = "";
	// further names the workers give the same three, joined by resolveNames
	public String workerTitle = "", workerLabel = "", label = "", titleText = "", shortName = "", s_name = "", s_menu = "", mLabel = "", mMenuLabel = "";
	public String documentation = "", descriptionText = "", s_help = "";
	public String group = "", categoryName = "", workerType = "", typeShortName = "";
	// texts shown beside the name: a subgroup, a tooltip, further details, search words, the label of a widget, the class
	public String subCategory = "", subCategoryName = "", workerTooltip = "", detailText = "", keywords = "", widgetLabel = "", mClassName = "";
	// the worker's unique ID, where a worker keeps it as a field
	public String uniqueID = "";

	public boolean enabled = true, workerEnabled = true, defaultEnabled = true;
	public boolean selectable = true, userSelectable = true;
	public boolean requiresRefraction = false;
	public boolean visible = true, hidden = false, editable = true, configurable = true, acceptsInput = true, isSource = false;
	public boolean workerVisible = true, visibleToUser = true;
	// a worker that needs no input ensemble is a source (see isEnsembleSource); a generator writes the samples of the
	// ensembles it is handed, so it needs none of their samples (inputRequired false), but is no source
	public boolean inputRequired = true, requiresInput = true, usesInput = true, generator = false, isGenerator = false;
	public boolean inputOptional = false, allowsMultipleInputs = true, singleInput = false, multiple = false, isMultiIO = false, usesConsolidate = true;
	// set by a worker that applies to all sequences (CorrelationStackWorker); nothing reads it
	public boolean applyToAll = false;
	// what the worker does with its input and output, and how it is shown and set
	public boolean clonesInput = false, modifiesInput = false, outputSharesInputCoords_ = false, skipTraceCopy = false, mIsSingleTrace = false;
	public boolean producesOutput = true, keepsOutput = true, pickProducer = false, isScalable = false;
	public boolean hasWidget = false, b_hasEditor = true, editorWidgetAvailable = false, editorShared = false, optionsEnabled = false, userConfigurable = true;
	public boolean interactive = true, requiresUserInput = false, autoRefresh = false, b_automatic = false, b_parallelizable = true, getDefaultsFromParams = false;
	public boolean listenToWorkerSelected = false, messengerListening = false, messengerListener = false, usesMessenger = false;
	public boolean configured = false, ready = false, initialized = false, registered = false, available = false, isAvailable = false;
	public boolean standalone = true, dictionaryUsed = false, experimental = false, mIsLabOnly = false, modified = false, locked = false, stateFlag = false, day = false, workerFlag = true;
	// where the sequence editor may add the worker: as the first worker of a sequence, after another one
	public boolean allowAddingToRoot = true, allowAddingToSequence = true;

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
	protected boolean workSuccess = true, workSuccessful = true, workOk = true, valid = true, validFlag = true, delivered = true, failed = true, b_success = true, mSuccess = true;
	protected String errMsg = "", errorText = "", failureMessage = "", lastError = "", message = "", s_error = "", mErrorMessage = "";

	// the pick column that the last work() wrote, as the worker announces it; the sequence hands it on with the ensemble
	public boolean hasPickOutput = false, pickSet = false, completed = false, finished = false, pickProduced = false, outputReady = false;
	public String pickOutputName = "", pickColumnName = "", pickName = "", pickFieldName = "", outputPickName = "", outputColumn = "";
	// the pick columns a worker reads and writes, their labels and whether they are shown
	public String pick1Field = "", pick2Field = "", pick2Label = "";
	public boolean pick1Visible = false, pick2Visible = false;

	// names the steps of a run publish for the steps after them
	protected final EnsembleWorker_SharedData context = EnsembleWorker_SharedData.published, mContext = context, execution = context;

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
		workSuccess = workSuccessful = workOk = valid = validFlag = delivered = failed = b_success = mSuccess = true;
		errorMessage = workMessage = workError = workErrorMessage = "";
		errMsg = errorText = failureMessage = lastError = message = s_error = mErrorMessage = "";
		hasPickOutput = pickSet = completed = finished = pickProduced = outputReady = false;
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
		String pick = pickOutput();
		if (pick != null && ensemble != null)
			ensemble.pickPlotData().getEntry(pick);
	}

	// the pick column that the last work() announced, or null
	public String pickOutput()
	{
		if (!(hasPickOutput || pickSet || completed || finished || pickProduced || outputReady))
			return null;
		return first(pickOutputName, pickColumnName, pickName, pickFieldName, outputPickName, outputColumn);
	}

	public boolean workSucceeded()
	{
		return success && workSucceeded && succeeded && workSuccess && workSuccessful && workOk && valid && validFlag && delivered && failed && b_success && mSuccess;
	}

	public String workErrorMessage()
	{
		for (String message : new String[] { errorMessage, workMessage, workError, workErrorMessage, errMsg, errorText, failureMessage, lastError, this.message, s_error, mErrorMessage })
			if (message != null && message.length() > 0)
				return message;
		return "";
	}

	// source workers deliver the ensembles a sequence runs on; an automatic worker makes its own
	public boolean isEnsembleSource()
	{
		return isSource || isGenerator || b_automatic || !requiresInput || !usesInput;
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

	// runs the parent sequence over the source's ensembles once per iteration, with the workers after the source,
	// until the run's shared data is made inactive
	public void work_OverrideSequence(IProgressMonitor monitor) throws Exception
	{
		if (sequence == null || sequence.size() < 1)
			return;
		EnsembleWorker_Base source = sequence.worker(0);
		int iterations = getIterationCount();
		for (int iteration = 0; iteration < iterations; iteration++)
		{
			source.resetInputWorker();
			while ((sharedData == null || sharedData.active) && source.hasMoreEnsembles())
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

	// takes the settings that the project keeps for this kind of worker (under its class name), where it keeps any
	public void readParameters(IRefractionStaticsProject project)
	{
		try
		{
			if (!project.getParameters().ParameterTree_exists(getClass().getName()))
				return;
			Element node = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("worker");
			project.getParameters().ParameterTree_get(getClass().getName()).writeToNode(node, false, false);
			readParametersFromXmlNode(node);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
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
		String shown = first(title, displayName, workerName, name, workerTitle, workerLabel, label, titleText, shortName, s_name, mLabel, mMenuLabel, s_menu);
		title = displayName = workerName = name = shown;
		String text = first(description, workerDescription, documentation, descriptionText, s_help);
		description = workerDescription = text;
		String shownGroup = first(groupName, category, workerGroup, workerCategory, group, categoryName, workerType, typeShortName);
		groupName = category = workerGroup = workerCategory = shownGroup;
		if (!resolved)
		{
			enabled = enabled && workerEnabled && defaultEnabled;
			visible = visible && workerVisible && visibleToUser;
			selectable = selectable && userSelectable;
			resolved = true;
		}
	}

	// the flags that other names of enabled, visible and selectable give are taken once, at the first resolveNames
	private boolean resolved = false;

	protected static String first(String... values)
	{
		for (String value : values)
			if (value != null && value.length() > 0)
				return value;
		return "";
	}
}
