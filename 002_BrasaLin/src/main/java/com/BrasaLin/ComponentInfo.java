package com.BrasaLin;

// How a panel that the component manager shows describes itself.
public interface ComponentInfo
{
	String getTitle();
	String getDescription();
	String getDetail();
	boolean isAvailable();
}
