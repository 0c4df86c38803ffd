package com.BrasaLin.Job;

import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Shared.ClassNameResolver;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.SharedApplicationData;
import com.SoldeBex.Tools.Tools_FileSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Manages the job directories, the job service and the loading of jobs.
 */

public class JobManager 
{
	static JobManager instance;
	JobManager()
	{
	}
	public static JobManager getInstance()
	{
		if(instance == null )
			instance = new JobManager();
		return instance;
	}

	String parentDirectory = "";
	String jobName = "";
	String jobPath = "";
	boolean found = false;		
	Exception lastError = null;
	String customHomeDirectory = "";
	String workDirectory = "";

	JobRegistryImpl registry = new JobRegistryImpl();
	public JobRegistry getRegistry()
	{
		return registry;
	}

	JobService service = null;
	public JobService getService() throws Exception 
	{
		try{
			if(service == null)
				service = new JobService(getBaseDirectory());
		}
		catch(Exception e)
		{
			throw e;
		}
		return service;
	}

	public void addJobs(ArrayList<String> jobNames )
	{
		try{
			if(jobNames == null)
				return;
			
			for(int i=0;i<jobNames.size();i++)
			{
				String jobName = jobNames.get(i);
				try{
					deleteJob(jobName);
				}
				catch(Exception e)
				{
					throw e;
				}
			}
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return;
	}

	public void addJob(JobListener listener )
	{
		try{
			getService().addListener(listener);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return;
	}	

	public void removeJob(JobListener listener )
	{
		try{
			getService().removeListener(listener);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return;
	}		

	public boolean containsJob(JobListener listener )
	{
		boolean result = false;
		try{
			result = getService().containsListener(listener);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return result;
	}	

	public boolean tryRegister(String source, JobCallback callback )
	{
		boolean result = false;
		try{
			result = getService().tryRegister(source, callback);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return result;
	}		

	public void registerListener(String source, JobCallback callback )
	{
		try{
			getService().register(source, callback);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return;
	}		

	public void cancelJob(JobCallback callback )
	{
		try{
			getService().cancel(callback);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}		
		return;
	}			

	public JobRecord getJob(String name )
	{
		JobRecord result = null;
		try{
			result = getService().getJob(name);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			result = null;
		}
		return result;
	}
	
	public void deleteJob(String key)
	{	
		try{
			getService().deleteJob(key);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return;
	}
	
	public ArrayList<String> listJobs(JobQuery query )
	{
		ArrayList<String> result = null;
		try{
			result = getService().listJobs(query);
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			result = new ArrayList<>();
		}
		return result;
	}
	
	public ArrayList<String> listAllJobs()
	{
		ArrayList<String> result = new ArrayList<>();
		try{
			result = getService().listAllJobs();
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
			result = new ArrayList<>();
		}
		return result;
	}
	
	public void loadJob(String key,  String className ) throws Exception
	{
		String configPath = getConfigPath(key);
		String logPath = getLogPath(key);
		File configFile = new File(configPath);
		File logFile = new File(logPath);

		try{
			if(!configFile.exists())
			{
				Exception e = new Exception(strings[2] + key);
				throw e;
			}
		}
		catch(Exception e)
		{
			throw e;
		}

		try{
			if(!logFile.exists())
			{
				Exception e = new Exception(strings[0] + key);
				throw e;
			}
		}
		catch(Exception e)
		{
			throw e;
		}

		JobRecord jobData = JobRecord.load(configPath);
		ParameterTree work = new ParameterTree();
		work.read(logPath);

		Class clsInstance = Class.forName(ClassNameResolver.resolve(className));
		Object o = clsInstance.newInstance();
		try{
			if(!(o instanceof Task))
			{
				Exception e = new Exception(strings[18] + className + "");
				throw e;
			}
		}
		catch(Exception e)
		{
			throw e;
		}
		Task task = (Task) o;
		JobThread job = new JobThread(task, work, jobData, configPath);
		registry.add(job);
		job.start();
	}	

	public String getDataPath(String key ) throws Exception
	{
		String dir = getBaseDirectory();
		dir += File.separator + key + strings[16];
		return dir;
	}
	public String getConfigPath(String key ) throws Exception
	{
		String dir = getBaseDirectory();
		dir += File.separator + key + strings[12];
		return dir;
	}
	public String getLogPath(String key ) throws Exception
	{
		String dir = getBaseDirectory();
		dir += File.separator + key + strings[6];
		return dir;
	}
	public String getOutputPath(String key ) throws Exception
	{
		String dir = getBaseDirectory();
		dir += File.separator + key + strings[11];
		return dir;
	}	
	public void setWorkDirectory(String dir ) throws Exception
	{
		File file = new File(dir);
		try{
			if(!file.exists())
				if(!file.mkdirs())
				{
					Exception e = new Exception(strings[10] + dir );
					throw e;
				}			
		}
		catch(Exception e)
		{
			throw e;
		}
		workDirectory = dir;
	}
	public String getWorkDirectory() throws Exception
	{
		if(!workDirectory.equals(""))
		{
			File dir = new File(workDirectory);
			try{
				if(!dir.exists())
					if(!dir.mkdirs())
					{
						Exception e = new Exception(strings[7] + workDirectory );
						throw e;
					}	
			}
			catch(Exception e)
			{
				throw e;
			}
			return workDirectory;
		}
		String home = SharedApplicationData.singleton().homeDirectory();
		String jobDir =	home + File.separator + strings[14];
		File dir = new File(jobDir);
		try{
			if(!dir.exists())
				if(!dir.mkdirs())
				{
					Exception e = new Exception(strings[7] + jobDir );
					throw e;
				}
		}
		catch(Exception e)
		{
			throw e;
		}
		return jobDir;
	}

	String getBaseDirectory() throws Exception
	{
		String home = SharedApplicationData.singleton().homeDirectory();
		if(!customHomeDirectory.equals(""))
			home = customHomeDirectory;
		String jobDir =	home + File.separator + strings[13];
		File dir = new File(jobDir);
		try{
			if(!dir.exists())
				if(!dir.mkdirs())
				{
					Exception e = new Exception(strings[7] + jobDir );
					throw e;
				}
		}
		catch(Exception e)
		{
			throw e;
		}
		return jobDir;
	}

	public String getOptionValue(String[] args )
	{
		String result = "";
		if(args == null)
			return result;

		for(int i=0;i<args.length - 1; i++)
		{
			String key = args[i];
			String value = args[i+1];
			if( key.equals(strings[5]))
				return value;
		}

		return result;
	}

	public String getKeyOption(String[] args )
	{
		String result = "";
		if(args == null)
			return result;

		for(int i=0;i<args.length - 1; i++)
		{
			String key = args[i];
			String value = args[i+1];
			if( key.equals(strings[15]))
				return value;
		}

		return result;
	}

	public String getNameOption(String[] args )
	{
		String result = "";
		if(args == null)
			return result;

		for(int i=0;i<args.length - 1; i++)
		{
			String key = args[i];
			String value = args[i+1];
			if( key.equals(strings[8]))
				return value;
		}

		return result;

	}

	public boolean hasRequiredOptions(String[] args )
	{
		boolean result = true;    	
		try{
			String name = getNameOption(args);		
			String key = getKeyOption(args);		
			try{
				if(name.equals("") || key.equals(""))
					result = false;
			}
			catch(Exception e)
			{
				throw e;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	public void runFromArguments(String[] args )
	{
		try{
			String jobName = getNameOption(args);		
			String jobKey = getKeyOption(args);		
			String directory = getOptionValue(args);
			try{
				if(directory.length() > 1)
					ExceptionMonitor.instance().setPath(directory);
			}
			catch(Exception e)
			{
				throw e;
			}
			loadJob( jobKey, jobName );
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return;		
	}

	public void setCustomHomeDirectory(String directory )
	{
		customHomeDirectory = directory;
	}

	public String getCustomHomeDirectory()
	{
		return customHomeDirectory;
	}

	public void locateJob(String jobDirectory, String jobName )
	{
		try{
			found = false;
			String file = jobDirectory + File.separator + jobName;
			File dir = new File(jobDirectory);
			File jobFile = new File(file);
			if( jobFile.exists())
			{
				this.jobName = jobName;
				parentDirectory = jobDirectory;
				jobPath = file;
				found = true;    		
				return;			
			}
			else
			{
				File parent = dir.getParentFile();
				File git = parent.getParentFile();
				file = git.getPath() + File.separator + strings[9];
				file += File.separator + jobName;
				jobFile = new File(file);
				if(jobFile.exists())
				{
					this.jobName = jobName;
					parentDirectory = jobDirectory;
					jobPath = file;
					found = true;
					return;
				}    		
			}
			lastError = new Exception(strings[1] + jobName + strings[4] + jobDirectory);
		}
		catch(Exception e)
		{
			lastError = e;
			throw e;
		}				
		return;
	}

	public String createSessionDirectory()
	{
		String result = strings[3];
		try{
			String parent = getWorkDirectory();
			String name = UUID.randomUUID().toString();
			return Tools_FileSystem.confirmSubDirectoryExists( parent, name );
		}
		catch(Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return result;
	}
	
	private static final String[] strings;
	// Decodes the obfuscated string table: two blocks of length-prefixed segments, each XOR-ed with a seed and a 7-entry key.
	static
	{
		String[] decoded = new String[19];
		java.util.Arrays.fill(decoded, "");
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int segmentLength = '\u001E';
		int pos = -1;
		int seed = 66;
		boolean secondBlock = false;
		while(true)
		{
			pos ++;
			char[] chars = data.substring(Math.min(pos, data.length()), Math.min(pos + segmentLength, data.length())).toCharArray();
			for(int n = 0; n < chars.length; n++)
			{
				int key;
				switch(n % 7){
					case 0:
						key = 98;
						break;
					case 1:
						key = 45;
						break;
					case 2:
						key = 53;
						break;
					case 3:
						key = 3;
						break;
					case 4:
						key = 4;
						break;
					case 5:
						key = 99;
						break;
					default:
						key = 69;
						break;
				}
				chars[n] = (char)(chars[n] ^ (seed ^ key));
			}
			decoded[count ++] = new String(chars).intern();
			pos += segmentLength;
			if(pos < dataLength)
			{
				segmentLength = data.charAt(pos);
				continue;
			}
			if(secondBlock)
				break;
			secondBlock = true;
			data = "";
			dataLength = data.length();
			segmentLength = '\u0007';
			pos = -1;
			seed = 127;
		}
		strings = decoded;
	}		
	
	public static final String JOB_LABEL = strings[17];

}
