// Stand-in for the JavaSeis library (not available here): the grid of a dataset. No dataset can be read, so none exists.
package org.javaseis.grid;

import org.javaseis.properties.AxisDefinition;

public interface GridDefinition
{
	int getNumDimensions();
	long getNumVolumesPerHypercube();
	long getNumFramesPerVolume();
	long getNumTracesPerFrame();
	long getNumSamplesPerTrace();
	AxisDefinition getAxis(int index);
	String getAxisDomainString(int index);
	String getAxisLabelString(int index);
	String getAxisUnitsString(int index);
	long getAxisLength(int index);
	long getAxisLogicalOrigin(int index);
	long getAxisLogicalDelta(int index);
	double getAxisPhysicalOrigin(int index);
	double getAxisPhysicalDelta(int index);
}
