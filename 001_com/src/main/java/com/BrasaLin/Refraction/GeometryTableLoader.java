package com.BrasaLin.Refraction;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Map.HashMap_Integer;
import com.SoldeBex.Shared.ExceptionMonitor;

import java.io.BufferedReader;
import java.io.FileReader;

public class GeometryTableLoader
{
    private static final String[] STRINGS;

    // Decodes the packed string table at class load
    static
    {
        String[] decoded = new String[6];
        java.util.Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '=';
        int pos = -1;
        outer:
        while (true)
        {
            int key = 122;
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
                            mask = 104;
                            break;
                        case 1:
                            mask = 65;
                            break;
                        case 2:
                            mask = 89;
                            break;
                        case 3:
                            mask = 40;
                            break;
                        case 4:
                            mask = 81;
                            break;
                        case 5:
                            mask = 98;
                            break;
                        default:
                            mask = 118;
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
                        chunkLength = '\u000b';
                        pos = -1;
                        break;
                }
                key = 45;
                pos++;
                chunk = packed.substring(Math.min(pos, packed.length()), Math.min(pos + chunkLength, packed.length()));
                mode = 0;
            }
        }
    }

    /**
     * Loads the receiver and shot tables from their coordinate files.
     */
    public static void loadGeometryTables()
    {
        try
        {
            RefractionModel m = RefractionModel.getInstance();

            // Load receiver geometry
            String r_file_name = STRINGS[0];
            readCoordinateFile(r_file_name, m.receiverTable());

            // Load source geometry
            String s_file_name = STRINGS[1];
            readCoordinateFile(s_file_name, m.shotTable());

        } catch (Exception e)
        {
            ExceptionMonitor.add(e);
        }
    }

    /**
     * Reads a fixed-width format file and updates the table with coordinates.
     * 
     * Fixed-width format:
     * - ID: columns 13-20
     * - Coordinate: columns 26-35
     * 
     * @param file_name Path to input file
     * @param table Table to update with coordinates
     */
    public static void readCoordinateFile(String file_name, Table_Abstract table)
    {
		try {
			RefractionModel m = RefractionModel.getInstance();

			HashMap_Integer key_map = new HashMap_Integer();
			int id_idx = table.column_indexOfColumn(STRINGS[4]);
			for (int i = 0; i < table.row_count(); i++) {
				int id = table.getInt(i, id_idx);
				if (key_map.containsKey(id))
					System.out.println(STRINGS[5] + id);
				key_map.put(id, i);
			}

			int coord_idx = table.column_append(STRINGS[2], DataType.Double);
		for (int i = 0; i < table.row_count(); i++)
			table.putDouble(i, coord_idx, -9999.0);

		BufferedReader file_reader = new BufferedReader(new FileReader(file_name));

		String line;
		line = file_reader.readLine();
		while (line != null)
		{
		if (line.startsWith("")) {
			String id_str = line.substring(12, 20);
			String coord_str = line.substring(25, 35);

			int id = Integer.parseInt(id_str);
			double coord = Double.parseDouble(coord_str);

			if (key_map.containsKey(id)) {
				int i = key_map.get(id);
				table.putDouble(i, coord_idx, coord);
			}
		}
		line = file_reader.readLine();
	}

	m.getTableWriter().save(table, STRINGS[3]);
} catch (Exception e)
{
	ExceptionMonitor.add(e);
}
}
}
