/*
 * Toggles the debug model's line breakpoints from a text editor, and the same object is also the
 * adapter factory that hands itself out. canToggleLineBreakpoints allows toggling only when the
 * editor input adapts to a resource whose extension is js. toggleLineBreakpoints then removes the
 * model's breakpoint on the selected line of that resource, or adds a new DpLineBreakpoint there
 * if there is none. Method breakpoints and watchpoints are never offered.
 */
package org.ixvefen.alexl.debug.actions;

import org.ixvefen.alexl.debug.launch.IDpConstants;
import org.ixvefen.alexl.debug.model.DpLineBreakpoint;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.*;
import org.eclipse.debug.core.*;
import org.eclipse.debug.core.model.*;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * The text editor's adapter that toggles line breakpoints in .js files.
 */
public class DpToggleBreakpointsTarget implements IToggleBreakpointsTarget, IAdapterFactory {

	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		// Returns this whatever type is asked for; the cast throws ClassCastException for a type
		// this class does not implement.
		return adapterType.cast(this);
	}

	public Class<?>[] getAdapterList() {
		return new Class<?>[] { IToggleBreakpointsTarget.class };
	}

	private IResource getResource(IWorkbenchPart part) {
		// Assumes the part is an ITextEditor; gives null when the input does not adapt to a
		// resource.
		return ((ITextEditor) part).getEditorInput().getAdapter(IResource.class);
	}

	public boolean canToggleLineBreakpoints(IWorkbenchPart part, ISelection selection) {
		IResource resource = getResource(part);
		return resource != null && "js".equals(resource.getFileExtension());
	}

	public void toggleLineBreakpoints(IWorkbenchPart part, ISelection selection) throws CoreException {
		IResource resource = getResource(part);
		int line = ((ITextSelection) selection).getStartLine() + 1;
		IBreakpointManager manager = DebugPlugin.getDefault().getBreakpointManager();
		// Each model breakpoint is cast to ILineBreakpoint, and only the first match is removed
		// before returning.
		for (IBreakpoint b : manager.getBreakpoints(IDpConstants.ID_DP_DEBUG_MODEL))
			if (resource.equals(b.getMarker().getResource()) && ((ILineBreakpoint) b).getLineNumber() == line) {
				manager.removeBreakpoint(b, true);
				return;
			}
		manager.addBreakpoint(new DpLineBreakpoint(resource, line));
	}

	public boolean canToggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) {
		return false;
	}

	public void toggleMethodBreakpoints(IWorkbenchPart part, ISelection selection) {
	}

	public boolean canToggleWatchpoints(IWorkbenchPart part, ISelection selection) {
		return false;
	}

	public void toggleWatchpoints(IWorkbenchPart part, ISelection selection) {
	}
}
