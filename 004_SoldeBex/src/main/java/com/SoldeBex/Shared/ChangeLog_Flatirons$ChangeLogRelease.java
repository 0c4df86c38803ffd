package com.SoldeBex.Shared;

import java.util.ArrayList;

public class ChangeLog_Flatirons$ChangeLogRelease
{

    public String Date = "";
    public String Version = "";
    public ArrayList<String> Changes;


    public ChangeLog_Flatirons$ChangeLogRelease(String s, String s1)
    {
        Changes = new ArrayList();
        Date = s;
        Version = s1;
    }
}
