/*
 * Tests a field of an earlier action's settings object and runs one of two action lists. The
 * object is found in MQFM.actionObjectValues by label and action name, and the field is read by
 * reflection into a FieldOfAction. The field's runtime type picks the comparison against io.value.
 * A true result runs io.actionAL through ProcessActions, and a false one runs the else object's
 * list; failed lookups and unsupported types give 16.
 */
package biz.calvovia.mqfm.actions;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.action.handlers.ProcessActions;
import biz.calvovia.mqfm.action.objects.FMObject;
import biz.calvovia.mqfm.action.objects.IfObject;
import biz.calvovia.mqfm.handlers.StringUtilities;
import biz.calvovia.mqfm.objects.FieldOfAction;

import java.lang.reflect.Field;

public class IfAction extends FMAction
{
	private IfObject io = null;
	
	public IfAction (IfObject io)
	{
		super (io.actionName);
		
		this.io = io;
	}
	
	public int doWork ()
	{
		int rc = 0;
		boolean conditionMet = false;
		
		io.printValues ();
		
		// The key joins the two names with an underscore, so label L1 and action Copy look up
		// "L1_Copy".
		FMObject fo = MQFM.actionObjectValues.get (io.ifLabelName + "_" + io.ifActionName);
		if (fo != null)
		{
			FieldOfAction foa = getFieldFromClass (fo, io.ifFieldName);
			if (foa != null)
			{
				// Field.get boxes primitive fields, so an int field arrives as Integer and a
				// boolean as Boolean; other types such as long fall to the unknown branch.
				if (foa.value instanceof java.lang.Integer)
				{
					conditionMet = conditionalIntTest (foa);
				}
				else if (foa.value instanceof java.lang.String)
				{
					conditionMet = conditionalStringTest (foa);
				}
				else if (foa.value instanceof java.lang.Boolean)
				{
					conditionMet = conditionalBooleanTest (foa);
				}
				else if (foa.value instanceof java.lang.Character)
				{
					conditionMet = conditionalCharacterTest (foa);
				}
				else
				{
					MQFM.logger.fatal ("If Action: Unknown class: " + foa.value);
			   	   	// Because rc is now nonzero and conditionMet stays false, neither branch below
			   	   	// runs.
			   	   	rc = 16;
				}

				if (conditionMet)
	        	{
			   	   	if (io.actionAL != null)
			   	   	{
				   	   	rc = ProcessActions.doWork (io.actionAL);
			   	   	}
	        	}
				else if (rc == 0 && io.eo != null)
	        	{
	        		// The else branch runs only when the test completed with rc still 0 and an
	        		// else object was configured.
	        		if (io.eo.actionAL != null)
	        		{
	        			rc = ProcessActions.doWork (io.eo.actionAL);
	        		}
	        		
		        	// A nonzero exitRC overrides whatever the else actions returned, and the else
		        	// object's own onErrorFail can then clear it.
		        	if (io.eo.exitRC != 0)
		        	{
		        		rc = io.eo.exitRC;
		        	}
	            	
			    	if (!io.eo.onErrorFail)
			    	{
			    		rc = 0;
			    	}
	        	}
			}
			else
			{
		   	   	rc = 16;
			}
		}
		else
		{
	   	   	rc = 16;
		}

    	// This outer reset applies to every path, including the 16 from a failed lookup.
    	if (!io.onErrorFail)
    	{
    		rc = 0;
    	}
    	
		return rc;
	}
	
	private FieldOfAction getFieldFromClass (FMObject fo, String requestedField)
	{
		FieldOfAction foa = null;
		@SuppressWarnings("rawtypes")
		Class clazz = fo.getClass ();
		
		try
		{
			// Class.getField finds only public fields, inherited ones included; any reflection
			// failure is logged and leaves the result null, which doWork turns into 16.
			Field theFieldObj = clazz.getField (requestedField);
			foa = new FieldOfAction ();
			foa.name = theFieldObj.getName ();
			foa.type = theFieldObj.getType ().getName ();
			foa.value = theFieldObj.get (fo);
		}
		catch (SecurityException e)
		{
			MQFM.logger.fatal ("SecurityException: " + e.getLocalizedMessage ());
		}
		catch (NoSuchFieldException e)
		{
			MQFM.logger.fatal ("NoSuchFieldException: " + e.getLocalizedMessage ());
		}
		catch (IllegalArgumentException e)
		{
			MQFM.logger.fatal ("IllegalArgumentException: " + e.getLocalizedMessage ());
		}
		catch (IllegalAccessException e)
		{
			MQFM.logger.fatal ("IllegalAccessException: " + e.getLocalizedMessage ());
		}
		
        return foa;
	}
	
	private boolean conditionalIntTest (FieldOfAction foa)
	{
		boolean rc = false;
		// Operator names are matched case-sensitively, and an unrecognised one leaves the result
		// false. Example: field value 5 with LT and io.value "10" gives 5 < 10, so true.
		int intValue = StringUtilities.stringToInt (io.value, 0);
		int foaValue = foa.getValueInt ();
		
		MQFM.logger.info ("conditionalIntTest: " +foa.name+ " of " +foa.getValueInt()+ " " +io.operator+ " " +intValue+ " ?");
		if ("EQ".equals (io.operator))
		{
			if (foaValue == intValue)
			{
				rc = true;
			}
			else
			{
				rc = false;
			}
		}
		// EQ has already been settled above, and the chain starting here cannot match EQ, so its
		// result stands.
		if ("NE".equals (io.operator))
		{
			if (foaValue != intValue)
			{
				rc = true;
			}
			else
			{
				rc = false;
			}
		}
		else if ("LT".equals (io.operator))
		{
			if (foaValue < intValue)
			{
				rc = true;
			}
			else
			{
				rc = false;
			}
		}
		else if ("LE".equals (io.operator))
		{
			if (foaValue <= intValue)
			{
				rc = true;
			}
			else
			{
				rc = false;
			}
		}
		else if ("GT".equals (io.operator))
		{
			if (foaValue > intValue)
			{
				rc = true;
			}
			else
			{
				rc = false;
			}
		}
		else if ("GE".equals (io.operator))
		{
			if (foaValue >= intValue)
			{
				rc = true;
			}
			else
			{
				rc = false;
			}
		}

		return rc;
	}
	
	private boolean conditionalStringTest (FieldOfAction foa)
	{
		boolean rc = false;
		
		MQFM.logger.info ("conditionalStringTest: " +foa.name+ " of " +foa.getValueString()+ " " +io.operator+ " " +io.value+ " ?");
		if ("EQ".equals (io.operator))
		{
			// Strings compare ignoring case, so "ABC" EQ "abc" is true; only EQ and NE are
			// handled, and anything else yields false.
			if (io.value.equalsIgnoreCase (foa.getValueString ()))
			{
				rc = true;
			}
			else
			{
				rc = false;
			}
		}
		if ("NE".equals (io.operator))
		{
			if (!io.value.equalsIgnoreCase (foa.getValueString ()))
			{
				rc = true;
			}
			else
			{
				rc = false;
			}
		}
		
		return rc;
	}
	
	private boolean conditionalBooleanTest (FieldOfAction foa)
	{
		boolean rc = false;
		boolean bv = false;
		
		// Only "true" in any case becomes true; any other text, such as "yes", compares as false.
		if (io.value.equalsIgnoreCase ("true"))
		{
			bv = true;
		}
		MQFM.logger.info ("conditionalIntTest: " +foa.name+ " of " +foa.getValueBoolean()+ " " +io.operator+ " " +bv+ " ?");
		if ("EQ".equals (io.operator))
		{
			if (bv == foa.getValueBoolean ())
			{
				rc = true;
			}
			else
			{
				rc = false;
			}
		}
		if ("NE".equals (io.operator))
		{
			if (bv != foa.getValueBoolean ())
			{
				rc = true;
			}
			else
			{
				rc = false;
			}
		}
		
		return rc;
	}
	
	private boolean conditionalCharacterTest (FieldOfAction foa)
	{
		boolean rc = false;
		// Only the first character of io.value is used and compared exactly, so "YES" tests as
		// 'Y'.
		char ch = io.value.charAt (0);
		
		MQFM.logger.info ("conditionalIntTest: " +foa.name+ " of " +foa.getValueCharacter()+ " " +io.operator+ " " +ch+ " ?");
		if ("EQ".equals (io.operator))
		{
			if (ch == foa.getValueCharacter ())
			{
				rc = true;
			}
			else
			{
				rc = false;
			}
		}
		if ("NE".equals (io.operator))
		{
			if (ch != foa.getValueCharacter ())
			{
				rc = true;
			}
			else
			{
				rc = false;
			}
		}
		
		return rc;
	}
}
