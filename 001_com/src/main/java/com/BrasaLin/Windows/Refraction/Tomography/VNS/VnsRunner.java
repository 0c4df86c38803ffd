package com.BrasaLin.Windows.Refraction.Tomography.VNS;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Refraction.Tomography.TomographyModel;

// The vertical time (ms) through the near surface of the project's tomography velocity model: for every map cell,
// the time down from the surface to each level. The result is a model of the same grid that holds the times.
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
