/*
 * Holds one job's name, command, argument list, working directory and wait flag; getParms copies
 * the list into a new array in the same order.
 */
package biz.calvovia.mqfm.objects;

import java.util.ArrayList;

public class JobObject 
{
	private String 			_name 					= null;
	private String 			_cmd 					= null;
	private ArrayList<String> 		_jobAL;
	private String 			_workingDirectory 		= null;
	private boolean			_wait					= true;
	
	public JobObject(String name, String cmd, ArrayList<String> jobAL, String workingDirectory, String wait)
	{
		this._name = name;
		this._cmd = cmd;
		this._jobAL = jobAL;
		this._workingDirectory = workingDirectory;
		// Only a first character of N or n turns waiting off, so "no" does and anything else keeps
		// the default of true. An empty wait string throws StringIndexOutOfBoundsException, and
		// null throws NullPointerException.
		if (wait.charAt(0) == 'N' ||  wait.charAt(0) == 'n')
		{
			this._wait = false;
		}
	}

	public String getName() 
	{
		return _name;
	}

	public String getCmd() 
	{
		return _cmd;
	}

	public String[] getParms() 
	{
		String [] parms = new String[this._jobAL.size()];
		
		for (int i=0; i<this._jobAL.size(); i++)
		{
			parms[i] = this._jobAL.get(i);
		}
		
		return parms;
	}

	public String getWorkingDirectory() 
	{
		return _workingDirectory;
	}

	public boolean isWait()
	{
		return _wait;
	}
}
