/*
 * The target's only thread. While suspended, it asks the server for the stack once and caches the
 * frames until readEvents clears fFrames on the next event.
 */
package org.ixvefen.alexl.debug.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.*;

public class DpThread extends DpDebugElement implements IThread {

	/** Top first, asked for once a suspension */
	volatile IStackFrame[] fFrames;

	public DpThread(DpDebugTarget target) {
		super(target);
	}

	/**
	 * Synchronized so that two callers on a fresh suspension send only one stack request.
	 */
	public synchronized IStackFrame[] getStackFrames() throws DebugException {
		if (!isSuspended())
			return new IStackFrame[0];
		if (fFrames == null) {
			String[] frames = target().requestList("stack");
			IStackFrame[] list = new IStackFrame[frames.length];
			for (int i = 0; i < frames.length; i++)
				list[i] = new DpStackFrame(this, i, frames[i]);
			fFrames = list;
		}
		return fFrames;
	}

	public boolean hasStackFrames() {
		return isSuspended();
	}

	public int getPriority() {
		return 0;
	}

	public IStackFrame getTopStackFrame() throws DebugException {
		IStackFrame[] frames = getStackFrames();
		// Null when the server replies with an empty stack.
		return frames.length > 0 ? frames[0] : null;
	}

	public String getName() {
		return "main";
	}

	public IBreakpoint[] getBreakpoints() {
		return new IBreakpoint[0];
	}
}
