// A stand-in for the JavaScript debug server, which can't be had: runs a script on Mozilla Rhino.
// Requests and replies are lines on localhost:7777; events ("suspended|resumed reason") lines on 8888.
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import org.mozilla.javascript.*;
import org.mozilla.javascript.debug.*;
import org.mozilla.javascript.tools.shell.Global;

public class DpStubServer implements Debugger {

	/** "line file" */
	static final Set<String> breakpoints = ConcurrentHashMap.newKeySet();
	/** Top first */
	static final List<Frame> frames = new ArrayList<>();
	/** Served by the script's thread while suspended */
	static final BlockingQueue<String> queue = new LinkedBlockingQueue<>();
	static volatile boolean suspended = true, suspendRequested;
	static String step = "";
	static int stepDepth;
	static PrintWriter replies, events;

	public static void main(String[] args) throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		Socket requests;
		try (ServerSocket requestPort = new ServerSocket(7777, 1, loopback); ServerSocket eventPort = new ServerSocket(8888, 1, loopback)) {
			System.out.println("Listening to run " + args[0]);
			requests = requestPort.accept();
			events = new PrintWriter(eventPort.accept().getOutputStream(), true, StandardCharsets.UTF_8);
		}
		replies = new PrintWriter(requests.getOutputStream(), true, StandardCharsets.UTF_8);
		BufferedReader in = new BufferedReader(new InputStreamReader(requests.getInputStream(), StandardCharsets.UTF_8));
		new Thread(() -> {
			try {
				for (String line; (line = in.readLine()) != null;)
					if (suspended)
						queue.put(line);
					else
						replies.println(handle(line));
			} catch (Exception e) {
			}
			System.exit(0);
		}).start();
		Context cx = Context.enter();
		cx.setOptimizationLevel(-1);
		cx.setGeneratingDebug(true);
		cx.setLanguageVersion(Context.VERSION_ES6);
		Global global = new Global(cx);
		serve();
		cx.setDebugger(new DpStubServer(), null);
		try {
			cx.evaluateString(global, Files.readString(Path.of(args[0])), args[0], 1, null);
		} catch (RhinoException e) {
			System.out.println(e.getMessage());
		}
		System.exit(0);
	}

	static void serve() throws InterruptedException {
		suspended = true;
		while (suspended)
			replies.println(handle(queue.take()));
	}

	static String handle(String line) {
		String[] a = line.split(" ", 3);
		switch (a[0]) {
		case "set":
			breakpoints.add(a[1] + " " + a[2]);
			return "ok";
		case "clear":
			breakpoints.remove(a[1] + " " + a[2]);
			return "ok";
		case "suspend":
			suspendRequested = true;
			return "ok";
		case "terminate":
			System.exit(0);
		}
		if (!suspended)
			return "";
		if (a[0].startsWith("resume") || a[0].startsWith("step")) {
			step = a[0];
			stepDepth = frames.size();
			suspended = false;
			events.println("resumed " + a[0]);
			return "ok";
		}
		if (a[0].equals("stack")) {
			StringJoiner stack = new StringJoiner("\t");
			for (Frame f : frames) {
				String name = f.script.getFunctionName();
				stack.add(f.line + "|" + (name == null ? "(script)" : name) + "|" + f.script.getSourceName());
			}
			return stack.toString();
		}
		try {
			Scriptable scope = frames.get(Integer.parseInt(a[1])).scope;
			if (a[0].equals("vars"))
				return list(scope);
			if (a[0].equals("children"))
				// a.0 is a[0]
				return list(eval(scope, a[2].replaceFirst("^calc:", "").replaceAll("\\.(\\d+)(?=\\.|$)", "[$1]")));
			return "ok:" + text(Context.toString(eval(scope, a[2])));
		} catch (RhinoException e) {
			return "err:" + text(e.details());
		} catch (RuntimeException e) {
			return "err:" + e;
		}
	}

	static Object eval(Scriptable scope, String expression) {
		return Context.getCurrentContext().evaluateString(scope, expression, "eval", 1, null);
	}

	static String list(Object object) {
		StringJoiner vars = new StringJoiner("\t");
		if (object instanceof Scriptable)
			for (Object id : ((Scriptable) object).getIds()) {
				Scriptable s = (Scriptable) object;
				Object v = id instanceof Integer ? ScriptableObject.getProperty(s, (Integer) id) : ScriptableObject.getProperty(s, id.toString());
				vars.add(id + "|" + ScriptRuntime.typeof(v) + "|" + text(Context.toString(v)));
			}
		return vars.toString();
	}

	static String text(String s) {
		return s.replace("\t", "\\t").replace("\n", "\\n");
	}

	public void handleCompilationDone(Context cx, DebuggableScript script, String source) {
	}

	public DebugFrame getFrame(Context cx, DebuggableScript script) {
		// Code run while suspended (an evaluation) is not debugged
		return suspended ? null : new Frame(script);
	}

	static class Frame implements DebugFrame {
		final DebuggableScript script;
		Scriptable scope;
		int line;

		Frame(DebuggableScript script) {
			this.script = script;
		}

		public void onEnter(Context cx, Scriptable activation, Scriptable thisObj, Object[] args) {
			scope = activation;
			frames.add(0, this);
		}

		public void onLineChange(Context cx, int lineNumber) {
			line = lineNumber;
			int depth = frames.size();
			String reason = suspendRequested ? "client"
					: breakpoints.contains(line + " " + script.getSourceName()) ? "breakpoint"
					: step.equals("stepInto") || step.equals("stepOver") && depth <= stepDepth || step.equals("stepReturn") && depth < stepDepth ? "step"
					: null;
			if (reason != null) {
				suspendRequested = false;
				step = "";
				suspended = true;
				events.println("suspended " + reason);
				try {
					serve();
				} catch (InterruptedException e) {
				}
			}
		}

		public void onExit(Context cx, boolean byThrow, Object resultOrException) {
			frames.remove(this);
		}

		public void onExceptionThrown(Context cx, Throwable ex) {
		}

		public void onDebuggerStatement(Context cx) {
		}
	}
}
