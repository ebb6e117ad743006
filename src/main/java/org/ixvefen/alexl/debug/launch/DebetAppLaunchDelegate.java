/*
 * Starts a debug session by creating one DpDebugTarget for a fixed local host and two fixed port
 * numbers, and registering it with the launch. The configuration and mode arguments are not read.
 */
package org.ixvefen.alexl.debug.launch;

import org.ixvefen.alexl.debug.model.DpDebugTarget;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

/**
 * 
 * @description : 运行方法
 */
public class DebetAppLaunchDelegate extends LaunchConfigurationDelegate{

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.ILaunchConfigurationDelegate#launch(org.eclipse.debug.core.ILaunchConfiguration, java.lang.String, org.eclipse.debug.core.ILaunch, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void launch(ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException {
		
		String host="localhost";
		
		
		DpDebugTarget target = new DpDebugTarget(launch, null, host, 7777, 8888);
		// Registering the target with the launch is what puts it in the platform's debug views.
		launch.addDebugTarget(target);

		// The method returns as soon as the target is created and added, so the monitor is marked
		// done here.
		monitor.done();		
		
			
	}

}
