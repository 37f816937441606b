package biz.calvovia.mqfm.watch;

import biz.calvovia.mqfm.action.objects.SendObject;
import biz.calvovia.mqfm.mq.objects.MQObject;

import java.util.ArrayList;

/**
 * <br>
 * The Watch class is an abstract class which is extended by the
 * FileWatch and DirectoryWatch classes.
 * 
 * 
 */
public abstract class Watch 
{
	/**
	 * For a FileWatch this is the watched file. For a DirectoryWatch it is the directory.
	 */
	protected String _completePathToTarget;
	protected SendObject _so;
	protected MQObject _mq;
	
	public Watch(String completePathToTarget)
	{
		this._completePathToTarget = completePathToTarget;
	}
	
	public SendObject getSendObject()
	{
		return _so;
	}
	
	public void setSendObject(SendObject so)
	{
		this._so = so;
	}
	
	public MQObject getMQObject()
	{
		return _mq;
	}
	
	public void setMQObject(MQObject mq)
	{
		this._mq = mq;
	}
	
	public String getPath()
	{
		return this._completePathToTarget;
	}
	
	/**
	 * Returns the paths of targets that changed since the previous call. The list is empty, never
	 * null, when nothing changed.
	 */
	public abstract ArrayList<String> check();
	
	public abstract void printValues();
	
	/**
	 * Method to reset the lastModified attribute.
	 * 
	 * @param filename The file whose lastModified value is reset
	 */
	public abstract void resetLastModified(String filename);
}
