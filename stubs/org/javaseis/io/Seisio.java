// Stand-in for the JavaSeis library (not available here): its dataset reader. Reading a dataset reports that JavaSeis is not available.
package org.javaseis.io;

import java.io.IOException;

import org.javaseis.grid.GridDefinition;
import org.javaseis.properties.DataDefinition;
import org.javaseis.properties.TraceProperties;

public class Seisio
{
	private static final String NOT_AVAILABLE = "JavaSeis is not available: cannot read ";
	private final String path;

	public Seisio(String path)
	{
		this.path = path;
	}

	public static boolean isJavaSeis(String path) throws IOException
	{
		throw new IOException(NOT_AVAILABLE + path);
	}

	public void open(String mode) throws IOException
	{
		throw new IOException(NOT_AVAILABLE + path);
	}

	public GridDefinition getGridDefinition()
	{
		throw new IllegalStateException(NOT_AVAILABLE + path);
	}

	public DataDefinition getDataDefinition()
	{
		throw new IllegalStateException(NOT_AVAILABLE + path);
	}

	public TraceProperties getTraceProperties()
	{
		throw new IllegalStateException(NOT_AVAILABLE + path);
	}

	public void close()
	{
	}
}
