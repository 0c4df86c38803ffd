package com.BrasaLin.Windows.ApplicationFrames;

// A panel shown as a tab that keeps the index of its tab.
public interface TabContent extends ApplicationFrame
{
	int getTabIndex();
	void setTabIndex(int index);
}
