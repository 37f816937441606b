/*
 * Pair of ints whose start defaults to 1 and end to -1.
 */
package biz.calvovia.mqfm.objects;

public class StartEnd 
{
	public int			start					= 1;
	public int			end						= -1;
}
