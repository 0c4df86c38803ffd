package com.BrasaLin.Job;

// told when jobs are added to or removed from the job directory
public interface JobListener
{
	void onJobListChanged();
}
