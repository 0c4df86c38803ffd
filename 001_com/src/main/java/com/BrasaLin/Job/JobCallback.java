package com.BrasaLin.Job;

// told when the record of a job in a queue changes
public interface JobCallback
{
	void onJobChanged(String queueName, JobRecord before, JobRecord after);
}
