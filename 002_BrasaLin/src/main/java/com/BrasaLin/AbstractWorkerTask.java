/*
 * Worker tasks built on this base carry a progress and result record, a parameter tree and a set
 * of behaviour flags, and they save those parameters to an XML element and load them back. The
 * constructor sets every field to a default. Subclasses then set their own name and flags, and
 * implement execute, which reports its progress through the public fields or their getters and
 * setters. saveToXml writes the parameter tree as one named child of the given root. loadFromXml
 * clears the tree, reads that same child back and then calls the afterLoad hook.
 */
package com.BrasaLin;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Worker.IAction_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_XML;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.lang.ref.WeakReference;

import org.w3c.dom.Element;
import com.BrasaLin.Refraction.RefractionModel;

public abstract class AbstractWorkerTask implements IAction_Base
{
	// FIELDS ==========================================================
	
	public String taskName;
	
		public TaskState state;
		
		// Results
		public double percentDone;
		public boolean failed;
		public String failureReason;
		public String finishMessage;
		public String statusMessage;
		
		// Sub task results
		public double subTaskPercentDone;
		public String subTaskStatusMessage;
	
	public int batchSize;
	
	public ParameterTree parameters;
	/**
	 * Alias set by the constructor to the same tree as parameters, so writes through either name
	 * reach one object unless one of them is reassigned.
	 */
	public ParameterTree params;
	
	public boolean stopRequested;
	
	/**
	 * Starts null; a WeakReference does not keep the owner from being garbage-collected, so
	 * callers must expect get() to return null.
	 */
	public WeakReference<TaskOwner> ownerRef;
	
	// Flags
	public boolean requiresInput;
	public boolean writesOutput;
	public boolean ignoreErrors;
	public boolean enabled;
	public boolean notifyOnLoad;
	
	// ---- Table config
	public RayTraceBuilder configuration;	
		
	// Comment
	public String comment;
	
	// Meta
	public boolean finished;
	/**
	 * Shared by every subclass; each construction raises it only while
	 * RefractionModel.countInstances is true, and loadFromXml stops early whenever it is nonzero.
	 */
	public static int instanceCount = 0;
	
	private static final String[] lookupStrings;
	
	// Decodes the string table used by this class
	static {
		String[] strings = new String[2];
		int i = 0;
		String s = "";
		int j = -1;
		while (true) {
			final char[] chars = s.toCharArray();
			final int l = chars.length;
			for (int k = 0; k < l; ++k) {
				int key;
				switch (k % 5) {
				case 0:
					key = 49;
					break;
				case 1:
					key = 105;
					break;
				case 2:
					key = 14;
					break;
				case 3:
					key = 75;
					break;
				default:
					key = 20;
				}
				chars[k] = (char) (chars[k] ^ key);
			}
			s = new String(chars).intern();
			switch (j) {
			case 0:
				strings[i] = s;
				break;
			default:
				strings[i] = s;
				i = 1;
				s = "";
				j = 0;
				continue;
			}
			break;
		}
		lookupStrings = strings;
	}
	
	// METHODS ========================================================
	
	public AbstractWorkerTask() {
		// Default name comes from slot 0; subclasses overwrite it in their own constructors.
		taskName = lookupStrings[0];
		state = TaskState.Pending;
		percentDone = 0.0;
		failed = false;
		
		failureReason = "";
		
		finishMessage = "";
		statusMessage = "";
		
		subTaskPercentDone = 0.0;
		subTaskStatusMessage = "";
		// Default of 128; subclasses such as TraceColumnTask set their own value.
		batchSize = 128;
		parameters = new ParameterTree();
		params = parameters;
		
		stopRequested = false;
		
		ownerRef = null;
		
		requiresInput = false;
		writesOutput = false;
		ignoreErrors = false;
		
		enabled = true;
		
		comment = "";
		finished = false;
		
		// Counted after all fields are set, and only when the shared flag is on.
		if (RefractionModel.countInstances) {
			instanceCount += 1;
		}
    }
	
	public boolean getFailed() {
		return failed;
	}
	
	public void setFailed(boolean failed) {
		this.failed = failed;
	}
	
	public double getPercentDone() {
    	
    	return percentDone;
    }
    public void setPercentDone(double percentDone) {
    	
    	this.percentDone = percentDone;
    }
    
    public String getStatusMessage() {
    	
    	return statusMessage;
    }
    public void setStatusMessage(String statusMessage) {
    	
    	this.statusMessage = statusMessage;
    }
    
    public String getFailureReason() {
    	
    	return failureReason;
    }
    public void setFailureReason(String failureReason) {
    	
    	this.failureReason = failureReason;
    }
    
    public String getFinishMessage() {
    	
    	return finishMessage;
    }
    public void setFinishMessage(String finishMessage) {
    	
    	this.finishMessage = finishMessage;
    }
    
    public double getSubTaskPercentDone() {
    	
    	return subTaskPercentDone;
    }
    public void setSubTaskPercentDone(double subTaskPercentDone) {
    	
    	this.subTaskPercentDone = subTaskPercentDone;
    }
    
    public String getSubTaskStatusMessage() {
    	
    	return subTaskStatusMessage;
    }
    public void setSubTaskStatusMessage(String subTaskStatusMessage) {
    	
    	this.subTaskStatusMessage = subTaskStatusMessage;
    }

    /**
     * Subclasses do the work here and return whether it succeeded; details go into failed,
     * failureReason and the message fields.
     */
    public abstract boolean execute(IProgressMonitor progressMonitor);

	// ------- Save / Load ------------------------------------------------
	public void saveToXml(org.w3c.dom.Element root) throws Exception {

		try {
			Element e;;
			
			// The child tag comes from slot 1, the same name loadFromXml searches for, so saved
			// files can only be read back while both sides use this slot.
			e = root.getOwnerDocument().createElement(lookupStrings[1]);
			parameters.writeToNode(e, false, false);
			
			root.appendChild(e);
		}
		catch (Exception ex) {
			
			// The exception is recorded and then rethrown, so callers still see the failure.
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	public void loadFromXml(Element root) throws Exception {

		try {
			// Cleared first so no earlier values survive, even when the child element is absent.
			parameters.clear();
		
			Element e = Tools_XML.getChildWithTagName(root, lookupStrings[1], false);
			
			// While any instance has been counted, loading ends here: the tree stays empty and
			// afterLoad is not called.
			if (instanceCount != 0) {return;}
	
	        if (e != null) {
	            parameters.readFromNode(e);
	        }
	        
	        // Runs only after the parameters have been read, or after an absent child has left the
	        // tree empty.
	        afterLoad();
		}
		catch (Exception ex) {
			
			ExceptionMonitor.add(ex);
			throw ex;
		}
    }
	
	/**
     * Function is called after the data has been loaded from xml.
     * Base function performs nothing.
     */
    protected void afterLoad() {
    	
    	
    }
}
