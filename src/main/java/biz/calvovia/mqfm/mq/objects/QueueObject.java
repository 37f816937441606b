/*
 * Names a queue with an optional owning queue manager; toString renders them as "QM1:Q1", just
 * "Q1", "QM1:", or an empty string.
 */
package biz.calvovia.mqfm.mq.objects;

public class QueueObject 
{
	public String qName 	= null;
	public String qMgrName = null;
	
	@Override
	public String toString()
	{
		String retStr = "";
		
		if (this.qMgrName != null)
		{
			retStr = (this.qMgrName + ":");
		}
		
		if (this.qName != null)
		{
			retStr += this.qName;
		}
		
		return retStr;		
	}
}
