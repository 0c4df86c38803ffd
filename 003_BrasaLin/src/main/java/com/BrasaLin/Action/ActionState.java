/*
 * Enum whose only constant is Pending.
 */
package com.BrasaLin.Action;

public enum ActionState
{
	Pending
}
