/*
 * Contract for reporting the running program's version as a string.
 */
package com.SoldeBex.Shared;

public interface IChangeLog
{
    String currentVersion();
}
