package com.BrasaLin.Job;

// the state of a batch job, as kept in its record
public enum JobQuery
{
	Created,
	Working,
	FinishedSuccess,
	FinishedFailure,
	FinishedHalted
}
