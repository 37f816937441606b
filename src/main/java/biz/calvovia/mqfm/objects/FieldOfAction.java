/*
 * Holds a named value with a type label. Each getter casts value to one wrapper type, ignores the
 * type string, and throws ClassCastException on a mismatch; the primitive getters also throw
 * NullPointerException when value is null.
 */
package biz.calvovia.mqfm.objects;

public class FieldOfAction 
{
	public String 	name 		= null;
	public String	type 		= null;
	public Object	value		= null;
	
	public int getValueInt()
	{
		return ((Integer)this.value).intValue();
	}
	
	public String getValueString()
	{
		return ((String)this.value);
	}
	
	public boolean getValueBoolean()
	{
		return ((Boolean)this.value).booleanValue();
	}
	
	public char getValueCharacter()
	{
		return ((Character)this.value).charValue();
	}
}
