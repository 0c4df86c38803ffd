/*
 * Returns a fresh one-element array holding the shared refraction model instance.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import com.BrasaLin.Refraction.RefractionModel;

public class UpholeGuard
{
	public static RefractionModel[] getContexts()
	{
		return new RefractionModel[] { RefractionModel.getInstance() };
	}
}
