/*
 * Empty interface with no methods; any class may implement it.
 */
package com.SoldeBex.Refraction;

public interface IMoveoutTrendData
{
}
