package emailapp;

import emailapp.app.MailAccount;
import emailapp.screens.ScreenManager;
import emailapp.ui.Form;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator without a window, with the JAD of the
 * project or one given; startWithServer first starts the mail server stand-in with its demo data
 * and points the JAD at it.
 */
public final class TestHost {
	private TestHost() {}

	public static synchronized MailAccount start() {
		return start("emailapp.jad");
	}

	public static synchronized MailAccount start(String jad) {
		if (MailAccount.instance == null)
			org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
					"emailapp.app.MailAccount", "--propertiesjad", jad });
		return MailAccount.instance;
	}

	public static synchronized MailAccount startWithServer() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/MailServer.java",
				String.valueOf(port), "stubs/mail-data.txt").inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; ; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (Exception e) {
				if (i > 100)
					throw e;
				Thread.sleep(100);
			}
		}
		File jad = File.createTempFile("emailapp", ".jad");
		jad.deleteOnExit();
		Files.writeString(jad.toPath(), Files.readString(new File("emailapp.jad").toPath())
				.replace("http://127.0.0.1:8025", "http://127.0.0.1:" + port));
		return start(jad.getPath());
	}

	/** The form on the screen once the events queued so far (the ends of server actions) have run. */
	public static Form shown() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		Display.getDisplay(MailAccount.instance).callSerially(done::countDown);
		done.await(10, TimeUnit.SECONDS);
		Field current = ScreenManager.class.getDeclaredField("current");
		current.setAccessible(true);
		return (Form) current.get(ScreenManager.instance);
	}

	/** Chooses the shown form's command with this label, as a soft key or the options menu does. */
	public static void choose(String label) throws Exception {
		Form form = shown();
		form.updateCommands();
		for (Command c : form.getCommands())
			if (c.getLabel().equals(label)) {
				ui(() -> ScreenManager.instance.commandAction(c, ScreenManager.instance));
				return;
			}
		throw new AssertionError("no command " + label);
	}

	/**
	 * Runs r on the event thread, where the host hands over keys and commands, and waits for it and
	 * for what it queues there, such as a command's body.
	 */
	public static void ui(Runnable r) throws Exception {
		Display.getDisplay(MailAccount.instance).callSerially(r);
		shown();
		shown();
	}

	/** Waits up to 10 s for cond, checking after the queued events have run. */
	public static void until(Callable<Boolean> cond) throws Exception {
		for (int i = 0; i < 100; i++) {
			shown();
			if (cond.call())
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}
}
