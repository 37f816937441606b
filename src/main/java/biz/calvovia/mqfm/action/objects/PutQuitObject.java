/*
 * Has no settings of its own: tokenization, validation and printing do nothing, and toStringArray
 * wraps the lines from the inherited createMQTag in a PutQuit element.
 */
package biz.calvovia.mqfm.action.objects;

import java.util.ArrayList;

public class PutQuitObject extends FMFileMQObject
{
	@Override
	public void performTokenization()
	{
	}
	
	@Override
	public void checkObject()
	{
	}

	@Override
	public void printValues()
	{
	}

	@Override
	public ArrayList<String> toStringArray()
	{
		ArrayList<String> list = new ArrayList<>();
		
		list.add("<PutQuit>" + LINE_SEPARATOR);
		
		ArrayList<String> mq_list = createMQTag();
		
		for (int i = 0; i < mq_list.size(); i++)
		{
			list.add(mq_list.get(i));
		}
		
		list.add("</PutQuit>" + LINE_SEPARATOR);
		
		return list;
	}
}
