package com.siemens.siara;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Starts the server stand-in (stubs/StandInServer.java) in its own process, or reuses one already listening. */
public final class StandIn {
	public static final String EMAIL = "known.user@example.com";
	public static final String PASSWORD = "Secret123";
	private static final File LOG = new File("target/stand-in.log");

	private StandIn() {
	}

	public static synchronized void start() {
		// Only port 443 is checked here, so any listener on it counts as a running server.
		if (listening(443)) {
			return;
		}
		try {
			LOG.getParentFile().mkdirs();
			Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/StandInServer.java")
					.redirectErrorStream(true).redirectOutput(LOG).start();
			// Kills the child JVM when the test JVM exits.
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
			// Polls every 100 ms until both 443 and 80 accept connections, and fails after 30 s.
			for (long end = System.currentTimeMillis() + 30_000; !(listening(443) && listening(80)); Thread.sleep(100)) {
				if (System.currentTimeMillis() > end) {
					throw new IllegalStateException("The stand-in did not start, see " + LOG);
				}
			}
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The last activation key the stand-in logged for this email, waiting up to 5 s for it; null if none. */
	public static String activationKey(String email) throws Exception {
		String prefix = "activation key for " + email + ": ";
		for (int i = 0; i < 50; i++, Thread.sleep(100)) {
			String key = null;
			// Each pass rereads the whole log, and a later matching line overwrites key, so the
			// newest key wins; 50 passes of 100 ms give the 5 s.
			for (String line : LOG.exists() ? Files.readAllLines(LOG.toPath(), StandardCharsets.ISO_8859_1)
					: java.util.Collections.<String>emptyList()) {
				if (line.startsWith(prefix)) {
					key = line.substring(prefix.length());
				}
			}
			if (key != null) {
				return key;
			}
		}
		return null;
	}

	private static boolean listening(int port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", port), 1000);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
