/*
 * Evaluates a watch expression against the selected thread or stack frame by sending it to the
 * debug target's calcExpression. The reply becomes a DpWatchExpressionResult that is handed to the
 * listener. A thread is first replaced by its top frame, and any other context that is not a frame
 * gives the listener null. The result value is owned by a DpCalcVariable, so an object result is
 * expanded through the frame using the "calc:" name.
 */
package org.ixvefen.alexl.debug.model;

import org.eclipse.debug.core.model.IDebugElement;
import org.eclipse.debug.core.model.IWatchExpressionDelegate;
import org.eclipse.debug.core.model.IWatchExpressionListener;

public class DpWatchExpressionDelegate implements IWatchExpressionDelegate {

	public DpWatchExpressionDelegate() {
		super();
	}

	/**
	 * @see org.eclipse.debug.core.model.IWatchExpressionDelegate#evaluateExpression(java.lang.String, org.eclipse.debug.core.model.IDebugElement, org.eclipse.debug.core.model.IWatchExpressionListener)
	 */
	public void evaluateExpression(String expression, IDebugElement context, IWatchExpressionListener listener) {
		
		try {
			// A thread is swapped for its top frame; if that lookup throws, the context stays a
			// thread and falls to the null result.
			if (context instanceof DpThread)
				context=((DpThread)context).getTopStackFrame();
		} catch (Exception e) {
		}
		if (context instanceof DpStackFrame) {
			DpStackFrame frame=(DpStackFrame)context;
			try{
				// The reply is "ok:<result>" or "err:<message>"; any other reply is shown as an error.
				String retData=((DpDebugTarget)frame.getDebugTarget()).calcExpression(frame, expression);				
				// An empty reply is treated as an error with the message "No reply".
				if (retData.equals(""))
					retData="err:No reply";
				String resultString="";
				String errMsg="";
				if (retData.startsWith("ok:")) {
					resultString=retData.substring(3);
				} else {
					if (retData.startsWith("err:")) {
						errMsg=retData.substring(4);
					} else {
						errMsg=retData;
					}
				}
				String type="string";
				// The text "[object Object]" marks an object result, which makes the value
				// expandable; every other result is typed "string".
				if (resultString.equals("[object Object]"))
						type="object";
				DpCalcVariable var=new DpCalcVariable(frame,expression,"");
				DpValue value=new DpValue((DpDebugTarget)frame.getDebugTarget(),resultString,type,var);
				// An empty errMsg means the result reports no errors; on an error the value still
				// exists but holds empty text.
				DpWatchExpressionResult result=new DpWatchExpressionResult(value,expression,errMsg);
				
				listener.watchEvaluationFinished(result);
			}catch(Exception e)
			{
				System.out.println(e.getMessage());
				// An exception becomes a result with no value and the exception message as its
				// error; a null message shows as "null".
				listener.watchEvaluationFinished(new DpWatchExpressionResult(null,expression,""+e.getMessage()));
			}
		} else
			listener.watchEvaluationFinished(null);
		System.err.println(expression);
	}

}
