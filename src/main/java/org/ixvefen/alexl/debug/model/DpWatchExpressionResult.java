/*
 * Holds the outcome of one watch evaluation: a value, the expression text and an error message. An
 * error is reported only when the message is non-empty, and getException always returns null, so
 * failures reach the caller only as message text.
 */
package org.ixvefen.alexl.debug.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.core.model.IWatchExpressionResult;

public class DpWatchExpressionResult implements IWatchExpressionResult {
	DpValue value=null;
	String expr="";
	String errMsg="";
	
	public DpWatchExpressionResult(DpValue value,String expr,String errMsg){
		this.value=value;
		this.expr=expr;
		this.errMsg=errMsg;
	}

	/**
	 * @see org.eclipse.debug.core.model.IWatchExpressionResult#hasErrors()
	 */
	public boolean hasErrors() {
		if (this.errMsg==null||this.errMsg.equals(""))
			return false;
		return true;
	}

	/**
	 * @see org.eclipse.debug.core.model.IWatchExpressionResult#getErrorMessages()
	 */
	public String[] getErrorMessages() {
		
		// Always a one-element array, even when there is no error, so it can hold "" or null.
		return new String[]{this.errMsg};
	}

	/**
	 * @see org.eclipse.debug.core.model.IWatchExpressionResult#getExpressionText()
	 */
	public String getExpressionText() {
		return this.expr;
	}

	/**
	 * @see org.eclipse.debug.core.model.IWatchExpressionResult#getValue()
	 */
	public IValue getValue() {
		// Null when the evaluation threw an exception.
		return value;
	}

	/**
	 * @see org.eclipse.debug.core.model.IWatchExpressionResult#getException()
	 */
	public 	DebugException getException() {
		return null;
	}
}
