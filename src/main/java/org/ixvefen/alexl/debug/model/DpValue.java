/*
 * Value shown for a DpVariable or a watch result. It keeps the text and type reported by the
 * debugger and fetches children on demand from the stack frame. Only the type "object" reports
 * children. getVariables asks the owning variable's frame for variables under the owner's full
 * name, so DpVariable's dotted path or DpCalcVariable's "calc:" name decides which children come
 * back.
 */
package org.ixvefen.alexl.debug.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IVariable;

public class DpValue extends DpDebugElement implements IValue {

	private String fValue;
	private String fType=null;
	private DpVariable variable=null;
	private String expr=null;
	
	public DpValue(DpDebugTarget target, String value, String type,DpVariable _var) {
		super(target);
		fValue= value;
		fType= type;
		variable=_var;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IValue#getReferenceTypeName()
	 */
	public String getReferenceTypeName() throws DebugException {
		return fType;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IValue#getValueString()
	 */
	public String getValueString() throws DebugException {
		return fValue;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IValue#isAllocated()
	 */
	public boolean isAllocated() throws DebugException {
		// Values are always reported as allocated.
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IValue#getVariables()
	 */
	public IVariable[] getVariables() throws DebugException {
		// A value with no owning variable has no children.
		if (variable!=null) {
			return variable.getStackFrame().getVariables(variable.getFullName());
		} else {
			return new IVariable[0];
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IValue#hasVariables()
	 */
	public boolean hasVariables() throws DebugException {
		// A null type, or any type except "object", means the value cannot be expanded.
		if (fType!=null&&fType.equals("object"))
			return true;
		else 
			return false;
	}
	

}
