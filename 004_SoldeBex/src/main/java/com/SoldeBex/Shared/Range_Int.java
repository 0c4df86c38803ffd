/*
 * Tracks a closed integer interval that grows to cover every value fed to it. A validity flag
 * starts false. The expandRange overloads set it and widen the min and max, insideRange tests
 * values against the bounds, and the range accessors throw while no value has been added.
 * clearRange resets the flag, so the next value starts a new interval.
 */
package com.SoldeBex.Shared;

public class Range_Int
{
	
	private static final String rangeErrorMsg;
	
	static 
	{
        // XOR-decodes the error message
        char ac[] = "".toCharArray();
        for(int j = 0; j < ac.length; j++)
            ac[j] ^= (char)(j % 5 == 0 ? 103 : j % 5 == 1 ? 69 : j % 5 == 2 ? 12 : j % 5 == 3 ? 92 : 63);

        rangeErrorMsg = (new String(ac)).intern();
    }


	/**
	 * While this is false, m_rangeMin and m_rangeMax hold no meaningful bounds and may be left
	 * over from before a clearRange.
	 */
	protected boolean m_rangeValid = false;
    protected int m_rangeMin = 0;
    protected int m_rangeMax = 0;

    public Range_Int()
    {
    }
    
    /**
     * Bounds are inclusive: for a range of 2..5, both 2 and 5 return true and 6 returns false. An
     * invalid range rejects every value.
     */
    public boolean insideRange(int value)
    {
    	if(!m_rangeValid) return false;
    	else if(value < m_rangeMin) return false;
    	else if(value > m_rangeMax) return false;

    	return true;
    }

    public void clearRange()
    {
        m_rangeValid = false;
    }

    public boolean rangeValid()
    {
        return m_rangeValid;
    }

    /**
     * Returns the width, max minus min, not the count of values: 3..10 gives 7, and a single value
     * gives 0.
     */
    public int range() throws Exception
    {
        if(!m_rangeValid) throw new Exception(rangeErrorMsg);
        return m_rangeMax -  m_rangeMin;
    }

    public int rangeMin() throws Exception
    {
        if(!m_rangeValid) throw new Exception(rangeErrorMsg);
        return m_rangeMin;
    }

    public int rangeMax() throws Exception
    {
        if(!m_rangeValid) throw new Exception(rangeErrorMsg);
        return m_rangeMax;
    }

    /**
     * expands the range to include the provided range from the provided range2
     * if range2 is invalid it will be ignored
     * @param range2 the range to include
     */
    public void expandRange(Range_Int range2)
    {
        // Feeding both endpoints through expandRange(int) covers the whole other interval, because
        // every value between them then lies within the new min and max.
        try
        {
            if (range2 == null)
                return;
            if (!range2.rangeValid())
                return;
            expandRange(range2.rangeMax());
            expandRange(range2.rangeMin());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Seeding with the first element through expandRange(int) matters when the range is invalid,
     * because it replaces stale or zero bounds. For example, {7, 9} on a fresh object gives 7..9
     * rather than 0..9. A null or empty array leaves the range unchanged.
     */
    public void expandRange(int lineDomain[])
    {
        try
        {
            if(lineDomain == null) return;
            int lineDomainLength = lineDomain.length;
            if(lineDomainLength < 1) return;
            expandRange(lineDomain[0]);
            for(int i = 0; i < lineDomain.length; i++)
            {
                m_rangeMin = Math.min(m_rangeMin, lineDomain[i]);
                m_rangeMax = Math.max(m_rangeMax, lineDomain[i]);
            }

        }
        catch(Exception ex)
        {
            ExceptionMonitor.add(ex);
        }

    }

    /**
     * Example: on an invalid range, 5 gives 5..5; then 2 gives 2..5, and 4 leaves it unchanged.
     */
    public void expandRange(int i)
    {
        if(m_rangeValid)
        {
            m_rangeMin = Math.min(m_rangeMin, i);
            m_rangeMax = Math.max(m_rangeMax, i);
        } else
        {
            m_rangeMin = i;
            m_rangeMax = i;
        }
        m_rangeValid = true;
    }
}
