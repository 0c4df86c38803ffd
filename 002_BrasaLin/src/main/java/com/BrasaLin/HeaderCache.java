package com.BrasaLin;

import com.SoldeBex.Data.History;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integers;

// The project's shot and receiver terms as the second term solver (ProcessRunner) and the station tools use them,
// and the near-surface velocity at a point (evaluate: velocity).
public class HeaderCache extends CalibrationModel
{
	public float weightPercent = 100f;
	public double velocity;
	public HashMap_Integers<Bin> shotBins = new HashMap_Integers<Bin>(), receiverBins = new HashMap_Integers<Bin>();
	public HashMap_Integers<Sample> shotHeaders = shotEntries, receiverHeaders = receiverEntries;
	protected Curve curve;
	protected int mode = 0;
	protected double passMean = 0.0;
	protected final VelocityModel velocityModel = new VelocityModel();

	public HeaderCache(int shots, int receivers)
	{
		super(shots, receivers);
	}

	public HeaderCache()
	{
		super();
	}

	public History getHistory() { return history(); }
	public void setMode(int mode) { this.mode = mode; }
	public void setCurve(Curve curve) { this.curve = curve; }

	protected double mean()
	{
		double sum = 0;
		for (float t : shotTerms) sum += t;
		for (float t : receiverTerms) sum += t;
		return sum / Math.max(1, shotTerms.length + receiverTerms.length);
	}

	public void beginPass() { passMean = mean(); reset(); }
	public void preparePass() { damping = weightPercent; reset(); }
	public void mergeTables(String shotName, String receiverName) { applyImported(shotName, receiverName); }

	public void loadTable(String name, Table_Abstract table, String keyColumn, String flagColumn, String valueColumn)
	{
		importColumn(name, table, keyColumn, flagColumn, valueColumn);
	}

	// no receiver term below the one-way vertical time (ms) through the profile down to its deepest sample
	public void applyCurve()
	{
		if (curve == null || curve.getMaxDepth() <= 0.0 || curve.velocityAt(0.0) <= 0.0)
			return;
		float floor = (float)(1000.0 * curve.getMaxDepth() / curve.velocityAt(0.5 * curve.getMaxDepth()));
		for (int i = 0; i < receiverTerms.length; i++)
			receiverTerms[i] = Math.max(receiverTerms[i], floor);
	}

	// the terms' time axis: whole milliseconds from 0 to the largest term
	public float[] getTimeAxis()
	{
		float[] axis = new float[1 + (int)Math.ceil(Math.max(0.0, getRangeEnd()))];
		for (int i = 0; i < axis.length; i++)
			axis[i] = i;
		return axis;
	}

	public boolean hasRange() { return shotTerms.length + receiverTerms.length > 0; }

	public double getRangeStart()
	{
		double minimum = Double.MAX_VALUE;
		for (float t : shotTerms) minimum = Math.min(minimum, t);
		for (float t : receiverTerms) minimum = Math.min(minimum, t);
		return hasRange() ? minimum : 0.0;
	}

	public double getRangeEnd()
	{
		double maximum = -Double.MAX_VALUE;
		for (float t : shotTerms) maximum = Math.max(maximum, t);
		for (float t : receiverTerms) maximum = Math.max(maximum, t);
		return hasRange() ? maximum : 0.0;
	}

	// one pass of the solution: the terms reached by at least minimum residuals that agree to correlation are adjusted
	// (forward: the shot terms first), and the monitor hears how far the passes are
	public void solve(com.SoldeBex.Windows.Shared.IProgressMonitor monitor, int iterations, double correlation, int minimum,
			float upper, float lower, float step, int passCount, int pass, float width, boolean forward)
	{
		this.minimum = minimum;
		this.correlation = (float)correlation;
		this.forward = forward;
		adjust(iterations, mode, upper, lower, step, passCount, pass, width);
		monitor.setPercentDone(100.0 * pass / Math.max(1, passCount));
	}

	public void clip(double minimum, double maximum)
	{
		for (int i = 0; i < shotTerms.length; i++) shotTerms[i] = (float)Math.max(minimum, Math.min(maximum, shotTerms[i]));
		for (int i = 0; i < receiverTerms.length; i++) receiverTerms[i] = (float)Math.max(minimum, Math.min(maximum, receiverTerms[i]));
	}

	// the factor that brings the terms' mean back to where the pass began
	public double getScale()
	{
		double now = mean();
		return Math.abs(now) > 1.0e-9 && Math.abs(passMean) > 1.0e-9 ? passMean / now : 1.0;
	}

	public void applyScale(double factor) { scale((float)factor); }
	public void refresh() { store(snapshot()); }
	public void finalizeResults() { commit(); }
	public void updateShots() { shotsChanged(); }
	public void updateReceivers() { receiversChanged(); }

	// each term a weighted mean with its neighbours in table order: weight own against neighbours
	public void smooth(float neighbours, float own)
	{
		smooth(shotTerms, neighbours, own);
		smooth(receiverTerms, neighbours, own);
	}

	protected static void smooth(float[] terms, float neighbours, float own)
	{
		float[] copy = terms.clone();
		for (int i = 1; i < terms.length - 1; i++)
			terms[i] = (own * copy[i] + neighbours * 0.5f * (copy[i - 1] + copy[i + 1])) / (own + neighbours);
	}

	// sets velocity to the model's velocity at the point (x, y, elevation z): that of its layer (layers) or the mean one
	// from the surface down to it, at the nearest receiver or interpolated between the receivers
	public void evaluate(double x, double y, double z, boolean layers, boolean interpolate)
	{
		velocity = velocityModel.velocityAt(x, y, z, layers, interpolate);
	}

	// the mean depths below the surface of the model's layer bottoms
	public float[] getDepths()
	{
		return velocityModel.layerDepths();
	}
}
