package emailapp.navigation;

import emailapp.accounts.AccountManager;
import emailapp.accounts.FieldList;
import emailapp.accounts.Mail;
import emailapp.accounts.MailFolder;
import emailapp.app.MailAccount;
import emailapp.data.LabeledList;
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
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextField;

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
	/** Builds the message views; kept, so that its layout choice lasts. */
	private ComposeScreen viewer;
	private Form view;
	/** The compose form while it is open, and the outbox mail it edits again (or -1). */
	private Form composeForm;
	private FormItem toItem, ccItem, subjectItem, textItem;
	private Command sendNowCommand, sendLaterCommand, pickCommand;
	private int editing = -1;
	/** The account form while an account is being added. */
	private Form accountForm;
	private FormItem addressItem, passwordItem, saveItem;
	private Command saveCommand;
	/** The password form of a stored account, and the last server action, run again once it is given. */
	private Form passwordForm;
	private Runnable again;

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
		prepareCompose();
		return menu = choose(Lang.textOf(Lang.APP_NAME), new String[] { Lang.textOf(Lang.INBOX),
				Lang.textOf(Lang.COMPOSE), Lang.textOf(Lang.ADD_ACCOUNT), Lang.textOf(Lang.LANGUAGE),
				Lang.textOf(Lang.ABOUT), Lang.textOf(Lang.EXIT) }, null);
	}

	/** The choice of the selected account's mailboxes. */
	public Form createMailboxMenu() {
		String[] names = { Lang.textOf(Lang.INBOX), Lang.textOf(Lang.SAVED), Lang.textOf(Lang.SENT), Lang.textOf(Lang.OUTBOX) };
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
			listScreen().openMail(mail, 0, 0);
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
	public void showProgress(final String msg, int a, boolean b, boolean c, boolean d, boolean e, boolean f, boolean g) {
		again = new Runnable() {
			public void run() {
				sendMail(midlet, msg);
			}
		};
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
				} catch (IOException ex) {
					error = ex.getMessage();
				}
				try {
					// The outbox (the local mailbox) is loaded after a failed send too: it lost the mails sent.
					if (sync && (error == null || !mail.remote))
						mail.getFolder().load();
				} catch (IOException ex) {
					error = ex.getMessage();
				}
				done(mail, error);
			}
		}.start();
	}

	/** Sends the mails of the account's outbox in turn, each taken out of it once the server has it. */
	private void sendOutbox(String account) throws IOException {
		String[] rec = Mail.readOutbox(account);
		Mail sender = new Mail(account, Mail.BOXES[0]);
		for (int i = 0; i + 3 < rec.length; i += 4) {
			sender.call("send", "to=" + Mail.encode(rec[i]) + "&cc=" + Mail.encode(rec[i + 1]) + "&subject="
					+ Mail.encode(rec[i + 2]) + "&text=" + Mail.encode(rec[i + 3]));
			String[] rest = new String[rec.length - i - 4];
			System.arraycopy(rec, i + 4, rest, 0, rest.length);
			Mail.writeOutbox(account, rest);
		}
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
		again = new Runnable() {
			public void run() {
				update(mail, op, params);
			}
		};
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

	/**
	 * After the current event: shows the mailbox, or the error, or asks for the security code or for
	 * the password of a stored account, whose Save files it for this run and goes on with the action.
	 */
	private void done(final Mail mail, final String error) {
		Display.getDisplay(midlet).callSerially(new Runnable() {
			public void run() {
				if (error == null) {
					showMailbox(mail);
				} else if (error.equals(Mail.CODE)) {
					ComposeScreen code = new ComposeScreen(Navigator.this);
					showScreen(code.showCodeEntry(code, AccountManager.findAccountIndex(mail.account), null, null,
							null, ScreenManager.createStatusScreen(null)));
				} else if (error.equals(Mail.PASSWORD)) {
					prepareCompose();
					midlet.pendingText = mail.account;
					Form form = passwordForm = new Form(Navigator.this);
					String address = AccountManager.getAccountField(AccountManager.findAccountIndex(mail.account), 20);
					form.append(FormItem.createCaption(form, address, 2));
					form.append(passwordItem = FormItem.createTextField(form, Lang.textOf(Lang.PASSWORD), "", TextField.PASSWORD, 32, 1));
					saveCommand = form.addCommand(form.createCommand(Lang.textOf(211)));
					form.setBackCommand(Form.DEFAULT_BACK);
					showScreen(form);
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
		if (accountForm != null && msg != null)
			login(msg);
		else if (accountForm != null)
			showScreen(accountForm);
		else if (msg != null)
			showStatus(msg);
		else
			showList();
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

	// ---- the message view

	/**
	 * The message view of the focused mail (0), the next (1) and previous (-1) mail in the list's
	 * order, and its linked screens: View (4098) the mail's addresses to write to, Edit (4099) the
	 * mail as a new one, Open (4100) the first link of its text, and a local mail (4101) back into
	 * the compose form.
	 */
	public void showLinkedScreen(short id) {
		Mail mail = midlet.getFieldList().getMail();
		MailFolder folder = mail.getFolder();
		int i = folder.focusIndex;
		switch (id) {
		case 1:
		case -1:
			int j = mail.newestFirst ? i - id : i + id;
			if (j < 0 || j >= folder.getCount()) {
				viewer.setHint(Lang.textOf(Lang.NO_MORE_MAIL), view);
				return;
			}
			folder.setFocusIndex(i = j);
			// falls through to show that mail
		case 0:
			if (viewer == null)
				viewer = new ComposeScreen(this);
			Vector parts = new Vector();
			if (folder.hasAttachments[i])
				parts.addElement(Lang.textOf(Lang.ATTACHMENT));
			view = viewer.buildMessageView(folder.keys[i], folder.subjects[i], folder.bodies[i],
					ScreenManager.createScreen((short) 0, ScreenManager.createReturnScreen(null)), false, folder);
			showScreen(viewer.buildPreview(false, 0, parts, false, 1024, mail.type, 0, view));
			break;
		case 4098:
			prepareCompose();
			new ComposeScreen(this).showForm(midlet);
			break;
		case 4099:
		case 4101:
			// Edit takes the mail as a new one; a local mail is edited again in its place.
			prepareCompose();
			if (id == 4101)
				editing = i;
			compose(join(folder.toAddresses[i]), join(folder.ccAddresses[i]), folder.subjects[i], folder.bodies[i], false);
			break;
		case 4100:
			int start = folder.bodies[i].indexOf("http");
			if (start < 0) {
				viewer.setHint(Lang.textOf(Lang.NO_LINK), view);
			} else {
				int end = start;
				while (end < folder.bodies[i].length() && folder.bodies[i].charAt(end) > ' ')
					end++;
				openUrl(folder.bodies[i].substring(start, end), 0);
			}
			break;
		}
	}

	// ---- compose, reply and forward

	/** Starts what the compose form, the address choice or the forward prompt finish. */
	public void prepareCompose() {
		accountForm = null;
		composeForm = null;
		editing = -1;
	}

	public void prepareConfirm() {
		prepareCompose();
	}

	public void showCompose(Object midlet) {
		prepareCompose();
		compose("", "", "", "", true);
	}

	/** Answers the focused mail's sender. */
	public void showReply(Object midlet) {
		reply(false);
	}

	/** Answers the sender and the other recipients of the focused mail, without the own address. */
	public void showReplyAll(Object midlet) {
		reply(true);
	}

	private void reply(boolean all) {
		prepareCompose();
		MailFolder folder = this.midlet.getFieldList().getMail().getFolder();
		int i = folder.focusIndex;
		if (i < 0) {
			showCompose(midlet);
			return;
		}
		Vector to = new Vector(), cc = new Vector();
		to.addElement(folder.getAddress(folder.keys[i]));
		if (all) {
			String own = AccountManager.getAccountField(AccountManager.getSelectedAccount(), 20);
			for (int j = 0; j < folder.toAddresses[i].size() + folder.ccAddresses[i].size(); j++) {
				String address = (String) (j < folder.toAddresses[i].size() ? folder.toAddresses[i].elementAt(j)
						: folder.ccAddresses[i].elementAt(j - folder.toAddresses[i].size()));
				if (!address.equals(own) && !to.contains(address) && !cc.contains(address))
					(j < folder.toAddresses[i].size() ? to : cc).addElement(address);
			}
		}
		compose(join(to), join(cc), prefix(Lang.REPLY_PREFIX, folder.subjects[i]), "", true);
	}

	/** The forward prompt's answer: the focused mail forwarded, with its text when withText. */
	public void returnWithValue(boolean withText, String s) {
		MailFolder folder = midlet.getFieldList().getMail().getFolder();
		int i = folder.focusIndex;
		if (i < 0)
			showCompose(midlet);
		else
			compose("", "", prefix(Lang.FORWARD_PREFIX, folder.subjects[i]), withText ? folder.bodies[i] : "", true);
	}

	/** The message view's New, once its prompt is answered: a new mail. */
	public void returnWithFlags(boolean a, boolean b) {
		showCompose(midlet);
	}

	/**
	 * The address choice's answer: added to the compose form's To field, or, chosen from a mail's
	 * addresses, a new mail to it. Null goes back.
	 */
	public void returnWithValues(String[] values, boolean b) {
		if (composeForm != null) {
			if (values != null)
				toItem.setValueText(toItem.getText().length() == 0 ? values[0] : toItem.getText() + ',' + values[0]);
			showScreen(composeForm);
		} else if (values != null) {
			compose(values[0], "", "", "", true);
		} else {
			showLinkedScreen((short) 0);
		}
	}

	private static String prefix(int id, String subject) {
		return subject.startsWith(Lang.textOf(id)) ? subject : Lang.textOf(id) + subject;
	}

	private static String join(Vector v) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < v.size(); i++)
			sb.append(i > 0 ? "," : "").append(v.elementAt(i));
		return sb.toString();
	}

	/** The compose form; a new text gets the account's signature while it is on (field 25 is 1). */
	private void compose(String to, String cc, String subject, String text, boolean signed) {
		String key = midlet.getKey();
		if (key.length() == 0) {
			addAccount();
			return;
		}
		if (signed && AccountManager.getSignatureMode(key) == 1 && AccountManager.getSignature(key).length() > 0)
			text += "\n\n" + AccountManager.getSignature(key);
		Form form = composeForm = new Form(this);
		form.append(FormItem.createCaption(form, Lang.textOf(Lang.COMPOSE), 2));
		form.append(toItem = FormItem.createTextField(form, Lang.textOf(Lang.TO), to, TextField.EMAILADDR, 512, 1));
		form.append(ccItem = FormItem.createTextField(form, Lang.textOf(Lang.CC), cc, TextField.EMAILADDR, 512, 1));
		form.append(subjectItem = FormItem.createTextField(form, Lang.textOf(158), subject, TextField.ANY, 256, 1));
		form.append(textItem = FormItem.createTextField(form, Lang.textOf(153), text, TextField.ANY, 4096, 5));
		sendNowCommand = form.addCommand(form.createCommand(Lang.textOf(Lang.SEND_NOW)));
		sendLaterCommand = form.addCommand(form.createCommand(Lang.textOf(Lang.SEND_LATER)));
		pickCommand = form.addCommand(form.createCommand(Lang.textOf(Lang.PICK_ADDRESS)));
		form.setBackCommand(Form.DEFAULT_BACK);
		showScreen(form);
	}

	/**
	 * Puts the compose form's mail into the outbox and sends it now with a sync, which keeps it there
	 * should the server refuse it, or leaves it there until the next sync.
	 */
	private void send(boolean now) {
		Mail mail = midlet.getFieldList().getMail();
		Vector outbox = AccountManager.toVector(Mail.readOutbox(mail.account));
		if (editing >= 0)
			for (int i = 0; i < 4; i++)
				outbox.removeElementAt(editing * 4);
		String[] fields = { toItem.getText(), ccItem.getText(), subjectItem.getText(), textItem.getText() };
		for (int i = 0; i < 4; i++)
			outbox.addElement(fields[i]);
		Mail.writeOutbox(mail.account, AccountManager.toArray(outbox));
		composeForm = null;
		if (now)
			checkMail(midlet, null, true);
		else
			update(mail, null, null);
	}

	// ---- accounts

	/** The form for adding an account: address, password and whether to save the password. */
	public void addAccount() {
		prepareCompose();
		Form form = accountForm = new Form(this);
		form.append(FormItem.createCaption(form, Lang.textOf(Lang.ADD_ACCOUNT), 2));
		form.append(addressItem = FormItem.createTextField(form, Lang.textOf(Lang.ADDRESS), "", TextField.EMAILADDR, 64, 1));
		form.append(passwordItem = FormItem.createTextField(form, Lang.textOf(Lang.PASSWORD), "", TextField.PASSWORD, 32, 1));
		form.append(saveItem = FormItem.createChoice(form, null, 2, new String[] { Lang.textOf(Lang.SAVE_PASSWORD) },
				new int[] { 1117248, 1117249 }));
		saveCommand = form.addCommand(form.createCommand(Lang.textOf(211)));
		form.setBackCommand(Form.DEFAULT_BACK);
		showScreen(form);
	}

	/**
	 * Logs the account of the account form in with the provider chosen; then adds, selects and
	 * brands it and opens its inbox. A second account of the same user and provider is refused.
	 */
	private void login(String msg) {
		LabeledList providers = midlet.getSelectors();
		final int provider = Integer.parseInt(providers.getLabels()[providers.getSelectedIndex()]);
		final String address = addressItem.getText();
		final String user = address.indexOf('@') > 0 ? address.substring(0, address.indexOf('@')) : address;
		if (AccountManager.isDuplicateAccount(address, provider, -1, null) || AccountManager.isDuplicateName(address, provider, -1)) {
			showMessage(Lang.textOf(Lang.DUPLICATE));
			return;
		}
		final String key = String.valueOf(provider) + ':' + address;
		midlet.pendingText = key;
		midlet.setPassword(passwordItem.getText(), midlet.getCode(key));
		showStatus(msg);
		new Thread() {
			public void run() {
				String error = null;
				try {
					Mail.request(AccountManager.getProviderValue(provider, (short) 1), address, midlet.getPassword(key),
							midlet.getCode(key), "login", null);
				} catch (IOException e) {
					error = e.getMessage();
				}
				final String result = error;
				Display.getDisplay(midlet).callSerially(new Runnable() {
					public void run() {
						if (result == null) {
							int i = AccountManager.addAccount(provider, address, user, passwordItem.getText(),
									saveItem.getSelected() >= 0, address, address, -1, key, "", address);
							accountForm = null;
							AccountManager.setSelectedAccount(i);
							AccountManager.commitIfDirty();
							AccountManager.setSelectedProvider(AccountManager.getProviderCode(provider), true);
							AccountManager.notifyListeners(address);
							checkMail(midlet, null, true);
						} else if (result.equals(Mail.CODE)) {
							ComposeScreen code = new ComposeScreen(Navigator.this);
							showScreen(code.showCodeEntry(code, -1, midlet, null, null, ScreenManager.createReturnScreen(null)));
						} else {
							showMessage(result);
						}
					}
				});
			}
		}.start();
	}

	// ---- the forms of this navigator

	public Command[] getCommands(FormElement element, Form form) {
		return null;
	}

	public void handleCommand(Command command, FormElement item, Form form) {
		int chosen = item instanceof FormItem ? indexOf(choices, ((FormItem) item).getText()) : -1;
		if (form == composeForm) {
			if (command == sendNowCommand || command == sendLaterCommand) {
				send(command == sendNowCommand);
			} else if (command == pickCommand) {
				new ComposeScreen(this).showForm(midlet);
			} else if (command == Form.DEFAULT_BACK) {
				composeForm = null;
				showList();
			}
		} else if (form == accountForm) {
			if (command == saveCommand && addressItem.getText().length() > 0 && passwordItem.getText().length() > 0)
				new ComposeScreen(this).showProviders(midlet);
			else if (command == Form.DEFAULT_BACK)
				goHome();
		} else if (form == passwordForm && command == saveCommand) {
			if (passwordItem.getText().length() > 0) {
				midlet.setPassword(passwordItem.getText(), null);
				again.run();
			}
		} else if (command == Form.DEFAULT_BACK || command == Form.DEFAULT_EXIT) {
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
						Lang.getLanguage() == 1 ? "Français" : "English");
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
					new ComposeScreen(this).showSettings(ScreenManager.getMainMenu(), true, false);
				break;
			}
		} else if (form == languages && chosen >= 0) {
			Lang.setLanguage(chosen);
			AccountManager.setSelectedProvider(AccountManager.getProviderCode(AccountManager.getCurrentId()), true);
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
