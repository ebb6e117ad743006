/*
 * Adds the text selected in an editor as a new watch expression in the platform's expression
 * manager, then shows the Expressions view so the new entry can be seen.
 */
package org.ixvefen.alexl.debug.actions;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IWatchExpression;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;
import org.eclipse.ui.internal.PluginAction;

public class DpEditorActionDelegate extends ActionDelegate implements IEditorActionDelegate {

	
	public DpEditorActionDelegate() {
	}
	
	
	public void run(IAction action) {
		try {
			// The action and selection are cast to PluginAction and TextSelection; if either cast
			// fails, the outer catch skips the whole sequence, and no expression is added.
			ISelection selection=((PluginAction)action).getSelection(); 
			String txt=((TextSelection)selection).getText();
			IWatchExpression wexpr=DebugPlugin.getDefault().getExpressionManager().newWatchExpression(txt);
			DebugPlugin.getDefault().getExpressionManager().addExpression(wexpr);
			IWorkbenchPage page= PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(); 
			if (page!=null) {
				// findView returns null when the view is not open in this page; in that case
				// showView opens it, and otherwise bringToTop activates the open view.
				IViewPart part= page.findView("org.eclipse.debug.ui.ExpressionView");
				if (part==null) {
					try {
						page.showView("org.eclipse.debug.ui.ExpressionView");
					} catch (PartInitException e) {
					}
				} else {
					page.bringToTop(part);
				}
			}
		} catch (Exception e) {}
		// This runs after the steps above whether they succeeded or not.
		super.run(action);
	}

	
	
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		System.out.println(action.getId());
	}

}
