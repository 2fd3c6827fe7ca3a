/*
 * Checks the mail list reached from the main menu and from account tabs, using the midlet field
 * and helpers of ServerActionsTest. ann() adds and selects an account for ann under a new key in
 * each test, so every test has its own outbox and tab. Server-side effects of commands are checked
 * through list and total calls on ann's mailboxes.
 */
package emailapp.navigation;

import static emailapp.navigation.ServerActionsTest.*;
import static org.junit.Assert.*;

import emailapp.TestHost;
import emailapp.accounts.AccountManager;
import emailapp.accounts.Mail;
import emailapp.accounts.MailFolder;
import emailapp.res.Lang;
import emailapp.ui.Form;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.Test;

/** The mail list from the main menu: its prompts, header tabs and commands, on ann's mail. */
public class MailListTest {
	static final String ANN = "ann@example.com";

	@BeforeClass
	public static void startApp() throws Exception {
		midlet = TestHost.startWithServer();
	}

	/** Adds and selects an account of ann's under the key provider:name, as a login does. */
	static int ann(int provider, String name) {
		// pendingText holds the key while setPassword runs, and the same key becomes the account
		// key.
		midlet.pendingText = provider + ":" + name;
		midlet.setPassword("ann123", null);
		int i = AccountManager.addAccount(provider, ANN, "ann", "ann123", true, ANN, ANN, -1, midlet.pendingText, "", ANN);
		AccountManager.setSelectedAccount(i);
		AccountManager.notifyListeners(ANN);
		return i;
	}

	/** The labels of the shown form's commands, each followed by '|'. */
	static String labels() throws Exception {
		Form form = TestHost.shown();
		form.updateCommands();
		String s = "";
		// For example, Yes and Home give "Yes|Home|".
		for (Command c : form.getCommands())
			s += c.getLabel() + '|';
		return s;
	}

	/** Hands the game action to the shown form on the event thread. */
	static void press(int action) throws Exception {
		// The form is taken before ui(), so the key reaches the form shown when press is called.
		Form form = TestHost.shown();
		TestHost.ui(() -> form.keyPressed(action));
	}

	/** The server's read flag of ann's inbox mail key. */
	static String read(String key) throws Exception {
		// Splitting on newline, key and tab leaves the text after the key's column. Its ninth
		// tab-separated field is the flag.
		return list(ANN, "ann123", "inbox").split("\n" + key + "\t")[1].split("\t")[8];
	}

	@Test
	public void inboxOfTheMainMenuAsksToSyncFirst() throws Exception {
		ann(1, "menu");
		TestHost.ui(midlet.navigator::goHome);
		TestHost.choose(Form.SELECT_COMMAND.getLabel());
		assertEquals(Lang.textOf(Lang.YES) + '|' + Lang.textOf(Lang.HOME) + '|', labels());
		TestHost.choose(Lang.textOf(Lang.YES));
		TestHost.until(() -> isList());
		MailFolder folder = midlet.getFieldList().getMail().getFolder();
		// After the sync, the focus sits on the item whose key is count - 1.
		assertEquals(String.valueOf(folder.getCount() - 1), TestHost.shown().getFocused().getKey());
	}

	@Test
	public void selectAndMarkReadThenUnread() throws Exception {
		AccountManager.setGlobalInt((short) 3, 0);
		MailFolder folder = sync(ann(1, "mark"));
		String key = folder.keys[folder.focusIndex];
		TestHost.choose(Lang.textOf(Lang.SELECT));
		// With a mail selected, command 175 is offered right before Deselect.
		assertTrue(labels().contains(Lang.textOf(175) + '|' + Lang.textOf(Lang.DESELECT)));
		TestHost.choose(Lang.textOf(Lang.DESELECT));
		assertFalse(folder.hasSelection);
		TestHost.choose(Lang.textOf(178));
		// Command 178 sets the server's read flag to 1 and 166 sets it back to 0. until() polls
		// because the server call finishes later.
		TestHost.until(() -> read(key).equals("1"));
		TestHost.choose(Lang.textOf(166));
		TestHost.until(() -> read(key).equals("0"));
		AccountManager.setGlobalInt((short) 3, 1);
	}

	@Test
	public void movePromptCancelsOrAsksNoMore() throws Exception {
		sync(ann(1, "move"));
		int inbox = total(ANN, "ann123", "inbox");
		TestHost.choose(Lang.textOf(Lang.MOVE));
		TestHost.choose(Lang.textOf(Lang.CANCEL));
		assertTrue(isList() && TestHost.shown().getHeaderItem().enabled);
		TestHost.choose(Lang.textOf(Lang.MOVE));
		// FIRE changes the prompt's focused option. Yes then moves one mail, and the next Move
		// needs no prompt.
		press(Canvas.FIRE);
		TestHost.choose(Lang.textOf(Lang.YES));
		TestHost.until(() -> isList() && total(ANN, "ann123", "inbox") == inbox - 1);
		TestHost.choose(Lang.textOf(Lang.MOVE));
		TestHost.until(() -> isList() && total(ANN, "ann123", "inbox") == inbox - 2);
		// Global int 2 goes back to 0 for the tests that follow.
		AccountManager.setGlobalInt((short) 2, 0);
	}

	@Test
	public void tabToAccountWithPendingMailSendsItFirst() throws Exception {
		int pending = ann(1, "pending");
		sync(pending);
		sync(ann(1, "tab"));
		Mail.writeOutbox("1:pending", new String[] { "bob@example.com", "", "Tab", "Hi" });
		int sent = total(ANN, "ann123", "sent");
		// LEFT tabs back to the pending account. Its queued mail is sent before the list shows, so
		// ann's sent box grows by one and the outbox empties.
		press(Canvas.LEFT);
		TestHost.until(() -> isList() && total(ANN, "ann123", "sent") == sent + 1);
		assertEquals(pending, AccountManager.getSelectedAccount());
		assertEquals(0, Mail.readOutbox("1:pending").length);
	}

	@Test
	public void tabToGenericAccountListsItWithoutReply() throws Exception {
		String[] row = null;
		// Takes the last provider row whose field 8 is 0, and sets its field 6 to 1 until the tab
		// switch is done.
		for (String[] r : AccountManager.getProviderTable())
			if (r[8].equals("0"))
				row = r;
		row[6] = "1";
		int generic = ann(0, "generic");
		sync(ann(1, "other"));
		press(Canvas.LEFT);
		TestHost.choose(Lang.textOf(Lang.YES));
		TestHost.until(() -> isList());
		// Reset before the asserts, so the table is restored even when one fails.
		row[6] = "0";
		assertEquals(generic, AccountManager.getSelectedAccount());
		assertFalse(labels().contains('|' + Lang.textOf(177) + '|'));
		assertTrue(labels().contains('|' + Lang.textOf(Lang.REPLY_ALL) + '|'));
	}

	@Test
	public void viewPutsOutboxMailBackInTheForm() throws Exception {
		sync(ann(1, "view"));
		Mail.writeOutbox("1:view", new String[] { "bob@example.com", "", "Later", "Hi" });
		TestHost.choose(Lang.textOf(Lang.MENU));
		// fireAfter(3) reaches the outbox list, where command 181 puts the queued mail back in the
		// compose form.
		fireAfter(3);
		TestHost.until(() -> isList());
		TestHost.choose(Lang.textOf(181));
		assertTrue(labels().contains(Lang.textOf(Lang.SEND_NOW) + '|'));
	}
}
