/*
 * Starts a second client whose jad points at a port with nothing listening, runs a sync there and
 * checks that it ends on the navigator's message, with the folder never loaded.
 */
package emailapp.navigation;

import static org.junit.Assert.*;

import emailapp.TestHost;
import emailapp.accounts.AccountManager;
import emailapp.app.MailAccount;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;

/** A sync while the mail server can't be reached ends in a message, not a list. */
public class ServerDownTest {
	@Test
	public void serverDownEndsInAMessage() throws Exception {
		int port;
		// Opening and closing a socket on port 0 yields a free local port that is left unbound.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File jad = File.createTempFile("down", ".jad");
		// Only the server address in the copied jad changes.
		Files.writeString(jad.toPath(), Files.readString(new File("emailapp.jad").toPath())
				.replace("http://127.0.0.1:8025", "http://127.0.0.1:" + port));
		MailAccount midlet = TestHost.start(jad.getPath());
		// The account and owner helpers are reused from ServerActionsTest.
		AccountManager.setSelectedAccount(ServerActionsTest.add("ann@example.com", "ann123"));
		midlet.navigator.checkMail(midlet, null, true);
		TestHost.until(() -> ServerActionsTest.owner() == midlet.navigator && TestHost.shown().getCommands().length > 0);
		assertFalse(midlet.getFieldList().getMail().getFolder().isLoaded());
	}
}
