/*
 * Variable in a stack frame, built from one line of debugger data in the form name|type|value.
 * When the parent id is non-empty it is joined to the name with a dot. The resulting full path is
 * used both to fetch children through DpValue and to assign new values through the target's
 * calcExpression. Editing is allowed except for "object" and types starting with "java:" or
 * "function". verifyValue accepts only string and number types, and setValue stores the value text
 * the debugger sends back after the assignment.
 */
package org.ixvefen.alexl.debug.model;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

public class DpVariable extends DpDebugElement implements IVariable {

	private String fName;
	private DpStackFrame fFrame;
	private String fData;
	/**
	 * This is the default when the data has no type field.
	 */
	private String fType = "string";
	private String sValue="";
	private String parentID="";
	
	public DpVariable(DpStackFrame frame, String data,String _parentID) {
		super((DpDebugTarget) frame.getDebugTarget());
		parentID=_parentID;
		init(frame,data);
		
	}
	
	// Parses "name|type|value", where the value itself may contain '|'
	protected void init(DpStackFrame frame, String data)
	{
		fFrame  = frame;
		fData = data;
		// Example: "count|number|3" gives name "count", type "number" and value "3". split drops
		// trailing empty parts, so "x|string|" leaves the value "".
		String strs[] = fData.split("\\|");
		fName = strs[0];
		if (strs.length > 1)
			fType = strs[1];
		if (strs.length > 2)
		{
			// Example: "s|string|a|b" splits into four parts, and this loop joins parts 2 and 3
			// back into "a|b".
			for (int i=2; i<strs.length; i++)
			{
				if (i > 2)
				{
					sValue = sValue + "|";
				}
				sValue = sValue + strs[i];
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IVariable#getValue()
	 */
	public IValue getValue() throws DebugException {
		// A new DpValue is built on each call and holds this variable, so expanding it fetches
		// children under getFullName.
		return new DpValue((DpDebugTarget) getDebugTarget(),sValue,fType,this);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IVariable#getName()
	 */
	public String getName() throws DebugException {
		return fName;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IVariable#getReferenceTypeName()
	 */
	public String getReferenceTypeName() throws DebugException {
		return "Thing";
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IVariable#hasValueChanged()
	 */
	public boolean hasValueChanged() throws DebugException {
		return false;
	}
	
	public String getFullName() {
		String ret = fName;
		// Example: parent "obj" and name "x" give "obj.x"; a null or empty parent gives just "x".
		if (parentID != null && !parentID.equals(""))
			ret = parentID + "." + fName;
		return ret;
	}	


	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IValueModification#setValue(java.lang.String)
	 */
	public void setValue(String expression) throws DebugException {
		// A string is assigned as a string literal, a number as it is
		if (fType.equals("string"))
			expression = "\"" + expression.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
		// Sends an assignment such as obj.x="hi" to be evaluated in this variable's frame.
		String ret = target().calcExpression(fFrame, getFullName() + "=" + expression);
		// Only a reply starting with "ok:" counts as success; any other reply is passed to
		// requestFailed as the message.
		if (!ret.startsWith("ok:"))
			requestFailed(ret, null);
		// The text after "ok:" becomes the shown value, for example "ok:5" gives "5".
		sValue = ret.substring(3);
		// A content change event lets views refresh the new value.
		fireChangeEvent(DebugEvent.CONTENT);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IValueModification#setValue(org.eclipse.debug.core.model.IValue)
	 */
	public void setValue(IValue value) throws DebugException {
		System.out.println(value.getValueString());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IValueModification#supportsValueModification()
	 */
	public boolean supportsValueModification() {
		if (fType.equals("object")||fType.startsWith("java:")||fType.startsWith("function"))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IValueModification#verifyValue(java.lang.String)
	 */
	public boolean verifyValue(String expression) throws DebugException {
		if (fType.equals("string"))
			return true;
		// A number must parse as a double: "1e3" passes, "abc" fails. Types other than string and
		// number are rejected.
		if (fType.equals("number"))
		{
			try {
				Double.parseDouble(expression);
				return true;
			} catch(Exception e) {
				return false;
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IValueModification#verifyValue(org.eclipse.debug.core.model.IValue)
	 */
	public boolean verifyValue(IValue value) throws DebugException {
		return false;
	}
	
	protected DpStackFrame getStackFrame() {
		return fFrame;
	}
}
