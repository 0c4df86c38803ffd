/*
 * Empty marker interface; it declares no methods for implementers.
 */
package com.SoldeBex.Ensemble.Worker;

public interface IAction_Base
{
}
