/*
 * Holds a fixed set of named string constants that the static initializer fills in once, when the
 * class is first used, by passing each encoded literal through decode. The fields are public,
 * static and final, so other code reads them directly and none can be reassigned after
 * initialization.
 */
package com.SoldeBex.Shared;

public class Aram  {

    public static final String PAT;
    public static final String PATDEF;
    public static final String USEPAT;
    public static final String SP;
    public static final String RxAlloc;
    public static final String SxAlloc;
    public static final String Line;
    public static final String FromFlag;
    public static final String ToFlag;
    public static final String ByFlag;
    public static final String Type;
    public static final String CableType;
    public static final String RXY;
    public static final String SXY;
    public static final String EastingFrom;
    public static final String EastingTo;
    public static final String NorthingFrom;
    public static final String NorthingTo;
    public static final String SurveyCoord;

    static
    {
        NorthingFrom = decode("");
        USEPAT = decode("");
        EastingFrom = decode("");
        EastingTo = decode("");
        RxAlloc = decode("");
        SurveyCoord = decode("");
        SxAlloc = decode("");
        SP = decode("");
        ToFlag = decode("");
        FromFlag = decode("");
        RXY = decode("");
        Line = decode("");
        NorthingTo = decode("");
        SXY = decode("");
        PAT = decode("");
        Type = decode("");
        PATDEF = decode("");
        ByFlag = decode("");
        CableType = decode("");
    }

    // XOR-decodes an encoded constant
    private static String decode(String temp)
    {
        char ac[] = temp.toCharArray();
        for(int j = 0; j < ac.length; j++)
            ac[j] ^= (char)(j % 5 == 0 ? 32 : j % 5 == 1 ? 85 : j % 5 == 2 ? 64 : j % 5 == 3 ? 79 : 92);

        return (new String(ac)).intern();
    }
}
