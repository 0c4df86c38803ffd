/*
 * Holds descriptive settings for an echo, with order and rank set to -1 until they are assigned. A
 * static array with three RefractionModel slots is shared by all instances and created at class
 * load.
 */
package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.EchoChannel;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Refraction.RefractionModel;

public class EchoSettings {
    private static RefractionModel[] cache;

    static {
        if (getCache() == null) {
            setCache(new RefractionModel[3]);
        }
    }

    public String name;

    public String description;

    public int order;

    public XtParadigmSurvey survey;

    public int rank;

    public String category;

    EchoChannel primaryChannel;

    EchoChannel secondaryChannel;

    public EchoSettings()
    {
        name = "";
        description = "";
        order = -1;
        rank = -1;
        category = "";

        if (RefractionModel.getActive() != null) {
            // Each instance built while a model is active replaces the shared cache with a new
            // empty array, discarding what it held.
            setCache(new RefractionModel[3]);
        }
    }

    public static void setCache(final RefractionModel[] cache)
    {
        EchoSettings.cache = cache;
    }

    public static RefractionModel[] getCache()
    {
        return cache;
    }
}
