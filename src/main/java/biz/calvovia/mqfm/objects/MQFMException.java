/*
 * Checked exception with an optional message and no cause or code.
 */
package biz.calvovia.mqfm.objects;

public class MQFMException extends Exception 
{
	private static final long serialVersionUID = 1L;

	public MQFMException()
	{
		super();
	}
	
	public MQFMException(String message)
	{
		super(message);
	}
}
