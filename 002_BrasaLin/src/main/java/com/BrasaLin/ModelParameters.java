/*
 * Holds the forward model's flags, range, scale and free-form properties, and copies them into
 * another parameter tree under fixed key names.
 */
package com.BrasaLin;

import com.SoldeBex.Data.ParameterTree;

// Settings of the forward model.
public class ModelParameters
{
	/**
	 * Every flag defaults to off except useLayers.
	 */
	public boolean enabled = false, verbose = false, showProgress = false, autoScale = false, useLayers = true, saveResults = false;
	public double range = 0.0, scale = 1.0;
	public ParameterTree properties = new ParameterTree();

	// the settings as entries of the tree
	public void writeTo(ParameterTree tree)
	{
		tree.bool_put("Enabled", enabled);
		tree.bool_put("Verbose", verbose);
		tree.bool_put("ShowProgress", showProgress);
		tree.bool_put("AutoScale", autoScale);
		tree.bool_put("UseLayers", useLayers);
		tree.bool_put("SaveResults", saveResults);
		tree.double_put("Range", range);
		tree.double_put("Scale", scale);
		// Only the string keys of properties are copied, each under its own name, after the fixed
		// entries.
		for (String key : properties.string_keyList())
			tree.string_put(key, properties.string_get(key));
	}
}
