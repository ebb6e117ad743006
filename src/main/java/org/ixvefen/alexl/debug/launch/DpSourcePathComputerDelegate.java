/*
 * Works out where source files are looked up for a launch, using the path stored under
 * ATTR_JDEBET_PATH in the configuration. That path is resolved in the workspace, and the project
 * or folder that contains the resource becomes the search container. If the attribute is absent,
 * the resource does not exist, or its parent is neither a project nor a folder, the whole
 * workspace is searched instead. The returned array always holds exactly one container.
 */
package org.ixvefen.alexl.debug.launch;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceContainer;
import org.eclipse.debug.core.sourcelookup.ISourcePathComputerDelegate;
import org.eclipse.debug.core.sourcelookup.containers.FolderSourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.ProjectSourceContainer;
import org.eclipse.debug.core.sourcelookup.containers.WorkspaceSourceContainer;

public class DpSourcePathComputerDelegate implements
		ISourcePathComputerDelegate {

	public ISourceContainer[] computeSourceContainers(ILaunchConfiguration configuration,
			IProgressMonitor monitor) throws CoreException {

        String path= configuration.getAttribute(IDpConstants.ATTR_JDEBET_PATH, (String)null);

        ISourceContainer container= null;
		if (path != null) {
			// findMember takes a workspace-relative path such as "/proj/dir/file" and returns null
			// when nothing exists there; for that example the parent is the folder "dir".
			IResource resource= ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(path));				
			if (resource != null) {
				IContainer parent= resource.getParent();
				if (parent.getType() == IResource.PROJECT) {
					// false: projects referenced by this project are not searched.
					container= new ProjectSourceContainer((IProject) parent, false);
				} else if (parent.getType() == IResource.FOLDER) {
					// false: only this folder is searched, not its subfolders.
					container= new FolderSourceContainer(parent, false);
				}
			}
		}
		if(container == null) {
			container= new WorkspaceSourceContainer();
		}
		
		return new ISourceContainer[] {container};
	}

}
