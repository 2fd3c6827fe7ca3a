/*
 * Checks how AccountManager keeps accounts and global settings in RMS across restarts. Each test
 * starts from empty record stores, writes through AccountManager, then calls initialize() again to
 * reread as a restarted app would. stored() reads records raw through a RecordSession, so the
 * checks see stored field counts and values rather than what the manager holds in memory.
 */
package emailapp.accounts;

import static org.junit.Assert.*;

import emailapp.TestHost;
import emailapp.storage.RecordSession;
import javax.microedition.rms.RecordStore;
import org.junit.Before;
import org.junit.Test;

/** The account store in RMS across restarts, modelled by calling initialize() again. */
public class AccountStoreTest {
	@Before
	public void freshStore() throws Exception {
		// Only the first test in this JVM starts the MIDlet. Deleting every record store
		// afterwards makes each test a first start, so initialize() writes the defaults anew.
		TestHost.start();
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++)
			RecordStore.deleteRecordStore(stores[i]);
		AccountManager.initializeResources();
		assertTrue(AccountManager.initialize());
	}

	private static String[] stored(String key) {
		RecordSession rms = new RecordSession("ACCT-", -1, -1, false);
		rms.setOpen(true);
		// The finally closes the session even when read throws.
		try {
			return rms.read(key);
		} finally {
			rms.setOpen(false);
		}
	}

	private static void add(String name, String user) {
		AccountManager.addAccount(1, name, user, "pw-" + user, true, "", "", -1, user + "@example.org", "",
				user + "@example.org");
	}

	@Test
	public void firstStartWritesSettingsAndVersion() {
		String[] global = stored("GLOBALCONF");
		assertEquals(37, global.length);
		// Field 15 is the one whose change alters decryption in passwordCipherNeedsItsSeed, so a
		// first start must fill it.
		assertNotEquals("-1", global[15]);
		assertArrayEquals(new String[] { "3" }, stored("RMSVersion"));
	}

	@Test
	public void savedPasswordOutlivesRestart() {
		add("Work", "ann");
		assertTrue(AccountManager.initialize());
		assertEquals(1, AccountManager.getAccountCount());
		assertEquals("pw-ann", AccountManager.getAccountField(0, 6));
	}

	@Test
	public void removingFirstAccountRenumbersTheOthers() {
		add("A", "ann");
		add("B", "bob");
		add("C", "cid");
		// Removing index 0 of three must leave B and C at 0 and 1 after a reread, so the stored
		// records are renumbered and keep no gap.
		assertTrue(AccountManager.removeAccount(0));
		assertTrue(AccountManager.initialize());
		assertEquals(2, AccountManager.getAccountCount());
		assertEquals("B", AccountManager.getAccountField(0, 4));
		assertEquals("C", AccountManager.getAccountField(1, 4));
	}

	@Test
	public void olderRecordIsUpgraded() {
		String[] old = new String[25];
		java.util.Arrays.fill(old, "");
		old[0] = "1";
		old[5] = "ann";
		old[6] = "pw-ann";
		RecordSession rms = new RecordSession("ACCT-", -1, -1, false);
		rms.setOpen(true);
		rms.write("ACCT-0", old);
		String[] moved = new String[28];
		java.util.Arrays.fill(moved, "");
		moved[0] = "4";
		rms.write("ACCT-1", moved);
		// A stored version of 2 makes initialize() upgrade: ACCT-0 grows from 25 to 35 fields with
		// the password still readable, and ACCT-1's first field turns from 4 into 32.
		rms.write("RMSVersion", new String[] { "2" });
		rms.setOpen(false);
		assertTrue(AccountManager.initialize());
		assertEquals(35, stored("ACCT-0").length);
		assertEquals("pw-ann", AccountManager.getAccountField(0, 6));
		assertEquals("32", stored("ACCT-1")[0]);
	}

	@Test
	public void passwordCipherNeedsItsSeed() {
		String[] account = new String[35];
		account[5] = "ann";
		AccountManager.encryptPassword(account, "pässwort 1");
		assertNotEquals("pässwort 1", account[6]);
		assertEquals("pässwort 1", AccountManager.decryptPassword(account));
		// Changing global string 15 alone makes the same stored field decrypt to something else.
		AccountManager.setGlobalString((short) 15, "12345");
		assertNotEquals("pässwort 1", AccountManager.decryptPassword(account));
	}
}
