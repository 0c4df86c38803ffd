package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionModel;

import java.awt.GridLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

// Runs the project's processing tasks: the amplitude stack, the shot/receiver-term inversion (two solvers)
// and the expression column of the trace table, whose expression is typed below the buttons.
public class ProcessingPanel extends JPanel
{
	// the expression "column = value" that the trace-table column task evaluates
	public final JTextField expressionField = new JTextField();

	public ProcessingPanel()
	{
		this(StackingTask.class, TraceCalibration.class, ProcessRunner.class, TraceColumnTask.class);
		add(expressionField);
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

	// a new task of that kind with what it needs: the stacking task the project's processing sequence and its stack
	// folder, the column task the expression typed
	public void run(Class<? extends AbstractWorkerTask> kind)
	{
		try
		{
			AbstractWorkerTask task = kind.getDeclaredConstructor().newInstance();
			if (task instanceof StackingTask)
			{
				((StackingTask)task).worker = RefractionModel.getInstance().getSequenceWorker();
				((StackingTask)task).outputSubDir = RefractionModel.StackFolder;
			}
			if (task instanceof TraceColumnTask)
				task.parameters.string_put(TraceColumnTask.ExpressionKey, expressionField.getText());
			ProjectSession.get().execute(task);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
	}
}
