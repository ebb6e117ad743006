/*
 * Tells source lookup which name to search for: a DpStackFrame yields its own source name, and any
 * other object yields null.
 */
package org.ixvefen.alexl.debug.launch;

import org.ixvefen.alexl.debug.model.DpStackFrame;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.sourcelookup.AbstractSourceLookupParticipant;

public class DpSourceLookupParticipant extends AbstractSourceLookupParticipant {

	@Override
	public String getSourceName(Object object) throws CoreException {
		if (object instanceof DpStackFrame) {
			return ((DpStackFrame)object).getSourceName();
		}
		return null;
	}

}
