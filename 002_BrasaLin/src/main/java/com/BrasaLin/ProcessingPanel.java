package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

// Runs the project's processing tasks: the amplitude stack, the shot/receiver-term inversion (two solvers)
// and the expression column of the trace table.
public class ProcessingPanel extends JPanel
{
	public ProcessingPanel()
	{
		this(StackingTask.class, TraceCalibration.class, ProcessRunner.class, TraceColumnTask.class);
	}

	// one button per task kind, which runs a new task of that kind
	@SafeVarargs
	protected ProcessingPanel(Class<? extends AbstractWorkerTask>... tasks)
	{
		super(new GridLayout(0, 1, 3, 3));
		for (Class<? extends AbstractWorkerTask> task : tasks)
		{
			JButton button = new JButton(task.getSimpleName());
			button.addActionListener(e -> run(task));
			add(button);
		}
	}

	public static void run(Class<? extends AbstractWorkerTask> task)
	{
		try { ProjectSession.get().execute(task.getDeclaredConstructor().newInstance()); }
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
