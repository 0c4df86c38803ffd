/*
 * Empty interface with no methods; any class may implement it.
 */
package com.SoldeBex.Project;

public interface ISeismicProject
{
}
