/*
 * Source lookup director whose single participant maps stack frames to source names. The platform
 * calls initializeParticipants when it sets the director up.
 */
package org.ixvefen.alexl.debug.launch;

import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupDirector;
import org.eclipse.debug.core.sourcelookup.ISourceLookupParticipant;

public class DpSourceLookupDirector extends AbstractSourceLookupDirector {
	
	public DpSourceLookupDirector() {
	}
	
	public void initializeParticipants() {
		addParticipants(new ISourceLookupParticipant[]{new DpSourceLookupParticipant()});
	}
}
