/*
 * Computes running sums of natural and base-10 logarithms over a nested loop whose bounds come
 * from the settings tree. defaults() seeds those two bounds, and saveSettingsPath adds a settings
 * file path to the same tree.
 */
package com.BrasaLin;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.File;

public class LogSumJob extends PluginTask
{
	public static void saveSettingsPath(LogSumJob taskToSave)
	{
		try
		{
			String tempDir = RunFileManager.getInstance().createTempDirectory();

			// Build the settings path inside the temporary directory.

			String settingsPath = tempDir+ File.separator+strings[3];

			Task.save(settingsPath,new Task());

			// Store the settings path in the default settings.

			taskToSave.defaults().string_put(strings[4],settingsPath);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public ParameterTree defaults()
	{
		try
		{
			settings.int_put(strings[0],2000);
			settings.int_put(strings[1],1000000);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return (settings);
	}

	@Override public String getTaskName() 					{return (strings[2]);}
	@Override public void run() throws Exception
	{
		int outerLim = settings.int_get(strings[0],2000);
		int innerLim = settings.int_get(strings[1],1000000);

		double sumLN = 0;
		double sumLog10 = 0;

		// With the defaults this is 2000 outer passes of 999999 inner steps, since inner stops
		// below innerLim. A stop request is seen only between outer passes.
		for (int outer = 1; outer <= outerLim; outer++)
		{
			if (stopRequested)
			{
				return;
			}

			for (int inner = 1; inner < (innerLim); inner++)
			{
				// For outer=1 and inner=1 this adds ln 3 ≈ 1.0986 and log10 3 ≈ 0.4771.
				double v = Math.log(1+outer+inner);
				double v2 = Math.log10(1+outer+inner);

				sumLN += (v);

				sumLog10 += (v2);

				// Dividing by 10 whenever a sum passes 1E10 keeps both sums bounded across
				// billions of steps.
				while (sumLN > 1E10)
				{
					sumLN /= 10;
				}

				while (sumLog10 > 1E10)
				{
					sumLog10 /= 10;
				}
			}
		}
	}

	@Override
	public void cleanup()
	{

	}	
	
	private static final String[] strings;

	static
	{
		strings = new String[]
		{
			decode(""), decode(""), decode(""), decode(""), decode("")
		};
	}

	// Strings are stored XOR-encoded with a five-value rotating key.
	private static String decode(String s_)
	{
		char[] chars = s_.toCharArray();

		for (int pos = 0; pos < chars.length; pos++)
		{
			int key;

			switch (pos % 5)
			{
				case 0: key = 79; break;
				case 1: key = 94; break;
				case 2: key = 55; break;
				case 3: key = 100; break;
				default: key = 102; break;
			}

			chars[pos] = (char) (chars[pos] ^ key);
		}

		return new String(chars).intern();
	}
}
