package com.BrasaLin.Windows.Echos;

import com.BrasaLin.Echos.EchoChannel;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Refraction.RefractionContext;

public class EchoSettings {
    private static RefractionContext[] cache;

    static {
        if (getCache() == null) {
            setCache(new RefractionContext[3]);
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

        if (RefractionContext.getActive() != null) {
            setCache(new RefractionContext[3]);
        }
    }

    public static void setCache(final RefractionContext[] cache)
    {
        EchoSettings.cache = cache;
    }

    public static RefractionContext[] getCache()
    {
        return cache;
    }
}
