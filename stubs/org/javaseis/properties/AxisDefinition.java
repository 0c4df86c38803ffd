// Stand-in for the JavaSeis library (not available here): an axis of a dataset's grid. No dataset can be read, so none exists.
package org.javaseis.properties;

public interface AxisDefinition
{
	long getLength();
	long getLogicalOrigin();
	long getLogicalDelta();
	double getPhysicalOrigin();
	double getPhysicalDelta();
}
