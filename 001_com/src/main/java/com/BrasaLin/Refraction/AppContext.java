package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Sequence;
import com.SoldeBex.Shared.GenericObjectListener;
import com.BrasaLin.Ensemble.EnsembleOps;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PickHandler;
import com.BrasaLin.Windows.Java2D.UserEventHandler.PointPickHandler;

// the picking state shared by the pick views: event mode, edit tool and the pick column; views hear of changes through its listener
public class AppContext
{
	public enum Tool
	{
		Pick,
		ControlPointAdd,
		ControlPointKill,
		ControlPointSelect
	}

	protected static AppContext instance;

	public Tool tool = Tool.Pick;
	public boolean autoMode = false, syncEnabled = true, liveUpdate = true;
	public String pickColumn = "Pick";
	protected PickMode pickMode = PickMode.Peak;
	protected final GenericObjectListener listeners = new GenericObjectListener();

	public static AppContext getInstance()
	{
		if (instance == null)
			instance = new AppContext();
		return instance;
	}

	public static AppContext instance()
	{
		return getInstance();
	}

	public PickMode getPickMode()
	{
		return pickMode;
	}

	public PickMode pickMode()
	{
		return pickMode;
	}

	public void setPickMode(PickMode mode)
	{
		pickMode = mode;
		listeners.broadcast(this, mode);
	}

	public GenericObjectListener getListener()
	{
		return listeners;
	}

	public GenericObjectListener getListeners()
	{
		return listeners;
	}

	// picks are not edited while a control-point tool is chosen or the handler is off
	public boolean isBlocked(PickHandler handler)
	{
		return !handler.active || tool != Tool.Pick;
	}

	// a line drawn over the view (x: trace index, y: time ms) sets the picks of the traces it spans
	public boolean applyPointPick(PointPickHandler handler, Ensemble source, Ensemble target)
	{
		int count = handler.vertexCount();
		if (count < 2 || handler.cancelled)
			return false;
		int index = target.dictionary().addEntry(Tools_Ensemble.TraceTable, pickColumn, DataType.Float);
		boolean changed = false;
		for (int v = 1; v < count; v++)
		{
			double x0 = handler.vertexX(v - 1), y0 = handler.vertexY(v - 1), x1 = handler.vertexX(v), y1 = handler.vertexY(v);
			for (int t = (int) Math.ceil(Math.min(x0, x1)); t <= Math.floor(Math.max(x0, x1)) && t < target.traceCount(); t++)
			{
				if (t < 0)
					continue;
				double time = x1 == x0 ? y1 : y0 + (t - x0) * (y1 - y0) / (x1 - x0);
				target.trace(t).header().putDouble(index, time);
				changed = true;
			}
		}
		if (changed && pickMode != PickMode.NoEvent)
			EnsembleOps.addPickPoints(target, pickColumn, pickMode);
		return changed;
	}

	// a single pick at the handler's position (x: trace index, y: time ms)
	public boolean applyPick(PickHandler handler, Ensemble source, Ensemble target, EnsembleWorker_Sequence sequence, boolean snap, Object layer, boolean notify)
	{
		int trace = (int) Math.round(handler.x);
		if (isBlocked(handler) || trace < 0 || trace >= target.traceCount())
			return false;
		int index = target.dictionary().addEntry(Tools_Ensemble.TraceTable, pickColumn, DataType.Float);
		target.trace(trace).header().putDouble(index, handler.y);
		if (snap && pickMode != PickMode.NoEvent && target.trace(trace).hasData())
			EnsembleOps.addPickPoints(target, pickColumn, pickMode);
		if (notify)
			listeners.broadcast(this, sequence);
		return true;
	}
}
