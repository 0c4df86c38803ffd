package com.BrasaLin.Windows.Synthetic;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import javax.swing.JComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SyntheticWindowTest
{
	@TempDir
	Path dir;

	// the synthetic window opens by class name; its layered model gives first arrivals that are kept as text
	@Test
	void windowOpensAndItsArrivalsAreKept() throws Exception
	{
		assertTrue(Class.forName(SyntheticWindow.class.getName()).getDeclaredConstructor().newInstance() instanceof JComponent);
		SyntheticDataset data = new SyntheticDataset();
		data.createLayeredModel(10, 30, 500, 1500, 0);
		assertEquals(201, data.size());
		data.addSurfaceWaves("", 300, 0.01, 25, 50, 1);
		int count = data.size();
		String path = dir.resolve("arrivals.txt").toString();
		data.save(path);
		SyntheticDataset read = new SyntheticDataset();
		read.load(path);
		assertEquals(count, read.size());
	}
}
