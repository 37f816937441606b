/*
 * Holds one conditional step of a workflow: the name of another action type, one of that type's
 * fields, a comparison operator and a value, plus the actions to run when the condition holds and
 * an optional else branch. checkObject validates the attributes one after another, using
 * reflection to load the named action class and confirm the field exists as a public member, then
 * validates the else branch. toStringArray writes an opening If element, the nested actions' own
 * lines indented by two spaces, and a closing tag.
 */
package biz.calvovia.mqfm.action.objects;

import biz.calvovia.mqfm.MQFM;
import biz.calvovia.mqfm.objects.Constants;

import java.util.ArrayList;

public class IfObject extends FMObject
{
	/**
	 * Starts as "default" rather than null, so the blank-label check fails only when a caller sets
	 * it to null or an empty string.
	 */
	public String ifLabelName = "default";
	public String ifActionName = null;
	public String ifFieldName = null;
	public String operator = null;
	public String value = null;
	/**
	 * Actions nested inside the If; printValues lists them numbered from 1 and toStringArray
	 * embeds each one's output.
	 */
	public ArrayList<FMObject> actionAL = null; 
	public ElseObject eo = null;
	
	@Override
	public void performTokenization()
	{
		
	}
	
	/**
	 * The first invalid attribute throws IllegalArgumentException, in the order label, action,
	 * field, operator, value, then the else branch.
	 */
	@Override
	public void checkObject()
	{
		// The class name is built from the action name, e.g. actionname "Move" gives
		// biz.calvovia.mqfm.action.objects.MoveObject.
		String realclass = "biz.calvovia.mqfm.action.objects." + ifActionName + "Object";
		
		// The class name above is built before this check, but it is only used after the action
		// name is confirmed non-blank.
		if (ifLabelName == null || "".equals(ifLabelName))
		{
			throw new IllegalArgumentException("Error: The labelname attribute for the 'If' action cannot be blank.");
		}

		if (ifActionName == null || "".equals(ifActionName))
		{
			throw new IllegalArgumentException("Error: The actionname attribute for the 'If' action cannot be blank.");
		}
		
		if (ifFieldName == null || "".equals(ifFieldName))
		{
			throw new IllegalArgumentException("Error: The fieldname attribute for the 'If' action cannot be blank.");
		}

		try
		{
			// The class must exist in this package and have an accessible no-argument constructor;
			// each reflection failure is logged and rethrown as IllegalArgumentException. For
			// example, action name "Move" with field name "srcFilename" passes because MoveObject
			// declares that public field.
			Class<?> clazz = Class.forName(realclass);
			Object object = clazz.newInstance();

			if (!isFieldFromClass((FMObject)object, ifFieldName))
			{
				throw new IllegalArgumentException("Error: The fieldname attribute called '" + ifFieldName + "' " +
					"does not exist for class: " + ifActionName + "Object");
			}
		}
		catch(InstantiationException e)
		{
			MQFM.logger.fatal("InstantiationException: " + e.getLocalizedMessage());
			throw new IllegalArgumentException("Error: Cannot instantiate the class called: " + ifActionName + "Object");
		}
		catch(IllegalAccessException e)
		{
			MQFM.logger.fatal("IllegalAccessException: " + e.getLocalizedMessage());
			throw new IllegalArgumentException("Error: The fieldname attribute for the 'If' had IllegalAccessException error.");
		}
		catch (ClassNotFoundException e)
		{
			MQFM.logger.fatal("ClassNotFoundException: " + e.getLocalizedMessage());
			throw new IllegalArgumentException("Error: Cannot find the class called: " + ifActionName + "Object");
		}

		if (operator == null || "".equals(operator))
		{
			throw new IllegalArgumentException("Error: The operator attribute for the 'If' action cannot be blank.");
		}

		// The comparison is case-sensitive, so "eq" is rejected.
		if (!"EQ".equals(operator) &&
			!"NE".equals(operator) &&
			!"LT".equals(operator) &&
			!"LE".equals(operator) &&
			!"GT".equals(operator) &&
			!"GE".equals(operator))
		{
			throw new IllegalArgumentException("Error: The operator attribute for the 'If' action must contain one of the following values: EQ, NE, LT, LE, GT or GE.  It currently contains: " + operator);
		}
		
		if (value == null || "".equals(value))
		{
			throw new IllegalArgumentException("Error: The value attribute for the 'If' action cannot be blank.");
		}

		// Only the else branch is validated here; the actions in actionAL are not checked by this
		// method.
		if (eo != null)
		{
			eo.checkObject();
		}
	}

	// Checks whether the action class has a public field with the given name
	private boolean isFieldFromClass(FMObject object, String fieldname)
	{
		boolean found = false;
		
		Class<?> clazz = object.getClass();
		
		try
		{
			// getField sees only public fields, including inherited ones, so a private or
			// protected field name counts as missing; any exception leaves found false after
			// logging.
			clazz.getField(fieldname);
			found = true;
		}
		catch (SecurityException e)
		{
			MQFM.logger.fatal("SecurityException: " + e.getLocalizedMessage());
		}
		catch (NoSuchFieldException e)
		{
			MQFM.logger.fatal("NoSuchFieldException: " + e.getLocalizedMessage());
		}
		catch (IllegalArgumentException e)
		{
			MQFM.logger.fatal("IllegalArgumentException: " + e.getLocalizedMessage());
		}
		
		return found;
	}
	
	@Override
	public void printValues()
	{
		MQFM.logger.info("     labelname            = " + ifLabelName);
		MQFM.logger.info("     actionname           = " + ifActionName);
		MQFM.logger.info("     fieldname            = " + ifFieldName);
		MQFM.logger.info("     operator             = " + operator);
		MQFM.logger.info("     value                = " + value);
		
		if (actionAL != null)
		{
			MQFM.logger.info("     If Actions to be processed:");
			
			for (int i = 0; i < actionAL.size(); i++)
			{
				FMObject action = actionAL.get(i);
				MQFM.logger.info("       Action [" + (i + 1) + "]         = " + action.actionName);
			}
		}				
	}

	@Override
	public ArrayList<String> toStringArray()
	{
		ArrayList<String> list = new ArrayList<>();

		list.add("<If" +
				 " labelname" + "=\"" + ifLabelName + "\"" +
				 " " +
				 Constants.ACTION_NAME_ATTRIBUTE + "=\"" + ifActionName + "\"" +
				 " fieldname" + "=\"" + ifFieldName + "\"" +
				 " " +
				 Constants.OPERATOR_ATTRIBUTE + "=\"" + operator + "\"" +
				 " " +
				 Constants.VALUE_ATTRIBUTE + "=\"" + value + "\"" + ">" + LINE_SEPARATOR);

		if (actionAL != null)
		{			
			for (int i = 0; i < actionAL.size(); i++)
			{
				FMObject action = actionAL.get(i);
				ArrayList<String> ifList = action.toStringArray();
				for (int z = 0; z < ifList.size(); z++)
				{
					String line = ifList.get(z);
					// Each nesting level adds two spaces: a nested line "<Move ...>" becomes "
					// <Move ...>", and an If inside an If indents its children by four.
					list.add("  " + line);					
				}
			}
		}
		
		list.add("</If>" + LINE_SEPARATOR);
		
		return list;
	}
}
