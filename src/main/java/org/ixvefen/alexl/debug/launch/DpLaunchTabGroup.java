/*
 * Supplies the tabs of the launch configuration dialog: for every mode, the dialog gets only the
 * platform's standard CommonTab.
 */
package org.ixvefen.alexl.debug.launch;

import org.eclipse.debug.ui.AbstractLaunchConfigurationTabGroup;
import org.eclipse.debug.ui.CommonTab;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.debug.ui.ILaunchConfigurationTab;

public class DpLaunchTabGroup extends AbstractLaunchConfigurationTabGroup {
	
	public void createTabs(ILaunchConfigurationDialog dialog, String mode) {
		
		setTabs(new ILaunchConfigurationTab[] {
			new CommonTab()
		});
		
	}

}
