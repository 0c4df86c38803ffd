package com.BrasaLin;

// Checks the connection once and tells only a failure.
public class ConnectionCheckOnce extends ConnectionCheck
{
	public ConnectionCheckOnce(String title, String server, String study, String survey, int port, SourceSelector sources)
	{
		super(title, server, study, survey, port, sources);
	}

	public boolean execute()
	{
		String error = attempt();
		if (error != null)
			report(error);
		return error == null;
	}
}
