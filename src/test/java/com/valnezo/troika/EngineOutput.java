package com.valnezo.troika;

import static org.junit.Assert.fail;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects what the engine stand-in prints ("engine: <method> <arguments>"), from any thread.
 */
public final class EngineOutput extends PrintStream {
	private static final List<String> sLines = Collections.synchronizedList(new ArrayList<String>());
	private static final List<String> sThreads = new ArrayList<String>();

	private EngineOutput(PrintStream out) {
		super(out, true);
	}

	/** Starts collecting afresh. */
	public static void capture() {
		if (!(System.out instanceof EngineOutput)) {
			System.setOut(new EngineOutput(System.out));
		}
		synchronized (sLines) {
			sLines.clear();
			sThreads.clear();
		}
	}

	@Override
	public void println(String line) {
		if (line != null && line.startsWith("engine: ")) {
			synchronized (sLines) {
				sLines.add(line.substring("engine: ".length()));
				sThreads.add(Thread.currentThread().getName());
			}
		}
		super.println(line);
	}

	/** The lines received so far, without the "engine: " prefix. */
	public static List<String> lines() {
		synchronized (sLines) {
			return new ArrayList<String>(sLines);
		}
	}

	/** Waits up to 5 s for a line that starts with the given text, and returns it. */
	public static String await(String start) throws InterruptedException {
		return sLines.get(awaitIndex(start));
	}

	/** Waits up to 5 s for a line that starts with the given text, and names the thread that sent it. */
	public static String threadOf(String start) throws InterruptedException {
		int index = awaitIndex(start);
		synchronized (sLines) {
			return sThreads.get(index);
		}
	}

	private static int awaitIndex(String start) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
			List<String> lines = lines();
			for (int i = 0; i < lines.size(); i++) {
				if (lines.get(i).startsWith(start)) {
					return i;
				}
			}
		}
		fail("the engine never received: " + start + "; it received " + lines());
		return -1;
	}
}
