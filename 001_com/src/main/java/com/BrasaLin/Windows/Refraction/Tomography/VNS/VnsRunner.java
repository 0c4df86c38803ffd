package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Refraction.Tomography.VNS.SlownessField;

// The near-surface (VNS) model update: the project's slowness field takes the velocities of its tomography model, into
// which the picks were put; the result is the vertical time (ms) through that model, for every map cell the time
// down from the surface to each level, on the same grid.
public class VnsRunner
{
	public enum PickSource { InteractivePicks, TraceTable }

	protected PickSource source;
	protected TomographyModel result;
	public boolean completed = false;

	public VnsRunner(PickSource source)
	{
		this.source = source;
	}

	public TomographyModel getModel() { return result; }

	public void run()
	{
		completed = false;
		try
		{
			TomographyModel m = RefractionModel.getInstance().tomographyModel();
			if (m == null)
				return;
			RefractionModel.getInstance().setSlownessField(new SlownessField(m));
			result = new TomographyModel(m.originX, m.originY, m.originZ, m.spacing, m.countX, m.countY, m.countZ);
			for (int ix = 0; ix < m.countX; ix++)
				for (int iy = 0; iy < m.countY; iy++)
				{
					double time = 0;
					for (int iz = 0; iz < m.countZ; iz++)
					{
						int i = ix + m.countX * (iy + m.countY * iz);
						if (m.velocity[i] > 0)
							time += 1000.0 * m.spacing / m.velocity[i];
						result.velocity[i] = (float) time;
					}
				}
			completed = true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
