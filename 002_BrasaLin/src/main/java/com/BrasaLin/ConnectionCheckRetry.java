package com.BrasaLin;

// Checks the connection up to three times, a second apart, before telling the outcome.
public class ConnectionCheckRetry extends ConnectionCheck
{
	public static final int Attempts = 3;

	public ConnectionCheckRetry(String title, String server, String study, String survey, int port, SourceSelector sources)
	{
		super(title, server, study, survey, port, sources);
	}

	@Override
	public void run()
	{
		String error = attempt();
		for (int i = 1; i < Attempts && error != null; i++)
		{
			try { Thread.sleep(1000); }
			catch (InterruptedException e) { break; }
			error = attempt();
		}
		report(error);
	}
}
