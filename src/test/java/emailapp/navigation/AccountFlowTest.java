/*
 * Walks the main menu's account, language, about and exit jobs by key presses and commands against
 * the test mail server, and checks what AccountManager stores and announces. The test object is
 * itself the AccountListener, so heard collects account events and settings saves for the
 * assertions. key() and command() drive the shown form, and command() also serves as a wait that
 * polls until a labelled command appears. addAccount() chains both from the main menu through the
 * account form to the provider list.
 */
package emailapp.navigation;

import static emailapp.TestHost.*;
import static org.junit.Assert.*;

import emailapp.accounts.AccountManager;
import emailapp.app.MailAccount;
import emailapp.events.AccountListener;
import emailapp.res.Lang;
import emailapp.screens.ScreenManager;
import emailapp.ui.Form;
import emailapp.ui.FormItem;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main menu's account, language and about jobs and their dialogs, against the mail server stand-in. */
public class AccountFlowTest implements AccountListener {
	private static MailAccount app;
	/**
	 * JUnit creates an instance for each test method, so each test starts with an empty list.
	 */
	private final Vector heard = new Vector();

	@BeforeClass
	public static void start() throws Exception {
		app = startWithServer();
	}

	public void onAccountEvent(String s) {
		heard.addElement(s);
	}

	public void onLoginRetry(String msg, int provider) {}

	public void onAccountSaved(int index, String key, String msg, Object extra) {}

	public void onSettingsSaved(boolean offline, boolean expire) {
		heard.addElement(offline + " " + expire);
	}

	/** Presses DOWN n times, then FIRE, or types text into the input reached. */
	private static void key(int n, String text) throws Exception {
		Form f = shown();
		// The form is taken before the ui call, and all presses run in one event-thread task, so
		// every press goes to f even when one of them brings up another form.
		ui(() -> {
			for (int i = 0; i < n; i++)
				f.keyPressed(Canvas.DOWN);
			if (text == null)
				f.keyPressed(Canvas.FIRE);
			else
				f.getFocused().setValueText(text);
		});
	}

	/** Waits for the shown form to offer the command labelled s, and chooses it if asked to. */
	private static Form command(String s, boolean choose) throws Exception {
		// Sleeps 100 ms after each miss, so the wait lasts about 10 s before it fails with the
		// label as message.
		for (int i = 0; i < 100; i++, Thread.sleep(100)) {
			Form f = shown();
			f.updateCommands();
			for (Command c : f.getCommands())
				if (c.getLabel().equals(s)) {
					if (choose)
						ui(() -> ScreenManager.instance.commandAction(c, ScreenManager.instance));
					return f;
				}
		}
		throw new AssertionError(s);
	}

	/** From the main menu: the account form filled and saved, and the provider n places down picked. */
	private static void addAccount(String address, String password, int provider) throws Exception {
		ui(app.navigator::goHome);
		// DOWN twice and FIRE opens the third main-menu entry. The next two steps fill the address
		// and password inputs.
		key(2, null);
		key(1, address);
		key(1, password);
		key(1, null);
		command(Lang.textOf(211), true);
		key(provider, null);
	}

	@Test
	public void addedAccountIsSelectedAndAnnouncedAndASecondIsRefused() throws Exception {
		AccountManager.addListener(this);
		addAccount("ann@example.com", "ann123", 0);
		command(Lang.textOf(52), false);
		assertTrue(heard.contains("ann@example.com"));
		// The key joins the provider id and the address, and field 6 holds no password for this
		// account.
		assertEquals("7:ann@example.com", app.getKey());
		assertEquals("", AccountManager.getAccountField(AccountManager.getSelectedAccount(), 6));
		assertEquals("ann@example.com", app.getFieldList().getNames()[app.getFieldList().getSelected()]);
		int count = AccountManager.getAccountCount();
		addAccount("ann@example.com", "ann123", 0);
		// A second account with the same address gets only the duplicate message and leaves the
		// count unchanged.
		assertEquals(Lang.textOf(Lang.DUPLICATE), text(shown()));
		assertEquals(count, AccountManager.getAccountCount());
	}

	@Test
	public void securityCodeOfSixDigitsCompletesTheLogin() throws Exception {
		addAccount("bob@example.com", "bob123", 2);
		Form code = command(Lang.textOf(200), false);
		key(1, "12345");
		// A five-digit code is refused, and the same code form stays shown.
		command(Lang.textOf(200), true);
		assertSame(code, shown());
		// Goes back through commands 198 and 211 and down to the provider again to reach a fresh
		// code form for the six-digit try.
		command(Lang.textOf(198), true);
		command(Lang.textOf(211), true);
		key(2, null);
		command(Lang.textOf(200), false);
		key(1, "123456");
		command(Lang.textOf(200), true);
		command(Lang.textOf(52), false);
		assertEquals("1:bob@example.com", app.getKey());
		assertEquals("bob123", AccountManager.getAccountField(AccountManager.getSelectedAccount(), 6));
	}

	@Test
	public void passwordNotSavedIsAskedForAtTheSyncUntilTheServerTakesIt() throws Exception {
		String bob = "bob@example.com";
		// Added with its save flag false and selected, so the sync below asks for the password.
		AccountManager.setSelectedAccount(AccountManager.addAccount(7, bob, "bob", "bob123", false, bob, bob, -1, "7:" + bob, "", bob));
		ui(() -> app.navigator.checkMail(app, null, true));
		Form asked = command(Lang.textOf(211), false);
		key(1, "bob12");
		command(Lang.textOf(211), true);
		// A wrong password brings the prompt back as a new form.
		assertNotSame(asked, command(Lang.textOf(211), false));
		key(1, "bob123");
		command(Lang.textOf(211), true);
		command(Lang.textOf(200), false);
		key(1, "123456");
		command(Lang.textOf(200), true);
		command(Lang.textOf(52), false);
		assertTrue(app.getFieldList().getMail().getFolder().isLoaded());
	}

	@Test
	public void signatureIsSavedAndTheExitPromptAnswers() throws Exception {
		addAccount("ann@example.com", "ann123", 1);
		command(Lang.textOf(52), true);
		assertEquals("0:ann@example.com", app.getKey());
		key(1, null);
		key(2, "Cheers, Ann");
		command(Lang.textOf(211), true);
		assertEquals(0, AccountManager.getSignatureMode(app.getKey()));
		assertEquals("Cheers, Ann", AccountManager.getSignature(app.getKey()));
		// The listener is swapped to record onSettingsSaved. It is put back before asserting, so a
		// failing check does not leave it swapped.
		app.navigator.listener = this;
		ui(app.navigator::goHome);
		key(5, null);
		command(Lang.textOf(217), true);
		app.navigator.listener = app;
		assertEquals("true false", heard.lastElement());
	}

	@Test
	public void chosenLanguageChangesTheScreensAndIsKept() throws Exception {
		// Built before the switch, so the later check shows that existing choices follow the new
		// language.
		app.getChoices();
		ui(app.navigator::goHome);
		key(3, null);
		key(1, null);
		try {
			assertEquals(1, AccountManager.getGlobalInt((short) 16));
			assertTrue(text(shown()).startsWith("Courriel Réception"));
			assertEquals("Ce courriel", app.getChoices().getLabels()[0]);
		} finally {
			// Resets to language 0 even on failure, since later tests compare with
			// default-language texts.
			Lang.setLanguage(0);
		}
	}

	@Test
	public void aboutShowsTheVersionOfTheJad() throws Exception {
		ui(app.navigator::goHome);
		// DOWN four times and FIRE opens the fifth main-menu entry, whose header shows the
		// version.
		key(4, null);
		assertEquals("Version 1.0.0", ((FormItem) shown().getHeaderItem()).getText());
	}

	/** The texts of the shown form's elements, one space apart. */
	private static String text(Form f) throws Exception {
		java.lang.reflect.Field items = Form.class.getDeclaredField("items");
		items.setAccessible(true);
		String s = "";
		for (Object e : (Vector) items.get(f))
			if (((FormItem) e).getText() != null && ((FormItem) e).getText().trim().length() > 0)
				s += (s.length() > 0 ? " " : "") + ((FormItem) e).getText().trim();
		return s;
	}
}
