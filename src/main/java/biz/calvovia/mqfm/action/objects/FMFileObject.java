/*
 * Adds a fileCount counter, starting at zero, for file-based actions.
 */
package biz.calvovia.mqfm.action.objects;

public abstract class FMFileObject
extends FMObject
{
	public int fileCount = 0;

}
