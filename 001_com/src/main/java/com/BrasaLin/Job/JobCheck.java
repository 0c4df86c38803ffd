/*
 * Shows a yes/no dialog with a job's label, its creation time and its id. isConfirmed reports the
 * answer after execute, and false before execute is called.
 */
package com.BrasaLin.Job;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.JOptionPane;

// asks the user to confirm removing a job that is still working
public class JobCheck
{
	protected final String label, jobId;
	protected final Date created;
	protected boolean confirmed = false;

	public JobCheck(String label, Date created, String jobId)
	{
		this.label = label;
		this.created = created;
		this.jobId = jobId;
	}

	public void execute()
	{
		String text = label + "\n" + DateFormat.getDateTimeInstance().format(created) + "\n" + jobId;
		// Closing the dialog without choosing also leaves confirmed false.
		confirmed = JOptionPane.showConfirmDialog(null, text, label, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	public boolean isConfirmed()
	{
		return confirmed;
	}
}
