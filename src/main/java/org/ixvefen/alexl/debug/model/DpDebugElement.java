/*
 * Base for the target, thread and frames, so every element answers run control the same way. Each
 * query reads the volatile flags that the target's event reader sets. Each command goes to the
 * server through the target's request. A command returns once the server replies, and the state
 * change arrives later as an event.
 */
package org.ixvefen.alexl.debug.model;

import org.ixvefen.alexl.debug.launch.IDpConstants;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.DebugElement;

/**
 * The script runs in one thread: run control is the target's on every element.
 */
public class DpDebugElement extends DebugElement {

	public DpDebugElement(DpDebugTarget target) {
		super(target);
	}

	public String getModelIdentifier() {
		return IDpConstants.ID_DP_DEBUG_MODEL;
	}

	protected DpDebugTarget target() {
		// For the target itself, getDebugTarget is overridden to return this, so the cast also
		// holds there.
		return (DpDebugTarget) getDebugTarget();
	}

	public boolean canResume() {
		return isSuspended();
	}

	public boolean canSuspend() {
		// After termination the event reader clears fSuspended, so only the terminated check keeps
		// this false.
		return !isSuspended() && !isTerminated();
	}

	public boolean isSuspended() {
		return target().fSuspended;
	}

	public void resume() throws DebugException {
		target().request("resume");
	}

	public void suspend() throws DebugException {
		target().request("suspend");
	}

	public boolean canStepInto() {
		return isSuspended();
	}

	public boolean canStepOver() {
		return isSuspended();
	}

	public boolean canStepReturn() {
		return isSuspended();
	}

	public boolean isStepping() {
		return target().fStepping;
	}

	public void stepInto() throws DebugException {
		target().request("stepInto");
	}

	public void stepOver() throws DebugException {
		target().request("stepOver");
	}

	public void stepReturn() throws DebugException {
		target().request("stepReturn");
	}

	public boolean canTerminate() {
		return !isTerminated();
	}

	public boolean isTerminated() {
		return target().fTerminated;
	}

	public void terminate() throws DebugException {
		// The reply is not read for state: the element counts as terminated only once the event
		// stream ends and readEvents sets fTerminated.
		target().request("terminate");
	}
}
