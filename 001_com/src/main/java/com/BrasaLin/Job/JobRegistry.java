package com.BrasaLin.Job;

// the job threads started in this session
public interface JobRegistry
{
	void add(JobThread job);
}
