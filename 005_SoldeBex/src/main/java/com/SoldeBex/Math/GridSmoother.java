/*
 * Smooths a 2D float grid in place with a box average. The input is first copied into a scratch
 * grid, and each cell is then replaced by the mean of the square window of radius `iterations`
 * around it, clipped at the edges.
 */
package com.SoldeBex.Math;

public class GridSmoother
{
    /**
     * Scratch copy kept between calls and reallocated only when the grid shape changes.
     */
    protected float[][] grid = new float[3][3];
    
    public void smooth(float[][] grid, int iterations)
    {
        try
        {
            int rows = grid.length;
            // Column count comes from the first row, so rows are assumed equally long.
            int cols = grid[0].length;
            
            boolean resize = false;
            try
            {
                if ((rows != this.grid.length) || (cols != this.grid[0].length)) resize = true;
            }
            catch (Exception e)
            {
                throw wrapException(e);
            }
            
            try
            {
                if (resize) this.grid = new float[rows][cols];
            }
            catch (Exception e)
            {
                throw wrapException(e);
            }
            
            try
            {
                // Averages must read unsmoothed values, so they read this copy, not cells already
                // overwritten.
                for (int i = 0; i < rows; ++i) 
                    for (int j = 0; j < cols; ++j) 
                        this.grid[i][j] = grid[i][j];
            }
            catch (Exception e)
            {
                throw wrapException(e);
            }
            
            for (int i = 0; i < rows; ++i)  
            {
                for (int j = 0; j < cols; ++j) 
                {   
                    // define the kernel limits
                    int ii0 = Math.max(i - iterations, 0);
                    // With iterations 1, corner (0,0) averages 2x2 = 4 cells and an interior cell
                    // averages 3x3 = 9.
                    int ii1 = Math.min(i + iterations, rows - 1);
                    int jj0 = Math.max(j - iterations, 0);
                    int jj1 = Math.min(j + iterations, cols - 1);
                    
                    // iterate over the kernel, accumulating the sum...
                    float t = 0;
                    int n = 0;
                    for (int ii = ii0; ii <= ii1; ++ii)  
                    {
                        for (int jj = jj0; jj <= jj1; ++jj)  
                        {
                            t += this.grid[ii][jj];
                            ++n;
                        }
                    }
                    
                    // get the average
                    grid[i][j] = t / (float)n;
                }
            }
        }
        catch (Exception e)
        {
            // Errors are only printed; the caller is not told, and the grid may be partly updated.
            e.printStackTrace();
        }   
    }
    private static Exception wrapException(Exception e) { return e; }
}
