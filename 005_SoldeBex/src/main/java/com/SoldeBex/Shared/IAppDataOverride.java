/*
 * Declares one method, without arguments, that returns a String.
 */
package com.SoldeBex.Shared;

public interface IAppDataOverride
{
	String overrideProjectsPath();
}
