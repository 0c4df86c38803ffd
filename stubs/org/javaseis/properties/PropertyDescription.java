// Stand-in for the JavaSeis library (not available here): one trace property of a dataset. No dataset can be read, so none exists.
package org.javaseis.properties;

public interface PropertyDescription
{
	String getLabel();
	String getDescription();
	String getFormatString();
	int getCount();
	int getOffset();
}
