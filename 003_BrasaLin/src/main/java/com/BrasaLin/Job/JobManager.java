/*
 * Coordinates jobs kept on disk: one shared instance passes storage calls to a JobStore built on
 * first use, builds per-job file paths under a base directory beneath the home directory, and
 * starts jobs by pairing a saved descriptor and status file with a task class loaded by name.
 * Flag/value parsing of command-line arguments feeds runFromArgs, which loads and starts one job.
 * Store-backed methods log failures to ExceptionMonitor and return a fallback, while path and
 * loading methods throw. Messages, file suffixes and flag names come from a string table that the
 * class initializer fills before any member can run.
 */
package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ClassNameResolver;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public class JobManager {
    /**
     * Created by the first getInstance call and reused after that.
     */
    static JobManager instance;
    String directory = "";
    String name = "";
    String path = "";
    /**
     * Set together with name, directory and path by locateJob; error records why the last lookup
     * found nothing.
     */
    boolean found = false;
    Exception error = null;
    /**
     * When non-empty, replaces the shared home directory in getBaseDirectory only;
     * getWorkingDirectory does not read it.
     */
    String homeOverride = "";
    /**
     * Empty means getWorkingDirectory falls back to a cache folder under the shared home
     * directory.
     */
    String workingDirectory = "";
    JobRegistry jobRegistry = new JobRegistry();
    /**
     * Stays null until getStore first resolves the base directory.
     */
    JobStore store = null;
    public static final String defaultSubfolder;
    /**
     * Holds 19 entries; the indexes used across the class select messages, path suffixes and
     * argument flags.
     */
    private static final String[] strings;

    JobManager() {

    }

    public static JobManager getInstance() {
        if (instance == null) {
            instance = new JobManager();
        }
        return instance;
    }

    public void addJob(Job j) {



        // Like the other store wrappers, a failure is logged to ExceptionMonitor and not passed to
        // the caller.
        try {
            this.getStore().addJob(j);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void removeJob(Job j) {
        try {
            this.getStore().removeJob(j);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public void setConfig(String jobName, JobOptions conf) {
        try {
            this.getStore().setConfig(jobName, conf);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public boolean containsJob(Job j) {
        try {
            // A store that cannot be built or reached reads as "not contained".
            return this.getStore().containsJob(j);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return false;
    }

    public boolean updateConfig(String jobName, JobOptions conf) {
        try {
            // Returns false both when the store reports no update and when the call fails.
            return this.getStore().updateConfig(jobName, conf);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
        return false;
    }

    public void saveResult(JobOptions conf) {
        try {
            this.getStore().saveResult(conf);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }
    }

    public JobQueue getQueue() {
        return this.jobRegistry;
    }

    /**
     * Builds the store once from getBaseDirectory; if that throws, the field stays null and the
     * next call tries again. Unlike the wrappers, this passes the exception to the caller.
     */
    public JobStore getStore() throws Exception {

        try {
            if(this.store==null) {
                this.store = new JobStore(this.getBaseDirectory());
            }
        } catch (Exception ex) {
            throw ex;
        }

        return this.store;
    }

    public void removeAll(ArrayList<String> jobNameList) {

        // Read once before the loop, so every job in the list is checked against the same flag
        // value.
        int x = JobDescriptor.modeFlag();
        try {
            // A null list removes nothing; an empty list also ends without any call.
            if(jobNameList==null) {
                return;
            }

            for(int j=0;j<jobNameList.size();j++) {
                String nextJobName = jobNameList.get(j);
                try {
                    this.remove(nextJobName);
                } catch (Exception ex) {
                    throw ex;
                }

                // a zero mode flag stops after the first job
                if(x==0) {
                    return;
                }

            }


        } catch(Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    public void remove(String jobName) {

        try {
            this.getStore().remove(jobName);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

    }

    public JobDescriptor getJob(String jobName) {
        JobDescriptor ret = null;

        try {
            // Null comes back both when the store call fails and whenever the store itself returns
            // null.
            ret = this.getStore().getJob(jobName);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return null;
        }

        return ret;
    }

    public ArrayList<String> findJobs(QueryOrigin origin) {
        ArrayList<String> ret = null;

        try {
            ret = this.getStore().findJobs(origin);
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            // Failure gives an empty list rather than null, so callers can iterate without a
            // check.
            return new ArrayList<String>();
        }

        return ret;
    }

    public ArrayList<String> listJobs() {
        ArrayList<String> ret = new ArrayList<String>();

        try {
            ret = this.getStore().listJobs();
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
            return new ArrayList<String>();
        }

        return ret;
    }

    /**
     * Requires the config and status files for the job to exist, loads both, instantiates the task
     * class and starts a runner for it; any missing file or bad class throws to the caller.
     */
    public void loadJob(String jobName, String taskClass) throws Exception {

        // if we can load it, run it...
        String statusPath = "";
        String configPath = "";

        configPath = this.getConfigPath(jobName);
        statusPath = this.getStatusPath(jobName);

        File configFile = new File(configPath);
        File statusFile = new File(statusPath);

        try {
            if (!configFile.exists()) {
                throw new Exception(strings[8] + jobName);
            }
        } catch (Exception ex) {
            throw ex;
        }

        try {
            if (!statusFile.exists()) {
                throw new Exception(strings[0] + jobName);
            }
        } catch (Exception ex) {
            throw ex;
        }

        // OK status & config exist for this job, create the task & runner and run it!

        JobDescriptor config = JobDescriptor.load(configPath);

        // Status is read as a ParameterTree from the status path, while config goes through
        // JobDescriptor.load.
        ParameterTree status = new ParameterTree();
        status.read(statusPath);

        // The given name goes through ClassNameResolver first; newInstance needs a public
        // no-argument constructor.
        Class tc = Class.forName(ClassNameResolver.resolve(taskClass));
        Object tobj = tc.newInstance();

        try {
            // Checked before the cast so a wrong class gives a message naming it instead of a
            // ClassCastException.
            if (!(tobj instanceof JobTask)) {
                throw new Exception(strings[2]+ taskClass + "");
            }
        } catch (Exception ex) {
            throw ex;
        }

        JobTask task = (JobTask) tobj;

        JobRunner runner = new JobRunner(task, status, config, configPath);
        // Registered before start, so getQueue already lists the runner while it runs.
        jobRegistry.add(runner);

        runner.start();

    }

    public String getJobPath(String jobName) throws Exception {
        String baseDirectory = this.getBaseDirectory();
        // Each per-job path is base directory, separator, job name and a suffix from the table;
        // the four helpers differ only in that suffix.
        String jobPath = baseDirectory + File.separator + jobName+strings[4];
        return jobPath;
    }

    public String getConfigPath(String jobName) throws Exception{
        String baseDirectory = this.getBaseDirectory();
        String configPath = baseDirectory + File.separator + jobName + strings[9];
        return configPath;
    }
    public String getStatusPath(String jobName)  throws Exception{
        String baseDirectory = this.getBaseDirectory();
        String statusPath = baseDirectory + File.separator + jobName + strings[12];
        return statusPath;
    }
    public String getOutputPath(String jobName)  throws Exception{
        String baseDirectory = this.getBaseDirectory();
        String outputPath = baseDirectory + File.separator + jobName + strings[7];
        return outputPath;
    }


    /**
     * Creates the folder tree first; if mkdirs fails, the field keeps its old value and an
     * exception is thrown.
     */
    public void setWorkingDirectory(String path) throws Exception {

        File tempFile = new File(path);
        try {
            if(!tempFile.exists()) {
                if(!tempFile.mkdirs()) {
                    throw new Exception(strings[10]+ path);
                }
            }
        } catch (Exception ex) {
            throw ex;
        }

        this.workingDirectory = path;
    }

    public String getWorkingDirectory() throws Exception {

        // An explicit working directory is recreated here if it was removed since it was set.
        if (!this.workingDirectory.equals("")) {

            File tempFile = new File(workingDirectory);

            try {
                if(!tempFile.exists()) {
                    if(!tempFile.mkdirs()) {
                        throw new Exception(strings[3]+ workingDirectory);
                    }
                }
            } catch (Exception ex) {
                throw ex;
            }

            return this.workingDirectory;
        }

        // The fallback is a fixed subfolder under the shared home directory, created on demand.
        String home = SharedApplicationData.singleton().homeDirectory();
        String cachePath = home + File.separator + strings[1];

        File tempFile = new File(cachePath);
        try {
            if(!tempFile.exists()) {
                if(!tempFile.mkdirs()) {
                    throw new Exception(strings[10]+ cachePath);
                }
            }
        } catch (Exception ex) {
            throw ex;
        }

        return cachePath;


    }

    String getBaseDirectory() throws Exception {

        String home = SharedApplicationData.singleton().homeDirectory();
        // An override set through setHomeOverride takes the place of the shared home directory.
        if (!this.homeOverride.equals("")) {
            home = this.homeOverride;
        }

        String test1 = home + java.io.File.separator + strings[15];


        File test1File = new File(test1);

        try {
            if (test1File.exists()) {
                return test1;
            }

            // mkdirs returns false when creation fails, which falls through to the exception
            // below.
            if (test1File.mkdirs()) {
                return test1;
            }
        } catch (Exception ex) {
            throw ex;
        }

        try {
            throw new Exception(strings[10] + test1);
        } catch (Exception ex) {
            throw ex;
        }

    }

    /**
     * The loop stops one short of the end so every flag read has a following value; a flag in the
     * last position is ignored, and a one-element array returns "".
     */
    public String getNameArg(String[] args)
    {
        int x = JobDescriptor.modeFlag();
        if (args == null)
        {
            return "";
        }

        for (int j = 0; j < (args.length - 1); j++)
        {
            String nextArg = args[j];
            String nextVal = args[j + 1];

            if(x==0) { return nextArg; }

            if ((nextArg.equals(strings[17])))
            {
                return nextVal;
            }

            if(x==0) { break; }
        }

        return "";
    }


    public String getPathArg(String[] args)
    {
        // Reads stateFlag rather than the modeFlag used by getNameArg.
        int x = JobDescriptor.stateFlag();
        if (args == null)
        {
            return "";
        }
        for (int j = 0; j < (args.length - 1); j++)
        {
            String nextArg = args[j];
            String nextVal = args[j + 1];

            if(x!=0) { return nextArg; }

            if ((nextArg.equals(strings[6])))
            {
                return nextVal;
            }

            if(x!=0) { break; }
        }
        return "";
    }

    /**
     * The value after this flag is used by runFromArgs as the task class name.
     */
    public String getOutputArg(String[] args)
    {

        int x = JobDescriptor.stateFlag();

        if (args == null)
        {
            return "";
        }
        for (int j = 0; j < (args.length - 1); j++)
        {
            String nextArg = args[j];
            String nextVal = args[j + 1];

            if(x!=0) { return nextArg; }

            if ((nextArg.equals(strings[18])))
            {
                return nextVal;
            }
            if(x!=0) { break; }
        }

        return "";

    }

    /**
     * Both the output and path arguments must be non-empty; any exception is printed and counted
     * as missing arguments.
     */
    public boolean hasRequiredArgs(String[] args)
    {
        try {
            String operation = "";
            String path = "";

            operation = getOutputArg(args);
            path = getPathArg(args);

            try {
                if ((operation.equals("")) || (path.equals("")))
                {
                    return false;
                }
            } catch (Exception ex) {
                throw ex;
            }

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }

    }
    public void runFromArgs(String[] args) {

        try {
            String taskClass = "";
            String path = "";
            String jobName = "";

            // The output flag names the task class, and the path flag's value is passed to loadJob
            // as the job name.
            taskClass = getOutputArg(args);
            path = getPathArg(args);
            jobName = getNameArg(args);

            try {
                // Names of one character or fewer are not passed to ExceptionMonitor.
                if (jobName.length() > 1) {
                    ExceptionMonitor.instance().setPath(jobName);
                }
            } catch (Exception ex) {
                throw ex;
            }

            this.loadJob(path, taskClass);

        } catch (Exception ex) {
            // Errors are printed, not rethrown, so a failed start leaves the caller running.
            ex.printStackTrace();
        }
    }
    public void setHomeOverride(String home) {

            homeOverride = home;
    }

    public String getHomeOverride() {
        return this.homeOverride;
    }

    /**
     * Looks first for name inside directory, then inside a fixed sibling folder two levels up,
     * storing the hit in the instance fields.
     */
    public void locateJob(String directory, String name) {

        try {
            this.found = false;

            String testPath = directory + File.separator + name;

            File testDirFile = new File(directory);
            File testFile1 = new File(testPath);


            if (testFile1.exists()) {
                this.name = name;
                this.directory = directory;
                this.path = testPath;
                this.found = true;
                return;
            }
            // For directory "/a/b/c" the second try is "/a", then the table folder, then name; a
            // directory with fewer than two parent levels makes getParentFile return null and
            // throws a NullPointerException.
            String parentPath = testDirFile.getParentFile().getParentFile().getPath() + File.separator + strings[5];
            testPath = parentPath + File.separator + name;
            testFile1 = new File(testPath);

            if (testFile1.exists()) {
                this.name = name;
                this.directory = directory;
                this.path = testPath;
                this.found = true;
                return;
            }


            // No match records an error without throwing, and found stays false.
            this.error = new Exception(strings[11] + name + strings[13] + directory);
        } catch (Exception ex) {
            error = ex;
            // Only unchecked exceptions can reach here, so the rethrow compiles without a throws
            // clause.
            throw ex;
        }
    }

    /**
     * Makes a uniquely named folder, a random UUID, under the working directory; on failure it
     * returns the table's fallback value.
     */
    public String createTempFolder() {
        String ret = strings[14];

        try {
            ret = Tools_FileSystem.confirmSubDirectoryExists(this.getWorkingDirectory(), UUID.randomUUID().toString());
        } catch (Exception ex) {
            ExceptionMonitor.add(ex);
        }

        return ret;
    }


    // decodes the string table used by this class
    static {
        // Splits the data into chunks, each prefixed by a char giving its length, and XORs every
        // char with the key combined with a mask chosen by position mod 7.
        String[] decoded = new String[19];
        int count = 0;
        String data = "";
        int length = "".length();
        char chunkLength = '\u001e';
        int position = -1;
        outer:
        while (true) {
            // The first pass uses key 93; after its data runs out the loop switches to a second
            // data string with key 115.
            int key = 93;
            position++;
            String chunk = data.substring(position, position + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                for (int index = 0; index < chars.length; index++) {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 84;
                            break;
                        case 1:
                            mask = 67;
                            break;
                        case 2:
                            mask = 48;
                            break;
                        case 3:
                            mask = 99;
                            break;
                        case 4:
                            mask = 68;
                            break;
                        case 5:
                            mask = 71;
                            break;
                        default:
                            mask = 66;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                }
                // Interning makes equal table entries share one String instance.
                String value = new String(chars).intern();
                switch (stage) {
                    case 0:
                        decoded[count++] = value;
                        // Stage 0 belongs to the second pass; running past its data ends the whole
                        // decode.
                        if ((position += chunkLength) < length) {
                            chunkLength = data.charAt(position);
                            break;
                        }
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((position += chunkLength) < length) {
                            chunkLength = data.charAt(position);
                            continue outer;
                        }
                        // Loads the second data string and resets position so the next chunk
                        // starts at its beginning.
                        data = "";
                        length = "".length();
                        chunkLength = '\b';
                        position = -1;
                        break;
                }
                key = 115;
                position++;
                chunk = data.substring(position, position + chunkLength);
                stage = 0;
            }
        }
        strings = decoded;
        // Exposed as a public constant so other classes can use this subfolder name.
        defaultSubfolder = strings[16];
    }
}
