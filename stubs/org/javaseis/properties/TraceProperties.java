// Stand-in for the JavaSeis library (not available here): the trace properties of a dataset. No dataset can be read, so none exists.
package org.javaseis.properties;

public interface TraceProperties
{
	PropertyDescription[] getTraceProperties();
}
