/*
 * Drives the launcher through its Swing window from the working folder. The @Before method clears
 * the exams folder and debug.out, each test builds a launcher, and the @After method clears both
 * system properties and disposes every window. The two install tests read the launcher's error
 * dialog. The other two tests go through authorize, which writes exam.info, points the launcher at
 * a local HTTP address and presses Next.
 */
package com.Cyvadex.ITestingEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Runs the launcher as main does, from the install folder that surefire starts the tests in.
 * Needs a display (Xvfb).
 */
public class ITestingEngineTest {

	/**
	 * A relative path resolves against the working folder, which is the folder the launcher reads.
	 */
	File exams = new File("exams");

	@Before
	public void emptyInstallFolder() {
		exams.mkdirs();
		// Deletes leftover files so one test's exam files cannot change another test's outcome.
		for (File f : exams.listFiles()) f.delete();
		new File("debug.out").delete();
	}

	@After
	public void closeWindows() {
		System.clearProperty("itestingengine.authStr");
		System.clearProperty("itestingengine.debug");
		// Without this, installErrorShown could find a dialog left over from an earlier test.
		for (Window w : Window.getWindows()) w.dispose();
	}

	@Test
	public void withoutExamFilesShowsInstallError() throws Exception {
		assertTrue(installErrorShown());
	}

	@Test
	public void installedExamWithoutUsableKeyShowsInstallError() throws Exception {
		// Three arbitrary bytes give a set file that is present but holds nothing the launcher can
		// use.
		Files.write(new File(exams, "exam.exj.set").toPath(), new byte[] { 1, 2, 3 });
		assertTrue(installErrorShown());
	}

	@Test
	public void refusedAuthorizationLetsTheUserTryAgain() throws Exception {
		AtomicReference<String> query = new AtomicReference<>();
		// Port 0 lets the system pick a free port, which is read back when the address is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", x -> {
			query.set(x.getRequestURI().getQuery());
			// 7 is the byte length of "Refused".
			x.sendResponseHeaders(200, 7);
			x.getResponseBody().write("Refused".getBytes());
			x.close();
		});
		server.start();
		try {
			ITestingEngine engine = authorize("http://localhost:" + server.getAddress().getPort() + "/auth");
			assertTrue(engine.serialFrame.isShowing());
			assertEquals("Authorization error, please re-enter your authorization string.", engine.statusLabel.getText());
			// The typed serial USER-1 arrives as s, and the exam.info strings Acme, EX-1, exj and
			// 90 arrive as v, c, ft and et.
			assertEquals("m=a&s=USER-1&v=Acme&c=EX-1&t=0&ft=exj&et=90", query.get());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void unreachableServerIsReportedAndWrittenToTheDebugFile() throws Exception {
		int closedPort;
		// Binding and then closing the socket yields a port with no listener, so the connection is
		// refused.
		try (ServerSocket s = new ServerSocket(0)) {
			closedPort = s.getLocalPort();
		}
		System.setProperty("itestingengine.debug", "true");
		ITestingEngine engine = authorize("http://localhost:" + closedPort + "/auth");
		assertEquals("Unable to connect to the acme.example Authorization Server.", engine.statusLabel.getText());
		assertEquals("Please try again by clicking the Next button.", engine.sl3.getText());
		assertTrue(new String(Files.readAllBytes(new File("debug.out").toPath())).contains("ConnectException"));
	}

	/** Lays out exam.info, starts the launcher, types a string, presses Next and waits until Next works again. */
	private ITestingEngine authorize(String authStr) throws Exception {
		// The four strings are written as separate objects in this order, which fixes which query
		// field each one fills.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(exams, "exam.info")))) {
			for (String s : new String[] { "Acme", "EX-1", "90", "exj" }) out.writeObject(s);
		}
		System.setProperty("itestingengine.authStr", authStr);
		ITestingEngine engine = new ITestingEngine();
		SwingUtilities.invokeAndWait(() -> {
			engine.serialField.setText("USER-1");
			engine.nextButton.doClick();
		});
		// Polls up to 100 times at 100 ms, about 10 seconds, and stops early once Next is enabled
		// again.
		for (int i = 0; i < 100 && !engine.nextButton.isEnabled(); i++) Thread.sleep(100);
		assertTrue(engine.nextButton.isEnabled());
		return engine;
	}

	/** Starts the launcher as main does and closes the error dialog it shows. */
	private boolean installErrorShown() throws Exception {
		// The constructor runs on its own thread, so this thread stays free to find and close the
		// dialog.
		Thread start = new Thread(ITestingEngine::new);
		start.start();
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					Object message = ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage();
					w.dispose();
					start.join(5000);
					return message.toString().startsWith("Install error, please reinstall");
				}
			}
			Thread.sleep(100);
		}
		// Reached only when no dialog showed within about 10 seconds.
		return false;
	}
}
