/*
 * Applies linear moveout to each incoming ensemble, using a velocity read from the worker's
 * parameters. The editor's slider writes its value into the parameters and broadcasts a change.
 * work stores the ensemble, checks the velocity, calls Tools_Ensemble.applyLinearMoveout and
 * records success or an error message. That stored ensemble is the single output. A static parity
 * counter, set to 3 when the class loads, is shared by all instances and read by both editorWidget
 * and work.
 */
package com.BrasaLin.Ensemble.Worker.Gravity;

import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Ensemble.Worker.EnsembleWorker_Base;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Tools.Tools_FontChanger;
import com.SoldeBex.Windows.Parameter.IParameterWidgetListener;
import com.SoldeBex.Windows.Parameter.SliderWidget;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionModel;

import javax.swing.JComponent;
import javax.swing.JLabel;

@SuppressWarnings("serial")
public class LinearMoveoutWorker extends EnsembleWorker_Base implements IParameterWidgetListener
{
	/**
	 * Set by work before any check, so the output stays valid even when the moveout is rejected or
	 * fails; null until work first runs.
	 */
	protected Ensemble ensemble = null;
	protected float[] buffer = null;

	protected LinearLayoutWidget editorLayout;
	protected SliderWidget velocitySlider;
	
	
	
	public LinearMoveoutWorker()
	{
		try
		{
			displayName = LinearMoveoutWorker.strings[6];
			category = LinearMoveoutWorker.strings[8];
			description = LinearMoveoutWorker.strings[14];
			acceptsInput = true;
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	@Override
	public String uniqueID()
	{
		return LinearMoveoutWorker.strings[4];
	}

	
	
	
	@Override
	public void handleParameterWidgetChanged(Object widgetKlass)
	{
		try
		{
			// Parameters are updated before the broadcast, so listeners that react to it read the
			// new velocity.
			getParametersFromWidget();
			broadcast(this, LinearMoveoutWorker.strings[11]);
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}

	
	
	
	@Override
	public void getParametersFromWidget()
	{
		try
		{
			// A null layout means the editor was never built and velocitySlider is also null, so
			// there is nothing to copy.
			if(editorLayout == null) return;

			parameters.double_put(LinearMoveoutWorker.strings[9], velocitySlider.getDoubleValue());
		}
		catch(Exception e) { ExceptionMonitor.add(e); }
	}
	
	
	
	
	@Override
	public boolean hasEditorWidget()
	{
		return true;
	}
	
	
	
	
	@Override
	public JComponent editorWidget() throws Exception
	{
		// Read before the editor is built: 16 when the shared parity is zero, otherwise 0.
		int offset = parityOffset();
		try
		{
			// Built only once; later calls return the same layout, so the slider keeps its own
			// state and reloadEditorWidgetFromParams has nothing to do.
			if(editorLayout == null)
			{
				// create a new layout
				editorLayout = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical, 0, null);
				
				// Falls back to 2000 when no velocity is stored; the slider spans 200 to 12000.
				double rVel = parameters.double_get(LinearMoveoutWorker.strings[9], 2000);
				velocitySlider = new SliderWidget(this, null, LinearMoveoutWorker.strings[5], 0, rVel, 200, 12000);
				velocitySlider.setRangeLocked(false);
				
				// The label text is joined from eight string-table entries in this order.
				String s1 = LinearMoveoutWorker.strings[1];
				s1 += LinearMoveoutWorker.strings[10];
				s1 += LinearMoveoutWorker.strings[3];
				s1 += LinearMoveoutWorker.strings[18];
				s1 += LinearMoveoutWorker.strings[15];
				s1 += LinearMoveoutWorker.strings[17];
				s1 += LinearMoveoutWorker.strings[7];
				s1 += LinearMoveoutWorker.strings[19];
				
				// layout widget
				editorLayout.addComponent(velocitySlider, 0);
				editorLayout.createGapLabel(20);
				editorLayout.addComponent(new JLabel(s1), 10);
				
				Tools_FontChanger.changeSizeOfFont(editorLayout, -1, null, true);
				}
		}
		catch(Exception e) { ExceptionMonitor.add(e); throw e; }

		// With a current refraction model, parity becomes offset plus one: parity 0 gives offset
		// 16 and stores 17, while parity 3 gives offset 0 and stores 1.
		if(RefractionModel.current() != null)
		{
			offset++;
			setParity(offset);
		}

		return editorLayout;
	}
	
	
	
	
	@Override
	public void reloadEditorWidgetFromParams() { }	
	
	
	
	
	@Override
	protected void work(Ensemble ens) throws Exception
	{
		// Captured before the work, so the check after the try/catch uses the value from entry.
		int parityValue = getParity();
		try
		{
			this.ensemble = ens;
			
			// read the moveout velocity
			double rVel = parameters.double_get(LinearMoveoutWorker.strings[16], 0);

			// quit if velocity is basically nothing
			if(Math.abs(rVel) < .001)
			{
				success = false;
				errorMessage = LinearMoveoutWorker.strings[13];
				return;
			}
			// apply the moveout
			boolean b = Tools_Ensemble.applyLinearMoveout(ens, rVel);
			
			// report failure
			if(!b)
			{
				// A false return from the moveout is reported as failure without throwing.
				success = false;
				errorMessage = LinearMoveoutWorker.strings[12];
			}
		}
		catch(Exception e)
		{
			// Exceptions are logged and turned into a failure carrying the exception's message, so
			// work does not rethrow.
			ExceptionMonitor.add(e);
			success = false;
			errorMessage = e.getMessage();			
		}

		// Runs after success, failure or a caught exception alike, but only if parity was zero on
		// entry.
		if(parityValue == 0) RefractionModel.setContexts(new RefractionModel[2]);
	}
	
	
	
	
	@Override
	public int outputCount()
	{
		return 1;
	}
	
	
	
	
	@Override
	public boolean outputValid(int index) throws Exception
	{
		try
		{
			// Index 0 is the only output, matching outputCount.
			if(index == 0) return ensemble != null;
		}
		catch(Exception e) { throw e; }
		
		return false;
	}
	
	
	
	
	@Override
	public String outputName(int index) throws Exception
	{
		try
		{
			if(index == 0) return LinearMoveoutWorker.strings[2];
		}
		catch(Exception e) { throw e; }
		
		return LinearMoveoutWorker.strings[0];
	}
	
	
	
	
	@Override
	public Ensemble output(int index) throws Exception
	{
		try
		{
			if(index == 0) return ensemble;
		}
		catch(Exception e) { throw e; }
		
		return null;
	}

	/**
	 * parity counter
	 */
	private static int parity;

	/**
	 * set parity counter
	 * @param parity parity value
	 */
	public static void setParity(int parity) {
		LinearMoveoutWorker.parity = parity;
	}

	/**
	 * get parity counter
	 * @return parity value
	 */
	public static int getParity() {
		return parity;
	}

	/**
	 * get parity offset
	 * @return 16 when the parity counter is zero, otherwise 0
	 */
	public static int parityOffset() {
		return getParity() == 0 ? 16 : 0;
	}

	/*
	 * - string storage data - - -
	 */

	/**
	 * decoded string table
	 */
	private static final String[] strings;

	static {
		// The static block fills 20 entries and calls setParity(3), so parityOffset returns 0
		// until parity is changed elsewhere.
		final String[] yS = new String[20];
		int yC = 0;
		setParity(3);
		String yt = "";
		int yett = "".length();
		int yst = 5;
		int yT = -1;
		int yStart = 22;
		boolean ySecond = false;

		// decode the packed string table, one XOR-masked chunk at a time
		while (true) {
			// Because ++yT runs first, each chunk starts one past the previous end, skipping the
			// length character. For example, the first chunk of 5 covers positions 0 to 4, the
			// character at 5 gives the next length, and the next chunk starts at 6.
			String yC123 = yt.substring(++yT, yT + yst);
			char[] yChar = yC123.toCharArray();
			int yLen = yChar.length;
			for (int yL = 0; yLen > yL; yL++) 
				yChar[yL] = (char) (yChar[yL] ^ (yStart ^ (yL % 7 == 0 ? 40 : yL % 7 == 1 ? 101 : yL % 7 == 2 ? 92 : yL % 7 == 3 ? 73 : yL % 7 == 4 ? 93 : yL % 7 == 5 ? 24 : 14)));
			yS[yC++] = new String(yChar).intern();

			if ((yT += yst) < yett) {
				yst = yt.charAt(yT);
				continue;
			}
			// After the first block runs out the loop switches blocks once; the second block
			// ending stops it.
			if (ySecond) break;

			// switch to the second block
			yt = "";
			yett = "".length();
			yst = '?';
			yT = -1;
			yStart = 21;
			ySecond = true;
		}
		strings = yS;
	}
}
