package biz.calvovia.mqfm.handlers;

import biz.calvovia.mqfm.action.objects.MergeSortObject;
import biz.calvovia.mqfm.action.objects.SortObject;

import java.util.Comparator;

public class ExternalSortComparator implements Comparator<String>
{
	protected int column=1;
	protected char order='A';

	/**
	 * Constructor. 
	 * 
	 * @param obj
	 */
	public ExternalSortComparator(SortObject obj)
	{
		column = obj.column;
		order = obj.order;
	}

	/**
	 * Constructor. 
	 * 
	 * @param obj
	 */
	public ExternalSortComparator(MergeSortObject obj)
	{
		column = obj.column;
		order = obj.order;
	}

	/**
	 * Compare method
	 * 
	 * @param first
	 * @param second
	 * @return negative, zero or positive
	 */
	public int compare(String first, String second)
	{
		if (this.order == 'A' || this.order == 'a')
		{
			return this.handleCompare(first, second);
		}
		else
		{
			return -1*this.handleCompare(first, second);
		}
	}

	/**
	 * This method does the actual string comparing.
	 *  
	 * @param first
	 * @param second
	 * @return negative, zero or positive
	 */
	private int handleCompare(String first, String second)
	{
		if (this.column == 1)
		{
			return first.compareTo(second);
		}
		else
		{
			String firstKey = null;
			if (this.column <= first.length())
			{
				firstKey = first.substring(this.column - 1);
			}
			else
			{
				firstKey = "";
			}
			String secondKey = null;
			if (this.column <= second.length())
			{
				secondKey = second.substring(this.column - 1);
			}
			else
			{
				secondKey = "";
			}
			return firstKey.compareTo(secondKey);
		}
	}
}
