package com.SoldeBex.Ensemble.Worker;

// data handed to every worker of a sequence while it runs
public class EnsembleWorker_SharedData
{
	public boolean active = false;
}
