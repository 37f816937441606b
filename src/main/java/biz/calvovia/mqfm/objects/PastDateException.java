/*
 * Checked exception that can carry a numeric error code and a message. The String-code constructor
 * converts its code through StringUtilities.stringToInt, passing 0 as the second argument.
 */
package biz.calvovia.mqfm.objects;

import biz.calvovia.mqfm.handlers.StringUtilities;

public class PastDateException extends Exception 
{
	private static final long serialVersionUID = 1L;

	protected int 		errorCode 		= 0;
	protected String 	errorMessage 	= "";

	public PastDateException()
	{
		super();
	}
	
	/**
	 * The message-only constructors leave errorCode at 0 and errorMessage empty, even though
	 * getMessage still returns the message.
	 */
	public PastDateException(String message)
	{
		super(message);
	}
	
	public PastDateException(int code, String message)
	{
		super(message);
		
		this.errorCode = code;
		this.errorMessage = message;
	}
	
	public PastDateException(String code, String message)
	{
		super(message);
		
		this.errorCode = StringUtilities.stringToInt(code, 0);
		this.errorMessage = message;
	}
	
	public int getErrorCode()
	{
		return (this.errorCode);
	}
	
	public String getErrorMessage()
	{
		return (this.errorMessage);
	}
}
