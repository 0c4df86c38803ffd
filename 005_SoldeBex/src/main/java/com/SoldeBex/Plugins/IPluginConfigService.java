/*
 * Declares start, stop, checkConfig and reset, each returning a boolean.
 */
package com.SoldeBex.Plugins;

public interface IPluginConfigService
{
	boolean start();
	boolean stop();
	boolean checkConfig();
	boolean reset();
}
