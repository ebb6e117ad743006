/*
 * Integration tests of the plug-in, run inside a running workbench. earlyStartup runs every test
 * on the UI thread and exits with 0 only if at least one test ran and none failed. Each test uses
 * project proj with a.js holding SCRIPT, starts the server command from the dp.server property,
 * launches a debetplus.launchType configuration and drives its one thread. It waits for the
 * matching debug events that listener queues. tearDown removes all breakpoints and kills the
 * server, so each test starts clean.
 */
package org.ixvefen.alexl.debug;

import static org.eclipse.debug.core.DebugEvent.*;
import static org.junit.Assert.*;

import java.io.*;
import java.util.Arrays;
import java.util.concurrent.*;
import org.ixvefen.alexl.debug.launch.IDpConstants;
import org.ixvefen.alexl.debug.model.DpLineBreakpoint;
import org.eclipse.core.resources.*;
import org.eclipse.debug.core.*;
import org.eclipse.debug.core.model.*;
import org.eclipse.debug.internal.ui.launchConfigurations.LaunchConfigurationPresentationManager;
import org.eclipse.debug.ui.*;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.*;
import org.eclipse.ui.*;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.*;
import org.junit.runner.*;

/** Tests against the stub server; Eclipse runs them once the workbench is up */
public class DpDebugTest implements IStartup {

	/**
	 * The tests use these script lines: 1 is f, 2 is var b, 8 calls f(n), 9 prints and 11 is n++.
	 * The loop runs about 300 times 10 ms, so the script is still going when suspend is asked for.
	 */
	static final String SCRIPT = "function f(a) {\n  var b = a + 1;\n  return b;\n}\nvar n = 1;\nvar s = 'x';\nvar o = {p: {q: 2}};\n"
			+ "var r = f(n);\nprint(r + s);\nwhile (n < 300) {\n  n++;\n  java.lang.Thread.sleep(10);\n}\n";
	static final DebugPlugin DEBUG = DebugPlugin.getDefault();
	final IBreakpointManager breakpoints = DEBUG.getBreakpointManager();
	final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("proj");
	final IFile file = project.getFile("a.js");
	final IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
	final BlockingQueue<DebugEvent> events = new LinkedBlockingQueue<>();
	/**
	 * Events may come from other threads, so they go into a thread-safe queue.
	 */
	final IDebugEventSetListener listener = set -> events.addAll(Arrays.asList(set));
	Process server;
	BufferedReader output;
	ILaunch launch;
	IThread thread;

	public void earlyStartup() {
		// Run on the display thread because the tests open editors and fire menu events.
		Display.getDefault().syncExec(() -> {
			Result result = JUnitCore.runClasses(DpDebugTest.class);
			result.getFailures().forEach(f -> System.out.println(f + f.getTrace()));
			System.out.println(result.getRunCount() - result.getFailureCount() + " passed, " + result.getFailureCount() + " failed");
			// Also exits with 1 when no test ran.
			System.exit(result.wasSuccessful() && result.getRunCount() > 0 ? 0 : 1);
		});
	}

	@Before
	public void setUp() throws Exception {
		DEBUG.addDebugEventListener(listener);
		// The project is kept between tests and created only on the first run.
		if (!file.exists()) {
			project.create(null);
			project.open(null);
			file.create(new ByteArrayInputStream(SCRIPT.getBytes()), true, null);
		}
	}

	@After
	public void tearDown() throws Exception {
		DEBUG.removeDebugEventListener(listener);
		breakpoints.removeBreakpoints(breakpoints.getBreakpoints(), true);
		if (server != null)
			server.destroyForcibly().waitFor();
	}

	static ILaunchConfigurationWorkingCopy configuration() throws Exception {
		// An unsaved working copy; launching it does not need it to be saved.
		return DEBUG.getLaunchManager().getLaunchConfigurationType("debetplus.launchType").newInstance(null, "t");
	}

	void launch(int... lines) throws Exception {
		for (int line : lines)
			breakpoints.addBreakpoint(new DpLineBreakpoint(file, line));
		// The property is split at spaces, and the server runs in the workspace root so that
		// "proj/a.js" resolves there.
		server = new ProcessBuilder((System.getProperty("dp.server") + " proj/a.js").split(" "))
				.directory(project.getParent().getLocation().toFile()).redirectErrorStream(true).start();
		output = new BufferedReader(new InputStreamReader(server.getInputStream()));
		// Blocks until the server prints its first line, which the server shown here does once
		// both ports listen, so the launch can connect.
		output.readLine();
		launch = configuration().launch("debug", null);
		thread = launch.getDebugTarget().getThreads()[0];
	}

	/** Calls the thread's method, waits for its event */
	IStackFrame run(String method, int kind, int detail) throws Exception {
		if (method != null)
			IThread.class.getMethod(method).invoke(thread);
		// Events that do not match are dropped. A wait of more than 20 s for one event fails with
		// the method and kind in the message.
		for (DebugEvent e; (e = events.poll(20, TimeUnit.SECONDS)) != null;)
			if (e.getSource() == thread && e.getKind() == kind && e.getDetail() == detail)
				return thread.getTopStackFrame();
		throw new AssertionError(method + kind);
	}

	static String value(IVariable[] variables, String path) throws Exception {
		// "o.p.q" splits into "o" and "p.q", and the rest is looked up among o's children; a
		// missing name gives null.
		String[] names = path.split("\\.", 2);
		for (IVariable v : variables)
			if (v.getName().equals(names[0]))
				return names.length == 1 ? v.getValue().getValueString() : value(v.getValue().getVariables(), names[1]);
		return null;
	}

	@Test
	public void launchRunsUntilTheScriptEnds() throws Exception {
		launch();
		run(null, TERMINATE, UNSPECIFIED);
		assertTrue(launch.isTerminated() && thread.isTerminated());
		// The script has ended and no server listens any more, so the target's constructor throws.
		assertThrows(DebugException.class, () -> configuration().launch("debug", null));
	}

	@Test
	public void dialogShowsTheCommonTab() throws Exception {
		ILaunchConfigurationTabGroup group = LaunchConfigurationPresentationManager.getDefault().getTabGroup(configuration().getType(), "debug");
		group.createTabs(null, "debug");
		assertTrue(group.getTabs()[0] instanceof CommonTab);
	}

	@Test
	public void toggledBreakpointsSuspendWhenEnabled() throws Exception {
		ITextEditor editor = (ITextEditor) IDE.openEditor(page, file);
		toggle(editor, "var s");
		breakpoints.getBreakpoints()[0].setEnabled(false);
		launch();
		toggle(editor, "n++");
		assertEquals(11, run(null, SUSPEND, BREAKPOINT).getLineNumber());
		toggle(editor, "n++");
		assertEquals(1, breakpoints.getBreakpoints().length);
	}

	/** Run > Toggle Breakpoint on that text's line */
	static void toggle(ITextEditor editor, String text) throws Exception {
		// An empty selection at the text's start puts the caret on that text's line.
		editor.selectAndReveal(SCRIPT.indexOf(text), 0);
		IToggleBreakpointsTarget toggle = editor.getAdapter(IToggleBreakpointsTarget.class);
		// The null selection is fine because canToggleLineBreakpoints reads only the editor.
		assertTrue(toggle.canToggleLineBreakpoints(editor, null));
		toggle.toggleLineBreakpoints(editor, editor.getSelectionProvider().getSelection());
	}

	@Test
	public void runControlMovesThroughTheScript() throws Exception {
		launch(8);
		run(null, SUSPEND, BREAKPOINT);
		assertEquals("f() line: 1", run("stepInto", SUSPEND, STEP_END).getName());
		assertEquals(2, run("stepOver", SUSPEND, STEP_END).getLineNumber());
		assertEquals(9, run("stepReturn", SUSPEND, STEP_END).getLineNumber());
		run("resume", RESUME, CLIENT_REQUEST);
		assertTrue(run("suspend", SUSPEND, CLIENT_REQUEST).getLineNumber() > 9);
		run("terminate", TERMINATE, UNSPECIFIED);
	}

	@Test
	public void selectedFrameShowsItsLine() throws Exception {
		launch(2);
		// The source locator maps the frame to a.js, and displaySource opens it and selects the
		// frame's line.
		DebugUITools.displaySource(DebugUITools.lookupSource(run(null, SUSPEND, BREAKPOINT), launch.getSourceLocator()), page);
		ITextEditor editor = (ITextEditor) page.getActiveEditor();
		assertEquals(file, editor.getEditorInput().getAdapter(IFile.class));
		assertEquals(1, ((ITextSelection) editor.getSelectionProvider().getSelection()).getStartLine());
	}

	@Test
	public void variablesExpandObjects() throws Exception {
		launch(8);
		IStackFrame frame = run(null, SUSPEND, BREAKPOINT);
		assertEquals("1", value(frame.getVariables(), "n"));
		assertEquals("2", value(frame.getVariables(), "o.p.q"));
	}

	@Test
	public void changedValuesReachTheScript() throws Exception {
		launch(8);
		IVariable[] variables = run(null, SUSPEND, BREAKPOINT).getVariables();
		for (IVariable v : variables)
			if (v.getName().matches("n|s")) {
				// "4x" is a valid new value only for the string s, not for the number n.
				assertEquals(v.getName().equals("s"), v.verifyValue("4x"));
				v.setValue(v.getName().equals("n") ? "41" : "y\"z");
			}
		assertEquals("41", value(variables, "n"));
		run("stepOver", SUSPEND, STEP_END);
		run("stepOver", SUSPEND, STEP_END);
		assertEquals("42y\"z", output.readLine());
	}

	@Test
	public void watchExpressionsShowValuesErrorsAndObjects() throws Exception {
		launch(2);
		run(null, SUSPEND, BREAKPOINT);
		// f was called with n equal to 1, so a * 10 in frame 0 is 10.
		assertEquals("10", watch("a * 10", 0).getValue().getValueString());
		assertTrue(watch("nosuch", 0).getErrorMessages()[0].contains("nosuch"));
		// Frame 1 is the script's own frame, where o is defined.
		assertEquals("2", value(watch("o", 1).getValue().getVariables(), "p.q"));
	}

	IWatchExpressionResult watch(String expression, int frame) throws Exception {
		IWatchExpressionResult[] result = new IWatchExpressionResult[1];
		DEBUG.getExpressionManager().newWatchExpressionDelegate(IDpConstants.ID_DP_DEBUG_MODEL)
				.evaluateExpression(expression, thread.getStackFrames()[frame], r -> result[0] = r);
		return result[0];
	}

	@Test
	public void watchAddsTheSelectedText() throws Exception {
		ITextEditor editor = (ITextEditor) IDE.openEditor(page, file);
		editor.selectAndReveal(SCRIPT.indexOf("a + 1"), 5);
		Menu menu = editor.getAdapter(Control.class).getMenu();
		// A Show notification makes the context menu fill its items.
		menu.notifyListeners(SWT.Show, null);
		for (MenuItem item : menu.getItems())
			if (item.getText().equals("Watch"))
				item.notifyListeners(SWT.Selection, null);
		assertNotNull(page.findView("org.eclipse.debug.ui.ExpressionView"));
		// The five selected characters "a + 1" become the first watch expression.
		assertEquals("a + 1", DEBUG.getExpressionManager().getExpressions()[0].getExpressionText());
	}
}
