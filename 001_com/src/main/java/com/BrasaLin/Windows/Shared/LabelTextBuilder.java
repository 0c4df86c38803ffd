package com.BrasaLin.Windows.Shared;

// Builds the HTML text of a multi-line label: plain lines and "name: value" entries.
public class LabelTextBuilder
{
	protected StringBuilder text = new StringBuilder();

	protected static String escape(String s)
	{
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public void addLine(String line)
	{
		text.append(escape(line)).append("<br>");
	}

	public void addEntry(String name, String value)
	{
		text.append("<b>").append(escape(name)).append("</b> ").append(escape(value)).append("<br>");
	}

	public String build()
	{
		return "<html>" + text + "</html>";
	}
}
