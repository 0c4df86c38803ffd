package com.BrasaLin.Windows.Refraction;

import com.BrasaLin.Refraction.ImportMode;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.JDBC.AppFlags;

public class PlotPanel extends AppFlags implements ApplicationFrame {

    private static final String[] TEXT;

    static {
        // the texts are stored XOR-encoded in two packed strings of length-prefixed segments
        String[] table = new String[4];
        java.util.Arrays.fill(table, "");
        int count = decode(table, 0, "", '\n', 79);
        decode(table, count, "", '\u0004', 50);
        TEXT = table;
    }

    private static int decode(String[] table, int index, String packed, int firstLength, int key) {
        int length = firstLength;
        int position = 0;
        while (true) {
            char[] chars = (position + length <= packed.length() ? packed.substring(position, position + length) : "").toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] = (char) (chars[i] ^ (key ^ mask(i)));
            }
            table[index++] = new String(chars).intern();
            position += length;
            if (position >= packed.length()) {
                return index;
            }
            length = packed.charAt(position);
            position++;
        }
    }

    private static int mask(int position) {
        switch (position % 7) {
            case 0: return 127;
            case 1: return 16;
            case 2: return 70;
            case 3: return 39;
            case 4: return 67;
            case 5: return 59;
            default: return 68;
        }
    }



    public PlotPanel() {
        super(RefractionModel.singleton().database(),TEXT[2],ImportMode.Geometry);
    }


    @Override
    public String getTitle() {
        return TEXT[1];
    }

    @Override
    public String getSubtitle() {
        return TEXT[3];
    }

    @Override
    public String getIconPath() {
        return TEXT[0];
    }

    @Override
    public boolean isClosable() {
        return true;
    }

}
