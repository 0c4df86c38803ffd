/*
 * Interface that declares no methods, so any class may implement it.
 */
package com.BrasaLin.Action;

public interface ActionHandle
{
}
