/*
 * Groups an optional execute step and an optional email step; validation, printing and
 * serialization each forward to whichever of them is set, execute first.
 */
package biz.calvovia.mqfm.action.objects;

import java.util.ArrayList;

public class OnErrorObject extends FMObject
{
	public ExecuteObject eo;
	public SendEmailObject seo;
	
	@Override
	public void performTokenization()
	{

	}

	@Override
	public void checkObject()
	{
		if (eo != null)
		{
			eo.checkObject();
		}

		if (seo != null)
		{
			seo.checkObject();
		}
	}

	@Override
	public void printValues()
	{
		if (eo != null)
		{
			eo.printValues();
		}

		if (seo != null)
		{
			seo.printValues();
		}
	}

	@Override
	public ArrayList<String> toStringArray()
	{
		// The nested lines are concatenated with no enclosing element, so the list stays empty
		// when neither step is set.
		ArrayList<String> list = new ArrayList<>();
	
		ArrayList<String> olist = null;
		
		if (eo != null)
		{
			olist = eo.toStringArray();			
			
			for (int i = 0; i < olist.size(); i++)
			{
				list.add(olist.get(i));				
			}
		}
		
		if (seo != null)
		{
			olist = seo.toStringArray();			

			for (int i = 0; i < olist.size(); i++)
			{
				list.add(olist.get(i));				
			}
		}
			
		return list;
	}

}
