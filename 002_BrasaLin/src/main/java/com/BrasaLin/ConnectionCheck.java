package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Echos.EchosLoader;

import javax.swing.JOptionPane;

// Checks the connection to the seismic data server by opening a survey of a study there, and tells the outcome.
public class ConnectionCheck
{
	protected final String title, server, study, survey;
	protected final int port;
	protected final SourceSelector sources;

	public ConnectionCheck(String title, String server, String study, String survey, int port, SourceSelector sources)
	{
		this.title = title;
		this.server = server;
		this.study = study;
		this.survey = survey;
		this.port = port;
		this.sources = sources;
	}

	// one attempt; the error message, or null when the survey opened
	protected String attempt()
	{
		try
		{
			if (!EchosLoader.hasEnvironment())
				throw new Exception(server + ":" + port);
			EchosLoader.openSurvey(study, survey, 0);
			return null;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return e.getMessage() == null ? e.toString() : e.getMessage();
		}
	}

	protected void report(String error)
	{
		JOptionPane.showMessageDialog(null, error == null ? server : error, title,
				error == null ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
	}

	public void run()
	{
		report(attempt());
	}
}
