// Stand-in for the JavaSeis library (not available here): the data format of a dataset. No dataset can be read, so none exists.
package org.javaseis.properties;

public interface DataDefinition
{
	String getByteOrderString();
	String getDataTypeString();
	String getTraceFormatString();
}
