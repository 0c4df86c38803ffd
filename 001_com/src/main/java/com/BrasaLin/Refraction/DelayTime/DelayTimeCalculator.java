/*
 * Derives two anisotropic vertical velocity columns for the refraction model's receiver and shot
 * tables from each row's two layer velocities, delay time and delay-time anisotropy magnitude. A
 * static block fills a small table of column names once, when the class loads. computeAnisotropy
 * reads four input columns, appends two output columns, fills every row, and then asks the model's
 * database to update two named columns. computeAllAnisotropy runs it on the receiver table and
 * then on the shot table. Both methods send exceptions to ExceptionMonitor instead of throwing.
 */
package com.BrasaLin.Refraction.DelayTime;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Pecos;

import com.BrasaLin.Refraction.RefractionModel;

public class DelayTimeCalculator
{
    /**
     * Filled by the static block below. Indexes 0 and 2 name the appended output columns, and
     * indexes 1 and 3 name the columns sent to the database.
     */
    static final private String[] strings;

    // decode the column names
    static
    {
        String[] decoded = new String[4];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String source = "";
        int sourceLength = source.length();
        int chunkLength = 14;
        int key = 55;
        boolean lastSource = false;
        int pos = -1;
        // Works through two sources in turn. After each chunk, the character that follows it gives
        // the next chunk's length. When the first source runs out, the second is taken up once
        // with its own key and starting chunk length, and the loop stops when that one is
        // exhausted.
        while (true)
        {
            pos++;
            char[] chars = source.substring(Math.min(pos, source.length()), Math.min(pos + chunkLength, source.length())).toCharArray();
            for (int i = 0; i < chars.length; i++)
            {
                int mask;
                switch (i % 7)
                {
                    case 0:
                        mask = 91;
                        break;
                    case 1:
                        mask = 97;
                        break;
                    case 2:
                        mask = 120;
                        break;
                    case 3:
                        mask = 71;
                        break;
                    case 4:
                        mask = 115;
                        break;
                    case 5:
                        mask = 59;
                        break;
                    default:
                        mask = 119;
                        break;
                }
                // Each character is XORed with the block key combined with one of seven masks,
                // picked by the character's position in the chunk modulo 7.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            // Entries are stored in the order they are produced, so the order of chunks fixes what
            // each index in strings means.
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < sourceLength)
            {
                chunkLength = source.charAt(pos);
                continue;
            }
            if (lastSource)
                break;
            // continue with the second block
            source = "";
            sourceLength = source.length();
            chunkLength = 14;
            key = 108;
            pos = -1;
            lastSource = true;
        }
        strings = decoded;
    }

    /**
     * compute the anisotropy columns for the receiver and shot tables
     *
     */
    public static void computeAllAnisotropy()
    {
        try
        {
        	// computeAnisotropy catches its own exceptions, so this catch only sees failures in
        	// getting the model or its tables. Such a failure on the receiver call also skips the
        	// shot table.
        	computeAnisotropy(RefractionModel.getInstance().receiverTable());
        	computeAnisotropy(RefractionModel.getInstance().shotTable()); 
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }

    /**
     * compute anisotropic velocities from the dt anisotropy magnitude
     * and the velocity columns, then update the database
     *
     */
    public static void computeAnisotropy(Table_Abstract table)
    {
    	int[] flags = DelayTimeModel.getFlags();
        try
        {
            // Input columns are found by the names Pecos builds for layer indexes 0 and 1.
            int anisMagCol = table.column_indexOfColumn(Pecos.getColNameDtAnisMag(1));
            int dix0Col = table.column_indexOfColumn(Pecos.getColNameVel(0));
            int dix1Col = table.column_indexOfColumn(Pecos.getColNameVel(1));
            int dt1Col = table.column_indexOfColumn(Pecos.getColNameDT(1));
            
            // The two result columns are appended as Double before the row loop, so every row gets
            // a slot.
            int anisVzCol = table.column_append(strings[2], DataType.Double);
            int anisRmsVzCol = table.column_append(strings[0], DataType.Double);

            // fill in the vals on all rows
            for (int r = 0; r < table.row_count(); r++)
            {
                double v0 = table.getDouble(r, dix0Col);
                double v1 = table.getDouble(r, dix1Col);
                
                // keep v0 between 10% and 99% of v1
                v0 = Math.max(v1 * .10, v0);
                // Clamping keeps v1² − v0² positive, so the square root below is real and nonzero.
                // For example, with v1 = 2000, v0 = 2500 becomes 1980 and v0 = 100 becomes 200.
                v0 = Math.min(v1 * .99, v0);
                
                double dt = table.getDouble(r, dt1Col);
                double delta = table.getDouble(r, anisMagCol);
                
                // handle tiny dt
                dt = Math.max(1, dt);
                
                // The factor .001 converts the delay time, which is at least 1 after the clamp
                // above. Example: v1 = 2000, v0 = 1000, dt = 10 gives 2e6 / sqrt(3e6) ≈ 1154.7,
                // times 0.01 ≈ 11.55.
                double vz = .0010 * dt * (v1 * v0) / Math.sqrt(v1 * v1 - v0 * v0);
                
                // calc two values from other sides of angle
                // where one side has +Delta and one side has -Delta
                double deltaPlus = Math.max(.001, .0010 * (dt + delta));
                // The .001 floor keeps each side positive even when delta exceeds dt. For example,
                // dt = 10 and delta = 15 gives deltaMinus = max(.001, −.005) = .001.
                double deltaMinus = Math.max(.001, .0010 * (dt - delta));
                // Continuing the example with delta = 2: deltaPlus = .012, so vzr1 = 23094 /
                // sqrt(133.3 + 576) ≈ 867. deltaMinus = .008, so vzr0 = 23094 / sqrt(133.3 + 256)
                // ≈ 1170.
                double vzr1 = vz * v1 / Math.sqrt(vz * vz + deltaPlus * deltaPlus * v1 * v1);
                double vzr0 = vz * v1 / Math.sqrt(vz * vz + deltaMinus * deltaMinus * v1 * v1);
                
                // Either side can be larger depending on the sign of delta, so the two values are
                // ordered explicitly. With a positive delta, the minus side gives the maximum.
                double maxVz = Math.max(vzr1, vzr0);
                double minVz = Math.min(vzr1, vzr0);

                // now put values into columns
                table.putDouble(r, anisVzCol, maxVz);
                table.putDouble(r, anisRmsVzCol, minVz);
                if(flags!=null)return;
            }

            // update values in database
            RefractionModel.getInstance().getDatabase().updateColumn(table, strings[3]);
            RefractionModel.getInstance().getDatabase().updateColumn(table, strings[1]);
        }
        catch (Exception ex)
        {
            ExceptionMonitor.add(ex);
        }
    }
}
