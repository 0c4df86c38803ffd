/*
 * Builds a two-layer delay-time model and counts the change notices sent to a listener. It then
 * saves the model and reads it back through the path constructor. The four calls that change the
 * model must give four notices. The model read back must keep the layer count, the first layer's
 * type, the disabled second layer and a valid velocity node.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArrayHelperTest
{
	@TempDir
	Path dir;

	// a layered delay-time model of the wizard: its window is told of each change; saved and read back whole
	@Test
	void modelIsSavedAndReadBack() throws Exception
	{
		ArrayHelper model = new ArrayHelper();
		ArrayList<String> changes = new ArrayList<String>();
		model.addListener(new ModelHolder()
		{
			@Override public void onTreeChanged(Object source, String name) { changes.add(name); }
			@Override public void handleGenericObjectListener(Object sender, Object argument) { }
		});
		ModelRecord top = new ModelRecord(ModelType.Refracting, model);
		model.addModel(top);
		model.addModel(new ModelRecord(ModelType.Base, model));
		model.applyDefaultValue(1500);
		// Turns off the second layer, index 1, which the read-back check expects to find still
		// disabled.
		model.setLayerEnabled(1, false);
		assertEquals(4, changes.size());
		String path = dir.resolve("Layers").toString();
		model.save(path, true);
		assertTrue(ArrayHelper.exists(path));
		// The path constructor loads the saved model, so every check below reads it from disk.
		ArrayHelper read = new ArrayHelper(path);
		assertEquals(2, read.size());
		assertEquals(ModelType.Refracting, read.get(0).getType());
		assertFalse(read.get(1).isEnabled());
		assertTrue(read.get(0).getNode(ModelSlot.Velocity).isValid());
	}
}
