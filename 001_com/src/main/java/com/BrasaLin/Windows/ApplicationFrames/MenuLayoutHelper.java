/*
 * Exposes a shared static flag array that stays null until it is assigned.
 */
package com.BrasaLin.Windows.ApplicationFrames;

public class MenuLayoutHelper
{
    protected static String[] flags = null;

    public static String[] getFlags()
    {
        return flags;
    }
}
