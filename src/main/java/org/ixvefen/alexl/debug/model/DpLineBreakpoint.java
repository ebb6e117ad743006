/*
 * Line breakpoint for this debug model, backed by a workspace marker that holds its enabled flag,
 * line number, model id and message. The two-argument constructor creates and fills that marker in
 * one workspace operation. The no-argument constructor leaves the marker for a later setMarker
 * call. getFileName turns the marker's resource into a workspace path without the leading slash.
 */
package org.ixvefen.alexl.debug.model;

import org.ixvefen.alexl.debug.launch.IDpConstants;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.LineBreakpoint;

/**
 * 
 * @description : breakPoint
 */
public class DpLineBreakpoint extends LineBreakpoint {
	public DpLineBreakpoint()
	{
		
	}
	public DpLineBreakpoint(final IResource resource, final int lineNumber) throws CoreException {
		
		IWorkspaceRunnable wr= new IWorkspaceRunnable() {
			public void run(IProgressMonitor monitor) throws CoreException {
				IMarker marker= resource.createMarker("debetplus.lineBreakpoint.marker"); //$NON-NLS-1$
				setMarker(marker);
				marker.setAttribute(IBreakpoint.ENABLED, Boolean.TRUE);
				marker.setAttribute(IMarker.LINE_NUMBER, lineNumber);
				// Storing the model id on the marker ties the marker to getModelIdentifier, so it
				// is matched to this debug model.
				marker.setAttribute(IBreakpoint.ID, getModelIdentifier());
				marker.setAttribute(IMarker.MESSAGE, "Line Breakpoint: " + resource.getName() + " [line: " + lineNumber + "]");
			}
		};
		// The marker is created and its attributes are set inside one workspace operation under
		// the resource's marker rule, so listeners see a single change.
		run(getMarkerRule(resource), wr);

	}
	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.IBreakpoint#getModelIdentifier()
	 */
	public String getModelIdentifier() {
		return IDpConstants.ID_DP_DEBUG_MODEL;
	}
	

	public String getFileName()
	{
		try {
			String sFile=getMarker().getResource().getFullPath().toString();
			// Example: "/proj/a/b.txt" becomes "proj/a/b.txt".
			if (sFile.startsWith("/"))
				sFile=sFile.substring(1);
			return sFile;
		} catch(Exception e) {
			return "";
		}		
	}
	
}
