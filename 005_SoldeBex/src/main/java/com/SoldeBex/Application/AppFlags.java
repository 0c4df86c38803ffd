package com.SoldeBex.Application;

public class AppFlags
    {
    private static final String[] stringTable;
    public static final String flagA;
    public static final String flagB;
    public static final String flagC;
    public static String[] summaryLines;

static
    {
    // decodes the length-prefixed, XOR-encoded string table (two blocks)
    String[] table = new String[7];
    java.util.Arrays.fill(table, "");
    int count = 0;
    String xorMessage = "";
    int len = xorMessage.length();
    char chunkLength = '\n';
    int begin = -1;
    int key = 81;
    boolean lastBlock = false;
    while (true) {
        begin++;
        if (begin + chunkLength > xorMessage.length()) break;
        char[] mix = xorMessage.substring(begin, begin + chunkLength).toCharArray();

        for (int index = 0; index < mix.length; index++) {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 91;
                    break;
                case 1:
                    mask = 125;
                    break;
                case 2:
                    mask = 106;
                    break;
                case 3:
                    mask = 62;
                    break;
                case 4:
                    mask = 1;
                    break;
                case 5:
                    mask = 73;
                    break;
                default:
                    mask = 124;
                    break;
            }
            mix[index] = (char) (mix[index] ^ (key ^ mask));
            }
            table[count++] = new String(mix).intern();

        if ((begin += chunkLength) < len) {
            chunkLength = xorMessage.charAt(begin);
            continue;
        }
        if (lastBlock) {
            break;
        }
        xorMessage = "";
        len = xorMessage.length();
        chunkLength = '\u0004';
        begin = -1;
        key = 56;
        lastBlock = true;
        }

    stringTable = table;
    flagC = stringTable[1];
    flagA = stringTable[3];
    flagB = stringTable[6];

    summaryLines = new String[] {
        stringTable[5],
        stringTable[0],
        stringTable[4],
        };
    }

public static void print()
    {

    System.out.println();

    final boolean b = Environment.isFlagSet();
    System.out.println(stringTable[2]);
    
    for (String strSummaryLine : summaryLines) {
        System.out.println(strSummaryLine);
        if (b) {
            return;
        }
    }

    System.out.println();
    }
}
