/*
 * One method returning a ParameterTree; sequences hold one via setRefractionStaticsProject.
 */
package com.SoldeBex.Refraction;

import com.SoldeBex.Data.ParameterTree;

public interface IRefractionStaticsProject
{
	// the project's settings
	ParameterTree getParameters();
}
