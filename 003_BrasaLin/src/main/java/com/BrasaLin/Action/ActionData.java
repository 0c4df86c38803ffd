/*
 * Empty class with no fields or methods.
 */
package com.BrasaLin.Action;

public class ActionData
{
}
