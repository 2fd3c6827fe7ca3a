package emailapp;

import emailapp.app.MailAccount;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator without a window, with the JAD of the
 * project or one given.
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
}
