/*
 * One frame of the suspended stack, parsed from an item of the stack reply. Its index is how the
 * vars, children and eval requests name it to the server. Variables are requested again on each
 * call and wrapped as DpVariable objects.
 */
package org.ixvefen.alexl.debug.model;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.*;

/**
 * A frame from "line|function|file"; the server knows it by its index, 0 for the top.
 */
public class DpStackFrame extends DpDebugElement implements IStackFrame {

	private DpThread fThread;
	final int fIndex;
	private int fLine;
	private String fFunction;
	/** e.g. proj/a.js */
	private String fFileName;

	public DpStackFrame(DpThread thread, int index, String data) {
		super((DpDebugTarget) thread.getDebugTarget());
		fThread = thread;
		fIndex = index;
		// A limit of 3 keeps any further "|" inside the file name. Fewer than three fields throws
		// ArrayIndexOutOfBoundsException, and a non-numeric line throws NumberFormatException.
		String[] fields = data.split("\\|", 3);
		fLine = Integer.parseInt(fields[0]);
		fFunction = fields[1];
		fFileName = fields[2];
	}

	/** The path inside the project, e.g. a.js, as the source containers find it */
	public String getSourceName() {
		// Drops everything up to the first slash: "proj/a.js" gives "a.js", and a name without a
		// slash stays whole.
		return fFileName.substring(fFileName.indexOf('/') + 1);
	}

	public IVariable[] getVariables() throws DebugException {
		return variables("vars " + fIndex, "");
	}

	public IVariable[] getVariables(String fullName) throws DebugException {
		// For example "children 0 o.p"; fullName is passed on as the parent ID of each child.
		return variables("children " + fIndex + " " + fullName, fullName);
	}

	private IVariable[] variables(String command, String parentID) throws DebugException {
		String[] data = target().requestList(command);
		IVariable[] vars = new IVariable[data.length];
		for (int i = 0; i < data.length; i++)
			vars[i] = new DpVariable(this, data[i], parentID);
		return vars;
	}

	public boolean hasVariables() {
		return true;
	}

	public IThread getThread() {
		return fThread;
	}

	public int getLineNumber() {
		return fLine;
	}

	public int getCharStart() {
		// Both positions are -1, so only getLineNumber places the frame in the editor.
		return -1;
	}

	public int getCharEnd() {
		return -1;
	}

	public String getName() {
		return fFunction + "() line: " + fLine;
	}

	public IRegisterGroup[] getRegisterGroups() {
		return new IRegisterGroup[0];
	}

	public boolean hasRegisterGroups() {
		return false;
	}
}
