/*
 * Connects to the debug server over two sockets and mirrors its state. The constructor opens both
 * connections, starts readEvents on its own thread, registers for breakpoint changes, sends each
 * existing breakpoint of the model, then sends "resume". readEvents turns each event line into the
 * volatile flags and a suspend or resume event on the single DpThread, and it marks everything
 * terminated at end of stream. request is synchronized so that each command line is paired with
 * the next reply line, whichever thread calls it.
 */
package org.ixvefen.alexl.debug.model;

import static org.eclipse.debug.core.DebugEvent.*;

import java.io.*;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.*;
import org.eclipse.debug.core.model.*;

/**
 * A request and its reply are a line each on the request port; the event port sends
 * "suspended|resumed reason" lines until the server ends.
 */
public class DpDebugTarget extends DpDebugElement implements IDebugTarget {

	/**
	 * Maps an event's reason to a DebugEvent detail; "client" and "resume" both become
	 * CLIENT_REQUEST.
	 */
	private static final Map<String, Integer> DETAILS = Map.of("breakpoint", BREAKPOINT, "step", STEP_END, "client", CLIENT_REQUEST,
			"resume", CLIENT_REQUEST, "stepOver", STEP_OVER, "stepInto", STEP_INTO, "stepReturn", STEP_RETURN);

	private ILaunch fLaunch;
	private IProcess fProcess;
	private DpThread fThread = new DpThread(this);
	private PrintWriter fRequestWriter;
	private BufferedReader fRequestReader;
	private BufferedReader fEventReader;
	/**
	 * Written only by the event thread and read from UI and request threads, hence volatile.
	 */
	volatile boolean fSuspended, fStepping, fTerminated;
	/** The breakpoints handed to the server, as "line file" */
	private final Map<IBreakpoint, String> fBreakpoints = new ConcurrentHashMap<>();

	public DpDebugTarget(ILaunch launch, IProcess process, String host, int requestPort, int eventPort) throws CoreException {
		// The target has no enclosing target; getDebugTarget returns this instead.
		super(null);
		fLaunch = launch;
		fProcess = process;
		try {
			Socket socket = new Socket(host, requestPort);
			fRequestWriter = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
			fRequestReader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			fEventReader = new BufferedReader(new InputStreamReader(new Socket(host, eventPort).getInputStream(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			// requestFailed throws a DebugException, so on a failed connection the constructor
			// ends here.
			requestFailed("No debug server on " + host + " ports " + requestPort + " and " + eventPort, e);
		}
		// readLine blocks until the server writes an event, so events are read off the caller's
		// thread.
		new Thread(this::readEvents).start();
		DebugPlugin.getDefault().getBreakpointManager().addBreakpointListener(this);
		// breakpointAdded first clears any copy already sent, so a breakpoint reported both here
		// and by the listener is kept only once.
		for (IBreakpoint b : DebugPlugin.getDefault().getBreakpointManager().getBreakpoints(getModelIdentifier()))
			breakpointAdded(b);
		// Sent after the breakpoints, so the script runs only once they are set.
		request("resume");
	}

	private void readEvents() {
		try {
			for (String line; (line = fEventReader.readLine()) != null;) {
				// Every event drops the cached stack, so the next getStackFrames asks the server
				// again.
				fThread.fFrames = null;
				// "suspended breakpoint" gives reason "breakpoint"; a line without a space gives
				// the whole line, since indexOf -1 plus 1 is 0.
				String reason = line.substring(line.indexOf(' ') + 1);
				fSuspended = line.startsWith("suspended");
				// "resumed stepOver" sets stepping; "resumed resume" and any suspension clear it.
				fStepping = !fSuspended && reason.startsWith("step");
				if (fSuspended)
					fThread.fireSuspendEvent(DETAILS.get(reason));
				else
					fThread.fireResumeEvent(DETAILS.get(reason));
			}
		} catch (IOException e) {
		}
		// Reached at end of stream or on a read error; clearing fSuspended makes canResume and the
		// step checks false from now on.
		fTerminated = true;
		fSuspended = false;
		DebugPlugin.getDefault().getBreakpointManager().removeBreakpointListener(this);
		fThread.fireTerminateEvent();
		fireTerminateEvent();
	}

	synchronized String request(String command) throws DebugException {
		// Line breaks become spaces, so a multi-line expression stays one request line and one
		// reply line.
		fRequestWriter.println(command.replaceAll("[\r\n]", " "));
		try {
			// End of stream gives "" instead of null.
			return Objects.toString(fRequestReader.readLine(), "");
		} catch (IOException e) {
			requestFailed("The debug server does not answer", e);
			return "";
		}
	}

	/** A reply that lists items, tab-separated */
	String[] requestList(String command) throws DebugException {
		String reply = request(command);
		// An empty reply means no items; split would give one empty item.
		return reply.isEmpty() ? new String[0] : reply.split("\t");
	}

	public String calcExpression(DpStackFrame frame, String expression) throws DebugException {
		// For example "eval 0 a * 10"; the reply line is returned unparsed.
		return request("eval " + frame.fIndex + " " + expression);
	}

	public IDebugTarget getDebugTarget() {
		return this;
	}

	public ILaunch getLaunch() {
		return fLaunch;
	}

	public IProcess getProcess() {
		return fProcess;
	}

	public IThread[] getThreads() {
		return new IThread[] { fThread };
	}

	public boolean hasThreads() {
		return true;
	}

	public String getName() {
		return "DebetPlus JavaScript";
	}

	public boolean supportsBreakpoint(IBreakpoint breakpoint) {
		return breakpoint instanceof DpLineBreakpoint;
	}

	public void breakpointAdded(IBreakpoint breakpoint) {
		// An addition is handled as a change from nothing: clear what was sent, then set.
		breakpointChanged(breakpoint, null);
	}

	public void breakpointRemoved(IBreakpoint breakpoint, IMarkerDelta delta) {
		// Forgotten before the request, so a failing clear still leaves the map without it; errors
		// are ignored.
		String sent = fBreakpoints.remove(breakpoint);
		try {
			if (sent != null)
				request("clear " + sent);
		} catch (DebugException e) {
		}
	}

	public void breakpointChanged(IBreakpoint breakpoint, IMarkerDelta delta) {
		// Clearing first means a moved or disabled breakpoint leaves nothing stale on the server.
		// For example, disabling a breakpoint sent as "6 proj/a.js" sends "clear 6 proj/a.js" and
		// no set.
		breakpointRemoved(breakpoint, delta);
		try {
			if (supportsBreakpoint(breakpoint) && breakpoint.isEnabled()) {
				DpLineBreakpoint b = (DpLineBreakpoint) breakpoint;
				// The same text is kept in fBreakpoints, so the later clear repeats it exactly.
				String sent = b.getLineNumber() + " " + b.getFileName();
				request("set " + sent);
				fBreakpoints.put(b, sent);
			}
		} catch (CoreException e) {
		}
	}

	public boolean canDisconnect() {
		return false;
	}

	public void disconnect() {
	}

	public boolean isDisconnected() {
		return false;
	}

	public boolean supportsStorageRetrieval() {
		return false;
	}

	public IMemoryBlock getMemoryBlock(long startAddress, long length) {
		return null;
	}
}
