/*
 * Variable for a watch result whose full name is "calc:" plus its name, so DpValue.getVariables
 * looks up children under that prefixed name.
 */
package org.ixvefen.alexl.debug.model;

import org.eclipse.debug.core.DebugException;

public class DpCalcVariable extends DpVariable {
	public DpCalcVariable(DpStackFrame frame, String name,String parentID) {
		super(frame,name,parentID);
	}

	public String getFullName() {
		try {
			return "calc:"+getName();
		} catch (DebugException e) {
			e.printStackTrace();		
		}
		return "";
	}	
}
