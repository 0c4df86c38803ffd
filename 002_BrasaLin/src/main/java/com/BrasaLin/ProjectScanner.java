/*
 * Exports every subdirectory of the project path in turn. For each one that exists, it opens a
 * RefractionModel named after the directory, with a fixed suffix removed if present. It then runs
 * a DataExporter with filtering off into a same-named subdirectory of basePath, passing on the
 * progress monitor. basePath must be set before execute. An exception stops the remaining
 * directories, is logged, and makes execute return false.
 */
package com.BrasaLin;

import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.IProgressMonitor;

import java.util.ArrayList;
import com.BrasaLin.Refraction.RefractionModel;

/**
 *  Runs an export for each existing subdirectory of the project, writing
 *  into a matching subdirectory of basePath.
 */
public class ProjectScanner extends AbstractWorkerTask
{
    public  String  basePath;
    private static final String[] STRINGS;
    static {
        // Index 0 is the task name and index 1 the directory suffix that is stripped.
        String[] encoded={"",""};
        STRINGS=new String[encoded.length];
        for (int i=0; i<encoded.length; i++)
            STRINGS[i]=decode(encoded[i]);
    }

    // Undo the XOR applied to the stored text
    private static String decode(String text)
    {
        char[] chars=text.toCharArray();
        for (int i=0; i<chars.length; i++) {
            int key;
            switch (i%5) {
                case 0:  key=28; break;
                case 1:  key=80; break;
                case 2:  key=93; break;
                case 3:  key=46; break;
                default: key=89; break;
            }
            chars[i]=(char)(chars[i]^key);
        }
        return new String(chars).intern();
    }

    
    public ProjectScanner()
    {
        requiresInput=false;
        taskName=STRINGS[0];
        writesOutput=false;
        batchSize=512;
    }
    
    @Override public boolean execute(IProgressMonitor pm)

    {
        String              baseDir, flowPath;
        ArrayList<String>   names;
        DataExporter        xptr;
        String              sname;
        RefractionModel         session;
        boolean             continueFlag;

        try {
            baseDir=SharedApplicationData.staticsProjectPath();
            names=Tools_FileSystem.subdirectories(baseDir,false);
            for (String name : names) {
                flowPath=baseDir+""+name;
                // Only names whose joined path exists are exported; others are skipped silently.
                continueFlag=Tools_FileSystem.exists_path(flowPath);
                if (continueFlag) {
                    // Strip the suffix, if present
                    sname=(name.endsWith(STRINGS[1]))?(name.substring(0,name.length()-STRINGS[1].length())):(name);
                    session=new RefractionModel(sname,true);
                    xptr=new DataExporter();
                    xptr.session=session;
                    xptr.filterEnabled=false;
                    // Each export writes into basePath's subdirectory named after the session, not
                    // the raw directory name.
                    xptr.outputPath=Tools_FileSystem.confirmSubDirectoryExists(basePath,sname);
                    // Exports run one after another on this thread, sharing one progress monitor.
                    xptr.execute(pm);
                }
            }
            // Reached only when every directory has been handled without an exception.
            return true;
        } catch (Exception e) { ExceptionMonitor.add(e); }
        return false;
    }
}
