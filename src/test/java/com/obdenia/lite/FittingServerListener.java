package com.obdenia.lite;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

/**
 * Starts the stand-in fitting server of stubs/ for the test run, unless one already listens on
 * 127.0.0.1:443, and stops it when the run ends.
 */
public class FittingServerListener extends RunListener {

	private static Process server;

	@Override
	public void testRunStarted(Description description) throws Exception {
		if (listening()) return;
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/FittingServer.java")
				.redirectErrorStream(true).redirectOutput(new File("target/fitting-server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// Polls up to 300 times at 100 ms, about 30 seconds plus connect timeouts, and fails early
		// if the process exits.
		for (int i = 0; i < 300 && !listening(); i++) {
			if (!server.isAlive()) throw new IllegalStateException("stubs/FittingServer.java exited, see target/fitting-server.log");
			Thread.sleep(100);
		}
	}

	@Override
	public void testRunFinished(Result result) {
		// A server that was already listening at the start is left running.
		if (server != null) server.destroy();
	}

	private static boolean listening() {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress("127.0.0.1", 443), 200);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
