/*
 * Drives the client's mailbox through the navigator against the mail server, then checks the
 * result both in the client's MailFolder and in what the server itself answers. One client is
 * started for the whole class, and the tests change the server's mailboxes, so each test reads its
 * starting totals first and compares against those instead of fixed numbers. Private fields of
 * Form and MailListScreen are read by reflection to tell when a sync or action has settled. The
 * helpers sync, focusNewest and fireAfter must run after start has selected an account.
 */
package emailapp.navigation;

import static org.junit.Assert.*;

import emailapp.TestHost;
import emailapp.accounts.AccountManager;
import emailapp.accounts.Mail;
import emailapp.accounts.MailFolder;
import emailapp.app.MailAccount;
import emailapp.mail.ComposeScreen;
import emailapp.mail.MailListScreen;
import emailapp.res.Lang;
import emailapp.ui.Form;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The mailbox and the navigator's server actions against the mail server stand-in. */
public class ServerActionsTest {
	/**
	 * Shared by every test and by ServerDownTest's use of the helpers below.
	 */
	static MailAccount midlet;

	@BeforeClass
	public static void start() throws Exception {
		midlet = TestHost.startWithServer();
		// Ann's account is the first one added, which is why the tests sync account 0.
		AccountManager.setSelectedAccount(add("ann@example.com", "ann123"));
	}

	/**
	 * The short name is the first three characters, "ann" for Ann. The key "1:" plus the address
	 * is the one the outbox is written under in the sent-later test.
	 */
	static int add(String address, String password) {
		return AccountManager.addAccount(1, address, address.substring(0, 3), password, true, address, address, -1,
				"1:" + address, "", address);
	}

	/** Selects the account, syncs it and waits for its list. */
	static MailFolder sync(int account) throws Exception {
		AccountManager.setSelectedAccount(account);
		// The Mail object is taken before the check starts, so the returned folder is the one the
		// check fills.
		Mail mail = midlet.getFieldList().getMail();
		midlet.navigator.checkMail(midlet, null, true);
		TestHost.until(() -> isList());
		return mail.getFolder();
	}

	/** The owner of the shown form. */
	static Object owner() {
		try {
			// Reflection failures become an AssertionError, so these helpers can be called inside
			// the until lambdas without checked exceptions.
			Field owner = Form.class.getDeclaredField("owner");
			owner.setAccessible(true);
			return owner.get(TestHost.shown());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Whether the mail list is shown, not one of its prompts. */
	static boolean isList() {
		try {
			Field mode = MailListScreen.class.getDeclaredField("mode");
			mode.setAccessible(true);
			// The instanceof test comes first, so getShort only ever reads a MailListScreen; mode
			// 0 is the list itself.
			return owner() instanceof MailListScreen && mode.getShort(owner()) == 0;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The total of the user's box as the server counts it. */
	static int total(String user, String pass, String box) throws Exception {
		// Field 2 of the first answer line is the total, read from page 0 at the server's default
		// page size.
		return Integer.parseInt(Mail.request(null, user, pass, null, "list", "box=" + box + "&page=0")[0].split("\t")[2]);
	}

	/** Moves the focus of the shown form n times down (up when negative), then presses FIRE. */
	static void fireAfter(int n) throws Exception {
		Form form = TestHost.shown();
		TestHost.ui(() -> {
			// For n = -1 this presses UP once, and for n = 0 only FIRE is pressed.
			for (int i = 0; i < Math.abs(n); i++)
				form.keyPressed(n > 0 ? Canvas.DOWN : Canvas.UP);
			form.updateCommands();
			form.keyPressed(Canvas.FIRE);
		});
	}

	@Test
	public void inboxComesPageByPage() throws Exception {
		MailFolder folder = sync(0);
		// A full first page is expected, so the inbox holds more than PAGE_SIZE mails.
		assertEquals(MailFolder.PAGE_SIZE, folder.getCount());
		assertArrayEquals(new boolean[] { false, true }, folder.getPageFlags());
		// Moving down PAGE_SIZE times from the newest mail passes the last entry, and FIRE there
		// has to load page 1.
		fireAfter(MailFolder.PAGE_SIZE);
		TestHost.until(() -> folder.page == 1 && isList());
		// Page 1 holds the rest of the total, so this only holds while the inbox fits in two
		// pages.
		assertEquals(total("ann@example.com", "ann123", "inbox") - MailFolder.PAGE_SIZE, folder.getCount());
		// One step up from the first entry of page 1 reaches what loads page 0 again.
		fireAfter(-1);
		TestHost.until(() -> folder.page == 0 && isList());
		assertEquals(MailFolder.PAGE_SIZE, folder.getCount());
	}

	/** The server's answer lines of the user's box (page 0 of 20 mails). */
	static String list(String user, String pass, String box) throws Exception {
		// A page size of 20 gets more lines than the server's default of 5.
		return String.join("\n", Mail.request(null, user, pass, null, "list", "box=" + box + "&page=0&size=20"));
	}

	/** Syncs the first account with the newest mail focused. */
	static MailFolder focusNewest() throws Exception {
		MailFolder folder = sync(0);
		// Refreshes the commands for the focused mail so that choose can find them.
		TestHost.shown().updateCommands();
		return folder;
	}

	@Test
	public void discardRemovesTheMailOnTheServer() throws Exception {
		MailFolder folder = focusNewest();
		// The key is taken before the action so the wait can see it disappear from the folder.
		String key = folder.keys[folder.focusIndex];
		int before = total("ann@example.com", "ann123", "inbox");
		TestHost.choose(Lang.textOf(183));
		TestHost.until(() -> isList() && folder.indexOfKey(key) < 0);
		assertEquals(before - 1, total("ann@example.com", "ann123", "inbox"));
	}

	@Test
	public void moveAndCopyChangeTheServersMailboxes() throws Exception {
		MailFolder folder = focusNewest();
		String key = folder.keys[folder.focusIndex];
		int inbox = total("ann@example.com", "ann123", "inbox"), saved = total("ann@example.com", "ann123", "saved");
		// The mail is first selected; the action under text 175 then leaves the inbox unchanged
		// and adds one mail to saved, as the asserts check.
		TestHost.choose(Lang.textOf(Lang.SELECT));
		TestHost.shown().updateCommands();
		TestHost.choose(Lang.textOf(175));
		TestHost.choose(Lang.textOf(Lang.YES));
		TestHost.until(() -> isList());
		assertEquals(inbox, total("ann@example.com", "ann123", "inbox"));
		assertEquals(saved + 1, total("ann@example.com", "ann123", "saved"));
		TestHost.shown().updateCommands();
		// After the move the totals are cumulative: with inbox 10 and saved 3 at the start, the
		// asserts expect 9 and 5.
		TestHost.choose(Lang.textOf(Lang.MOVE));
		TestHost.choose(Lang.textOf(Lang.YES));
		TestHost.until(() -> isList() && folder.indexOfKey(key) < 0);
		assertEquals(inbox - 1, total("ann@example.com", "ann123", "inbox"));
		assertEquals(saved + 2, total("ann@example.com", "ann123", "saved"));
	}

	@Test
	public void markingReadIsKeptByTheServer() throws Exception {
		// Global setting 3 is set to 0 for this test and set back to 1 when it ends.
		AccountManager.setGlobalInt((short) 3, 0);
		MailFolder folder = focusNewest();
		String key = folder.keys[folder.focusIndex];
		TestHost.choose(Lang.textOf(178));
		// Splitting on a newline, the key and a tab leaves the fields after the id, where index 8
		// is the read flag. The key's line is never the first, so part [1] exists.
		TestHost.until(() -> list("ann@example.com", "ann123", "inbox").split("\n" + key + "\t")[1].split("\t")[8].equals("1"));
		AccountManager.setGlobalInt((short) 3, 1);
	}

	@Test
	public void mailSentLaterReachesTheOtherUserAtItsNextCheck() throws Exception {
		// The four strings are recipient, copy, subject and text.
		Mail.writeOutbox("1:ann@example.com", new String[] { "bob@example.com", "", "Lunch plans", "At noon?" });
		sync(0);
		// Ann's sync has to empty her outbox by sending it.
		assertEquals(0, Mail.readOutbox("1:ann@example.com").length);
		AccountManager.setSelectedAccount(add("bob@example.com", "bob123"));
		midlet.navigator.checkMail(midlet, null, true);
		// Bob's check first shows a code prompt; the code goes into the input below the first
		// item.
		TestHost.until(() -> owner() instanceof ComposeScreen);
		Form code = TestHost.shown();
		TestHost.ui(() -> {
			code.keyPressed(Canvas.DOWN);
			code.getFocused().setValueText("123456");
		});
		TestHost.choose(Lang.textOf(200));
		TestHost.until(() -> isList());
		MailFolder folder = midlet.getFieldList().getMail().getFolder();
		// The sent mail is expected as the last entry of Bob's folder.
		assertEquals("Lunch plans", folder.subjects[folder.getCount() - 1]);
	}

	@Test
	public void wrongPasswordEndsInAMessage() throws Exception {
		AccountManager.setSelectedAccount(AccountManager.addAccount(0, "ann@example.com", "ann", "ann123", true,
				"ann@example.com", "ann@example.com", -1, "0:ann@example.com", "", "ann@example.com"));
		midlet.navigator.checkMail(midlet, null, true);
		// The navigator's own form with a command shown is the message; the folder must stay
		// unloaded.
		TestHost.until(() -> owner() == midlet.navigator && TestHost.shown().getCommands().length > 0);
		assertFalse(midlet.getFieldList().getMail().getFolder().isLoaded());
	}
}
