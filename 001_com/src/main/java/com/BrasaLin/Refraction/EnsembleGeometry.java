package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Ensemble.Ensemble;
import com.SoldeBex.Ensemble.EnsembleTrace;
import com.SoldeBex.Ensemble.Tools_Ensemble;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Math.Grid3D_Conversion;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.BrasaLin.Math.GridModel;

public class EnsembleGeometry
{
    private static final String[] STRINGS;

    // Decodes the packed string table at class load
    static
    {
        String[] decoded = new String[30];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0006';
        int pos = -1;
        outer:
        while (true)
        {
            int key = 72;
            pos++;
            String chunk = packed.substring(Math.min(pos, packed.length()), Math.min(pos + chunkLength, packed.length()));
            int mode = -1;
            while (true)
            {
                char[] chars = chunk.toCharArray();
                for (int k = 0; k < chars.length; k++)
                {
                    int mask;
                    switch (k % 7)
                    {
                        case 0:
                            mask = 123;
                            break;
                        case 1:
                            mask = 52;
                            break;
                        case 2:
                            mask = 23;
                            break;
                        case 3:
                            mask = 3;
                            break;
                        case 4:
                            mask = 103;
                            break;
                        case 5:
                            mask = 2;
                            break;
                        default:
                            mask = 123;
                            break;
                    }
                    chars[k] = (char) (chars[k] ^ (key ^ mask));
                }
                String value = new String(chars).intern();
                switch (mode)
                {
                    case 0:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < packedLength)
                        {
                            chunkLength = packed.charAt(pos);
                            break;
                        }
                        STRINGS = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((pos += chunkLength) < packedLength)
                        {
                            chunkLength = packed.charAt(pos);
                            continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u0005';
                        pos = -1;
                        break;
                }
                key = 119;
                pos++;
                chunk = packed.substring(Math.min(pos, packed.length()), Math.min(pos + chunkLength, packed.length()));
                mode = 0;
            }
        }
    }

    /**
     * Fills in X and Y coordinate headers for ensemble traces.
     * Delegates to indexed or inline method based on RefractionModel mode.
     * 
     * @param ensemble The ensemble to fill geometry for
     * @return true if geometry was successfully applied
     */
    public static boolean fillGeometry(Ensemble ensemble)
    {
        try
        {
            RefractionModel m = RefractionModel.getInstance();
            if (m.isIndexed())
                    return fillCoordinatesFromIndex(ensemble);
            else
                    return fillCoordinatesFromInline(ensemble);
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }

        return false;
    }

	/**
	 * Fills X and Y coordinates from the grid model using each trace's key header
	 * when indexed mode is active.
	 * 
	 * @param ensemble The ensemble to fill coordinates for
	 * @return true if coordinates were successfully filled
	 */
	public static boolean fillCoordinatesFromIndex(Ensemble ensemble)
    {
		try
		{
			RefractionModel m = RefractionModel.getInstance();

			if (ensemble == null)
				return false;

			if (!ensemble.dictionary().containsEntry(STRINGS[19], STRINGS[10]))
				return false;

			int x_idx = ensemble.dictionary().addEntry(STRINGS[19], STRINGS[15], DataType.Double);
			int y_idx = ensemble.dictionary().addEntry(STRINGS[19], STRINGS[18], DataType.Double);
			int cellKey_idx = ensemble.dictionary().getEntryIndex(STRINGS[19], STRINGS[9]);

			GridModel M = m.getGridModel();

			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace t_i = ensemble.trace(i);
				int key = t_i.header().getInt(cellKey_idx);

				double x = M.getX(key);
				double y = M.getY(key);
				t_i.header().putDouble(x_idx, x);
				t_i.header().putDouble(y_idx, y);
			}

			return true;
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
			
		return false;	
	}

	/**
	 * Fills X and Y coordinates from inline/crossline headers when inline-crossline mode is active.
	 * Reads inline and crossline values and looks up coordinates using Grid3D_Conversion.
	 * 
	 * @param ensemble The ensemble to fill coordinates for
	 * @return true if coordinates were successfully filled
	 */
	public static boolean fillCoordinatesFromInline(Ensemble ensemble)
    {
		try
		{
			RefractionModel m = RefractionModel.getInstance();

			if (ensemble == null)
				return false;

			if (!ensemble.dictionary().containsEntry(STRINGS[19], STRINGS[1]))
				return false;
			if (!ensemble.dictionary().containsEntry(STRINGS[19], STRINGS[6]))
				return false;

			ensemble.dictionary().addEntry(STRINGS[19], STRINGS[27], DataType.Double);
			ensemble.dictionary().addEntry(STRINGS[19], STRINGS[20], DataType.Double);
			int x_idx = ensemble.dictionary().addEntry(STRINGS[19], STRINGS[13], DataType.Double);
			int y_idx = ensemble.dictionary().addEntry(STRINGS[19], STRINGS[24], DataType.Double);
			int inline_idx = ensemble.dictionary().getEntryIndex(STRINGS[19], STRINGS[14]);
			int crossline_idx = ensemble.dictionary().getEntryIndex(STRINGS[19], STRINGS[3]);

			Grid3D_Conversion C = m.gridConversion();

			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTrace t_i = ensemble.trace(i);
				int inline = t_i.header().getInt(inline_idx);
				int crossline = t_i.header().getInt(crossline_idx);

				C.setInlineCrossline(inline, crossline);
				double x = C.lastWorldX;
				double y = C.lastWorldY;
				t_i.header().putDouble(x_idx, x);
				t_i.header().putDouble(y_idx, y);
			}

			return true;
		} catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}

		return false;
    }

    /**
     * Computes midpoint X and Y coordinates from source and receiver positions.
     * Formula: Xm = 0.5*(Xs + Xr), Ym = 0.5*(Ys + Yr)
     * 
     * @param ensemble The ensemble containing source and receiver trace headers
     * @return true if midpoints were calculated successfully
     */
    public static boolean fillMidpoints(Ensemble ensemble)
    {
        try
        {
            RefractionModel m = RefractionModel.getInstance();

            if (ensemble == null)
                return false;

            if (!ensemble.dictionary().containsEntry(STRINGS[23], STRINGS[2]))
                return false;
            if (!ensemble.dictionary().containsEntry(STRINGS[23], STRINGS[7]))
                return false;
            if (!ensemble.dictionary().containsEntry(STRINGS[25], STRINGS[4]))
                return false;
            if (!ensemble.dictionary().containsEntry(STRINGS[25], STRINGS[29]))
                return false;

            int m_x_idx = ensemble.dictionary().addEntry(STRINGS[19], STRINGS[8], DataType.Double);
            int m_y_idx = ensemble.dictionary().addEntry(STRINGS[19], STRINGS[21], DataType.Double);
            int s_x_idx = ensemble.dictionary().getEntryIndex(STRINGS[23], STRINGS[4]);
            int s_y_idx = ensemble.dictionary().getEntryIndex(STRINGS[23], STRINGS[29]);
            int r_x_idx = ensemble.dictionary().getEntryIndex(STRINGS[25], STRINGS[4]);
            int r_y_idx = ensemble.dictionary().getEntryIndex(STRINGS[25], STRINGS[29]);

            m.gridConversion();

            for (int i = 0; i < ensemble.traceCount(); i++)
            {
                EnsembleTrace t_i = ensemble.trace(i);
                double s_x = t_i.header().getDouble(s_x_idx);
                double s_y = t_i.header().getDouble(s_y_idx);

                double r_x = t_i.header().getDouble(r_x_idx);
                double r_y = t_i.header().getDouble(r_y_idx);

                double m_x = 0.5 * (s_x + r_x);
                double m_y = 0.5 * (s_y + r_y);

                t_i.header().putDouble(m_x_idx, m_x);
                t_i.header().putDouble(m_y_idx, m_y);
            }

            return true;
        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }

        return false;
    }

    /**
     * Computes the offset header as the product of the source and receiver values and
     * the flag sign, and sets each trace's polarity from the sign of that product.
     * Uses Tools_Ensemble.getFlag to read the flag header when it is present.
     * 
     * @param ensemble The ensemble to process
     * @param check_sign If true, first copies the source and receiver values from the shot and receiver tables
     */
    public static void computeOffsetAndPolarity(Ensemble ensemble, boolean check_sign) throws Exception
    {
		try {
			RefractionModel m = RefractionModel.getInstance();
			if (!m.isReady())
				return;
			if (ensemble == null)
				return;

			if (!ensemble.dictionary().containsEntry(STRINGS[16], STRINGS[22]))
				return;
			if (!ensemble.dictionary().containsEntry(STRINGS[12], STRINGS[26]))
				return;

			int s_y_idx = ensemble.dictionary().getEntryIndex(STRINGS[23], STRINGS[26]);
			int r_y_idx = ensemble.dictionary().getEntryIndex(STRINGS[25], STRINGS[26]);

			int flag_idx = -9999;
			if (ensemble.dictionary().containsEntry(STRINGS[11], STRINGS[28])) {
				flag_idx = ensemble.dictionary().getEntryIndex(STRINGS[19], STRINGS[17]);
			}

			int offset_idx = ensemble.dictionary().addEntry(STRINGS[19], STRINGS[26], DataType.Float);

			if (check_sign) {
				Table_Abstract shot_table = m.shotTable();
				HashMap_Integer shot_index = m.shotIndexMap();
				int inline_idx = ensemble.dictionary().getEntryIndex(STRINGS[23], STRINGS[0]);
				int shot_y_idx = shot_table.column_indexOfColumn(STRINGS[26]);

				Table_Abstract receiver_table = m.receiverTable();
				HashMap_Integer receiver_index = m.receiverIndexMap();
				int line_idx = ensemble.dictionary().getEntryIndex(STRINGS[25], STRINGS[5]);
				int receiver_y_idx = receiver_table.column_indexOfColumn(STRINGS[26]);

				for (int i = 0; i < ensemble.traceCount(); i++) {
					EnsembleTrace t_i = ensemble.trace(i);
					int shot = t_i.header().getInt(inline_idx);
					int receiver = t_i.header().getInt(line_idx);

					if (shot_index.containsKey(shot)) {
						if (receiver_index.containsKey(receiver)) {
							int shot_row = shot_index.get(shot);
							int rcvr_row = receiver_index.get(receiver);

							double s_y = shot_table.getDouble(shot_row, shot_y_idx);
							t_i.header().putDouble(s_y_idx, s_y);

							double r_y = receiver_table.getDouble(rcvr_row, receiver_y_idx);
							t_i.header().putDouble(r_y_idx, r_y);
						}
					}
				}
			}

			// Compute Offset per trace and assign polarity
		for (int i = 0; i < ensemble.traceCount(); i++) {
			EnsembleTrace t_i = ensemble.trace(i);
			int sign = 1;

			if (flag_idx >= 0) {
				// A set flag reverses the sign
				boolean flag = Tools_Ensemble.getFlag(t_i, flag_idx, 1);
				if (flag)
					sign = -1;
				else
					sign = 1;
			}

			int s_y = t_i.header().getInt(s_y_idx);
			int r_y = t_i.header().getInt(r_y_idx);
			long offset = (long) s_y * r_y * sign;

			// Assign polarity based on offset sign
			if (offset > 0)
				t_i.data().setPolarity(1);
			else
				t_i.data().setPolarity(-1);

			t_i.header().putDouble(offset_idx, offset);
		}

	} catch (Exception e) {
		ExceptionMonitor.add(e);
	throw e;
}
}
}
