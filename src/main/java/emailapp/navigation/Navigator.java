package emailapp.navigation;

import emailapp.accounts.AccountManager;
import emailapp.accounts.FieldList;
import emailapp.accounts.Mail;
import emailapp.accounts.MailFolder;
import emailapp.app.MailAccount;
import emailapp.events.AccountListener;
import emailapp.mail.ComposeScreen;
import emailapp.mail.MailListScreen;
import emailapp.res.Lang;
import emailapp.screens.ScreenManager;
import emailapp.ui.Form;
import emailapp.ui.FormElement;
import emailapp.ui.FormItem;
import emailapp.ui.ListListener;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

/**
 * The flows between the screens, and the mail server actions run in the background with their
 * progress, each ending by showing the updated list or the server's message. Owner of the forms it
 * builds: the main menu, the mailbox and language choices, messages and the about screen.
 */
public class Navigator implements ListListener {
	public AccountListener listener;
	private final MailAccount midlet;
	private MailListScreen list;
	/** The forms this navigator owns, told apart in handleCommand. */
	private Form menu, mailboxes, languages, message;
	/** The options of the radio form shown last. */
	private String[] choices;

	public Navigator(MailAccount midlet) {
		this.midlet = midlet;
		listener = midlet;
	}

	/** Shows a Form, goes to a screen descriptor, or for anything else shows the mail list again. */
	public void showScreen(Object o) {
		if (o instanceof Form)
			ScreenManager.instance.show((Form) o);
		else if (o instanceof Object[])
			ScreenManager.instance.navigate((Object[]) o);
		else
			showList();
	}

	public void showForm(Form f) {
		showScreen(f);
	}

	public void goHome() {
		ScreenManager.instance.navigate(ScreenManager.getMainMenu());
	}

	/** The main menu: the selected account's inbox, compose, adding an account, language, about, exit. */
	public Form createMainMenu() {
		return menu = choose(Lang.textOf(Lang.APP_NAME), new String[] { Lang.textOf(Lang.INBOX),
				Lang.textOf(Lang.COMPOSE), Lang.textOf(Lang.ADD_ACCOUNT), Lang.textOf(Lang.LANGUAGE),
				Lang.textOf(Lang.ABOUT), Lang.textOf(Lang.EXIT) }, null);
	}

	/** The choice of the selected account's mailboxes. */
	public Form createMailboxMenu() {
		String[] names = new String[Mail.BOXES.length];
		for (int i = 0; i < names.length; i++)
			names[i] = Lang.textOf(Lang.INBOX + i);
		Mail mail = midlet.getFieldList().getMail();
		return mailboxes = choose(Lang.textOf(Lang.MENU_LABEL), names, names[indexOf(Mail.BOXES, mail.box)]);
	}

	/**
	 * Shows the selected account's current mailbox: the list when it is loaded, else the prompt to
	 * sync it. Without accounts, adding one.
	 */
	public void showList() {
		FieldList fl = midlet.getFieldList();
		Mail mail = fl.getMail();
		if (mail == null) {
			addAccount();
		} else if (mail.getFolder().isLoaded()) {
			showMailbox(mail);
		} else {
			listScreen().showMail(mail);
			list.showError(fl);
		}
	}

	private MailListScreen listScreen() {
		if (list == null)
			list = new MailListScreen(midlet, this);
		return list;
	}

	private void showMailbox(Mail mail) {
		MailFolder folder = mail.getFolder();
		synchronized (MailAccount.lock) {
			listScreen().openMail(mail, folder.getCount(), folder.focusIndex);
		}
		list.refreshDisplay();
	}

	public void setListScreen(MailListScreen s) {
		list = s;
	}

	/** Syncs the selected account: sends its outbox and reloads its current mailbox, with progress. */
	public void sendMail(Object midlet, String msg) {
		this.midlet.sendPending = true;
		this.midlet.syncPending = true;
		showProgress(msg, -1, false, false, false, true, false, true);
	}

	public void checkMail(Object midlet, Object x, boolean b) {
		FieldList fl = this.midlet.getFieldList();
		sendMail(midlet, Lang.textOf(228, new String[] { fl.getNames()[fl.getSelected()] }));
	}

	/**
	 * Shows msg and runs what MailAccount asks for: sending the outbox (sendPending), then loading
	 * the current mailbox (syncPending), then shows it.
	 */
	public void showProgress(String msg, int a, boolean b, boolean c, boolean d, boolean e, boolean f, boolean g) {
		ScreenManager.instance.navigate(ScreenManager.createStatusScreen(msg));
		final Mail mail = midlet.getFieldList().getMail();
		final boolean send = midlet.sendPending, sync = midlet.syncPending;
		midlet.sendPending = midlet.syncPending = false;
		new Thread() {
			public void run() {
				String error = null;
				try {
					if (send)
						sendOutbox(mail.account);
					if (sync)
						mail.getFolder().load();
				} catch (IOException ex) {
					error = ex.getMessage();
				}
				done(mail, error);
			}
		}.start();
	}

	/** Sends every mail of the account's outbox and empties it. */
	private void sendOutbox(String account) throws IOException {
		String[] rec = Mail.readOutbox(account);
		Mail sender = new Mail(account, Mail.BOXES[0]);
		for (int i = 0; i + 3 < rec.length; i += 4)
			sender.call("send", "to=" + Mail.encode(rec[i]) + "&cc=" + Mail.encode(rec[i + 1]) + "&subject="
					+ Mail.encode(rec[i + 2]) + "&text=" + Mail.encode(rec[i + 3]));
		Mail.writeOutbox(account, new String[0]);
	}

	/**
	 * Moves (or copies) the selected mails, or the focused one, of the current server mailbox to the
	 * saved mailbox, or from there to the inbox.
	 */
	public void transferMail(boolean move, boolean b) {
		Mail mail = midlet.getFieldList().getMail();
		String to = mail.box.equals(Mail.BOXES[1]) ? Mail.BOXES[0] : Mail.BOXES[1];
		update(mail, move ? "move" : "copy", "box=" + mail.box + "&to=" + to + "&ids=" + mail.getFolder().getSelectedKeys());
	}

	/** Runs op on the server in the background, reloads the mailbox and shows it. */
	public void update(final Mail mail, final String op, final String params) {
		new Thread() {
			public void run() {
				String error = null;
				try {
					if (op != null)
						mail.call(op, params);
					mail.getFolder().load();
				} catch (IOException e) {
					error = e.getMessage();
				}
				done(mail, error);
			}
		}.start();
	}

	/** Runs op on the server in the background without changing the screen. */
	public void send(final Mail mail, final String op, final String params) {
		new Thread() {
			public void run() {
				try {
					mail.call(op, params);
				} catch (IOException e) {
					done(mail, e.getMessage());
				}
			}
		}.start();
	}

	/** After the current event: shows the mailbox, or the error, or asks for the security code. */
	private void done(final Mail mail, final String error) {
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				if (error == null) {
					showMailbox(mail);
				} else if (error.equals(Mail.CODE)) {
					ComposeScreen code = new ComposeScreen(Navigator.this);
					showScreen(code.showCodeEntry(code, AccountManager.findAccountIndex(mail.account), null, null,
							null, ScreenManager.getMainMenu()));
				} else {
					showMessage(error);
				}
			}
		});
	}

	/** A status text without commands, shown while work goes on. */
	public void showStatus(String msg) {
		showScreen(ComposeScreen.createValueForm(1114672, msg, this, null, true, true));
	}

	/**
	 * Back from a dialog: without a message to the form that opened it (or the list), with one on
	 * with the login that the dialog completed.
	 */
	public void back(String msg) {
		if (msg == null)
			showList();
		else
			showStatus(msg);
	}

	/** The message view of the focused mail (0), the next (1) and previous (-1) mail, and 4098 to 4101. */
	public void showLinkedScreen(short id) {
	}

	/** A message with a back command that leads to the main menu. */
	public void showMessage(String text) {
		message = ComposeScreen.createSingleCommandForm(text, Form.DEFAULT_BACK, this, 1114674, true, true, true);
		showScreen(message);
	}

	public void openUrl(String name, int i) {
		try {
			midlet.platformRequest(name);
		} catch (Exception e) {
			showMessage(e.toString());
		}
	}

	// ---- compose, reply and forward

	public void showReply(Object midlet) {}
	public void showCompose(Object midlet) {}
	public void showReplyAll(Object midlet) {}
	public void prepareConfirm() {}
	public void prepareCompose() {}
	public void returnWithValues(String[] v, boolean b) {}
	public void returnWithFlags(boolean a, boolean b) {}
	public void returnWithValue(boolean b, String s) {}

	// ---- accounts

	public void addAccount() {}

	// ---- the forms of this navigator

	public Command[] getCommands(FormElement element, Form form) {
		return null;
	}

	public void handleCommand(Command command, FormElement item, Form form) {
		int chosen = item instanceof FormItem ? indexOf(choices, ((FormItem) item).getText()) : -1;
		if (command == Form.DEFAULT_BACK || command == Form.DEFAULT_EXIT) {
			if (form == mailboxes)
				showList();
			else
				goHome();
		} else if (form == menu) {
			switch (chosen) {
			case 0: showList(); break;
			case 1: showCompose(midlet); break;
			case 2: addAccount(); break;
			case 3:
				languages = choose(Lang.textOf(Lang.LANGUAGE), new String[] { "English", "Français" },
						null);
				showScreen(languages);
				break;
			case 4:
				Form about = ComposeScreen.createStatusForm(this, false);
				about.setBackCommand(Form.DEFAULT_BACK);
				showScreen(about);
				break;
			case 5:
				if (AccountManager.getGlobalInt((short) 9) == 1)
					listener.onSettingsSaved(true, false);
				else
					new ComposeScreen(this).showSettings(midlet, true, false);
				break;
			}
		} else if (form == languages && chosen >= 0) {
			Lang.setLanguage(chosen);
			AccountManager.setSelectedProvider(AccountManager.getSelectedProvider(), true);
			goHome();
		} else if (form == mailboxes && chosen >= 0) {
			update(midlet.getFieldList().setMailbox(Mail.BOXES[chosen]), null, null);
		} else if (form == message) {
			goHome();
		}
	}

	/** A radio form of this navigator; its options are kept in choices. */
	private Form choose(String title, String[] options, String selected) {
		choices = options;
		return ComposeScreen.createRadioForm(title, options, selected, this);
	}

	private static int indexOf(String[] a, String s) {
		for (int i = 0; i < a.length; i++)
			if (a[i].equals(s))
				return i;
		return -1;
	}

	public void onItemChanged(FormElement element) {}

	public boolean isSelectable() {
		return false;
	}
}
