/*
 * Builds a lookup from each DatumType constant's ordinal to a case number from 1 to 4; types that
 * are not listed stay at 0.
 */
package com.BrasaLin;

/**
 * Maps each datum type to the case number used when
 * switching over it.
 */
class DatumTypeIndex
{
    final static int[] ordinals =
        new int[DatumType.values().length];

    /**
     * Each assignment has its own try, so a constant missing from DatumType at run time raises
     * NoSuchFieldError and skips only its own entry.
     */
    static
    {
        try
        {
            ordinals[DatumType.IntDatumTypeElevation.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex)
        {
        }
        try
        {
            ordinals[DatumType.IntDatumTypeVelocity.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex)
        {
        }
        try
        {
            ordinals[DatumType.IntDatumTypeDepth.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex)
        {
        }
        try
        {
            ordinals[DatumType.IntDatumTypeColumn.ordinal()] = 4;
        }
        catch (NoSuchFieldError ex)
        {
        }
    }
}
