/*
 * Gives the debug views their labels and editors. Null text leaves labels to the default ones.
 * Details are the value string, or the exception's message when it cannot be read. A source
 * element that is an IFile opens in the default text editor.
 */
package org.ixvefen.alexl.debug.ui;

import org.eclipse.core.resources.IFile;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IValue;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.IValueDetailListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Opens a found source file in the text editor; labels are the default ones.
 */
public class DpModelPresentation extends LabelProvider implements IDebugModelPresentation {

	public String getText(Object element) {
		// Null lets the debug views use their default label.
		return null;
	}

	public void setAttribute(String attribute, Object value) {
	}

	public void computeDetail(IValue value, IValueDetailListener listener) {
		try {
			listener.detailComputed(value, value.getValueString());
		} catch (DebugException e) {
			listener.detailComputed(value, e.getMessage());
		}
	}

	public IEditorInput getEditorInput(Object element) {
		// Any element other than an IFile gives null, and so no editor opens.
		return element instanceof IFile ? new FileEditorInput((IFile) element) : null;
	}

	public String getEditorId(IEditorInput input, Object element) {
		return "org.eclipse.ui.DefaultTextEditor";
	}
}
