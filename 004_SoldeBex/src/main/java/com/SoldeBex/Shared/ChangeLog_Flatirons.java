/*
 * Holds the program's releases in a lazily created singleton. Callers read the current version
 * from it, or a list model that shows each release followed by its indented changes.
 */
package com.SoldeBex.Shared;

import java.util.ArrayList;

import javax.swing.DefaultListModel;

public class ChangeLog_Flatirons implements IChangeLog
{

    /**
     * One release: a version, a date label and its change lines; Changes starts as an empty list.
     */
    public static class ChangeLogRelease
    {

        public String Date = "";
        public String Version = "";
        public ArrayList<String> Changes;


        public ChangeLogRelease(String date, String version)
        {
            Changes = new ArrayList();
            Date = date;
            Version = version;
        }
    }

    protected static ChangeLog_Flatirons instance = null;
    protected ArrayList<ChangeLogRelease> releases = new ArrayList<ChangeLogRelease>();

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static ChangeLog_Flatirons singleton()
    {
        if (instance == null)
            instance = new ChangeLog_Flatirons();
        return instance;
    }

    // The release that this build is, as its jar's manifest names it.
    protected ChangeLog_Flatirons()
    {
        String version = ChangeLog_Flatirons.class.getPackage().getImplementationVersion();
        if (version != null)
            releases.add(new ChangeLogRelease("", version));
    }

    @Override
    public String currentVersion()
    {
        // The first release counts as current; with no manifest version the list is empty and the
        // answer is the empty string.
        return releases.isEmpty() ? "" : releases.get(0).Version;
    }

    public DefaultListModel<String> getListModel()
    {
        DefaultListModel<String> model = new DefaultListModel<String>();
        for (ChangeLogRelease release : releases) {
            // The heading is the version, a space and the date, so an empty date leaves a trailing
            // space; each change follows, indented by four spaces.
            model.addElement(release.Version + " " + release.Date);
            for (String change : release.Changes)
                model.addElement("    " + change);
        }
        return model;
    }
}
