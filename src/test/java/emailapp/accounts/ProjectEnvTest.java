/*
 * Appends an unknown ProjectEnv value to a copy of the project's JAD and checks that initialize()
 * then fails without creating any record store.
 */
package emailapp.accounts;

import static org.junit.Assert.*;

import emailapp.TestHost;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import javax.microedition.rms.RecordStore;
import org.junit.Test;

public class ProjectEnvTest {
	@Test
	public void unknownProjectEnvStopsBeforeStorage() throws Exception {
		Path jad = Files.createTempFile("env", ".jad");
		jad.toFile().deleteOnExit();
		Files.write(jad, (new String(Files.readAllBytes(Paths.get("emailapp.jad")), "UTF-8") + "ProjectEnv: 999\n")
				.getBytes("UTF-8"));
		// This only has an effect if no earlier test in this JVM has started the MIDlet.
		TestHost.start(jad.toString());
		assertFalse(AccountManager.initialize());
		assertNull(RecordStore.listRecordStores());
	}
}
