/*
 * Kinds of node in a parameter tree model: group, value or choice.
 */
package com.SoldeBex.Windows.Parameter;

public enum ParameterTreeModelNodeType
{
	Group,
	Value,
	Choice
}
