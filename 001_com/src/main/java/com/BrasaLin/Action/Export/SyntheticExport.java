/*
 * Builds a synthetic survey from options and writes it into the directory named by fileName:
 * Shot.txt and Receiver.txt from the creator's tables, then Picks.bin through a file channel. The
 * geometry is created and the velocity model set before the tables and picks are read. Progress
 * reports 50 after the tables and 100 at the end.
 */
package com.BrasaLin.Action.Export;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Synthetic.SyntheticCreator;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.BaseAction;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// A synthetic survey made from the options: its shot and receiver tables as text and its first-break picks as a
// binary file, in the directory fileName.
public class SyntheticExport extends BaseAction
{
	public String fileName;
	public ParameterTree options;

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			File directory = new File(fileName);
			directory.mkdirs();
			SyntheticCreator creator = new SyntheticCreator();
			creator.createGeometry(options);
			creator.setVelocityModel(options);
			creator.getShotTable().exportColumn(new File(directory, "Shot.txt").getPath());
			creator.getReceiverTable().exportColumn(new File(directory, "Receiver.txt").getPath());
			if (monitor != null)
				monitor.setPercentDone(50);
			try (FileOutputStream stream = new FileOutputStream(new File(directory, "Picks.bin")))
			{
				// A buffer of 1 << 20 = 1,048,576 bytes in little-endian order, passed with the
				// channel to createBinaryPicks.
				ByteBuffer buffer = ByteBuffer.allocate(1 << 20).order(ByteOrder.LITTLE_ENDIAN);
				creator.createBinaryPicks(buffer, stream.getChannel());
			}
			if (monitor != null)
				monitor.setPercentDone(100);
			return true;
		}
		catch (Exception e) { ExceptionMonitor.add(e); return false; }
	}
}
