/*
 * Keeps per-bin arrays of sums, variance terms, sample counts and derived values. allocate must
 * run before reset or computeMaxima, since both read the array lengths and would throw
 * NullPointerException on unset arrays.
 */
package com.BrasaLin;
import com.BrasaLin.Refraction.RefractionModel;

public class RunningStatistics
{
	/**
	 * Static and shared by all instances; it only counts when RefractionModel.countInstances is
	 * true.
	 */
	public static int instanceCount = 0;
	
    public double origin;
    public double spacing;
    public int count;
    public double minimum;
    public double maximum;
    
    public double[] sums;
    public double[] variances;
    public int[] sampleCounts;
    public double[] values;
    
    public boolean valid;
    
    final StatisticsHost owner;
    
    
    protected RunningStatistics(StatisticsHost owner)
    {	
    	if( RefractionModel.countInstances ) instanceCount++;
    	
    	this.owner = owner;
    	count = 0;
        maximum = 0.0d;
        minimum = 0.0d;
        valid = false;
    }
    
    public void allocate(int size)
    {
    	values = new double[size];
        sums = new double[size];
        variances = new double[size];
        sampleCounts = new int[size];
    }
    
    
    /**
     * For each bin with more than 20 samples, stores the
     * ratio of its sum to its variance entry, kept no lower
     * than the value of the previous such bin.
     */
    public void computeMaxima()
    {
        // Example: sample counts 25, 5 and 30 with ratios 3, any, 2 give values 3, unchanged, 3. A
        // bin with 20 or fewer samples keeps its old value and does not lower the running maximum.
        double maxValue = 0;
        
        for (int i =0 ; i < values.length ; ++i)
        {
         	if (sampleCounts[i] > 20)
            {
                values[i] = sums[i] / variances[i];
                
                values[i] = Math.max(values[i], maxValue);
                
                maxValue = values[i];
            }
        }
    }
    
    
    public void reset()
    {
        for (int i = 0 ; i < values.length ; ++i)
        {
            sampleCounts[i] = 0;
            
            sums[i] = 0.0d;
            // Starting variances at 1e-40 rather than 0 keeps sums[i] / variances[i] finite for a
            // bin whose variance is not raised later. The values array is not cleared here.
            variances[i] = 1e-40d;
        }
    }
}
