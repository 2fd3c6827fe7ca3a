package emailapp;

import emailapp.app.MailAccount;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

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
}
