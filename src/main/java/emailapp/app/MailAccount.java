package emailapp.app;

import emailapp.accounts.AccountManager;
import emailapp.accounts.FieldList;
import emailapp.accounts.Mail;
import emailapp.accounts.MailFolder;
import emailapp.data.LabeledList;
import emailapp.events.AccountListener;
import emailapp.navigation.Navigator;
import emailapp.mail.LabeledValue;
import emailapp.res.Lang;
import emailapp.screens.ScreenManager;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. Its first start sets up resources, accounts, language and brand, the navigator and
 * the screen, and shows the main menu. It hears of account changes and of the account dialogs.
 */
public class MailAccount extends MIDlet implements AccountListener {
	public static Object lock = new Object();
	/** The running MIDlet. */
	public static MailAccount instance;
	public boolean sendPending;
	public boolean syncPending;
	/** Account key of the login under way; cleared when its security code is entered. */
	public String pendingText;
	public Navigator navigator;
	private FieldList fieldList;
	/** Passwords and security codes given in this run, by account key (field 10). */
	private final Hashtable passwords = new Hashtable(), codes = new Hashtable();
	private LabeledList choices, selectors;
	private String choicesKey;

	public MailAccount() {
		instance = this;
	}

	protected void startApp() {
		if (navigator != null)
			return;
		AccountManager.initializeResources();
		if (!AccountManager.initialize()) {
			Alert alert = new Alert(null, Lang.textOf(Lang.START_FAILED), null, AlertType.ERROR);
			alert.setTimeout(Alert.FOREVER);
			alert.setCommandListener(new CommandListener() {
				public void commandAction(Command c, Displayable d) {
					notifyDestroyed();
				}
			});
			Display.getDisplay(this).setCurrent(alert);
			return;
		}
		fieldList = new FieldList();
		navigator = new Navigator(this);
		AccountManager.addListener(this);
		ScreenManager.instance = new ScreenManager();
		AccountManager.setSelectedProvider(AccountManager.getProviderCode(AccountManager.getCurrentId()), true);
		Display.getDisplay(this).setCurrent(ScreenManager.instance);
		ScreenManager.instance.navigate(ScreenManager.getMainMenu());
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		AccountManager.commitIfDirty();
	}

	public FieldList getFieldList() {
		return fieldList;
	}

	/** Whether mail of the selected account waits in its outbox. */
	public boolean hasPendingMail() {
		return Mail.readOutbox(getKey()).length > 0;
	}

	/** The selected account's key (field 10). */
	public String getKey() {
		return AccountManager.getAccountField(AccountManager.getSelectedAccount(), 10);
	}

	/**
	 * The addresses to pick from: the focused mail's sender and recipients (address and name), and
	 * the accounts' own addresses. Kept while the focused mail and the language stay the same, with
	 * its selection.
	 */
	public LabeledList getChoices() {
		Mail mail = fieldList.getMail();
		MailFolder folder = mail != null ? mail.getFolder() : null;
		String key = folder != null && folder.focusIndex >= 0 && folder.focusIndex < folder.getCount()
				? mail.id + '/' + folder.keys[folder.focusIndex] : "";
		if (choices == null || !key.equals(choicesKey) || !choices.getLabels()[0].equals(Lang.textOf(Lang.THIS_MAIL))) {
			Vector own = new Vector();
			if (key.length() > 0) {
				int i = folder.focusIndex;
				own.addElement(new LabeledValue(folder.senderAddresses[i], folder.senderNames[i]));
				for (int j = 0; j < folder.toAddresses[i].size(); j++)
					own.addElement(new LabeledValue((String) folder.toAddresses[i].elementAt(j), (String) folder.toNames[i].elementAt(j)));
				for (int j = 0; j < folder.ccAddresses[i].size(); j++)
					own.addElement(new LabeledValue((String) folder.ccAddresses[i].elementAt(j), (String) folder.ccNames[i].elementAt(j)));
			}
			String[][] accounts = new String[AccountManager.getAccountCount()][];
			for (int i = 0; i < accounts.length; i++)
				accounts[i] = new String[] { AccountManager.getAccountField(i, 20), AccountManager.getAccountField(i, 4) };
			choices = new LabeledList(new String[] { Lang.textOf(Lang.THIS_MAIL), Lang.textOf(Lang.ACCOUNTS) }, null,
					new Object[] { own, accounts });
			choicesKey = key;
		}
		return choices;
	}

	/** The providers to add an account with: labels are their ids, values their names. */
	public LabeledList getSelectors() {
		if (selectors == null) {
			String[][] table = AccountManager.getProviderTable();
			String[] ids = new String[table.length], names = new String[table.length];
			for (int i = 0; i < table.length; i++) {
				ids[i] = table[i][8];
				names[i] = table[i][0];
			}
			selectors = new LabeledList(ids, names, null);
		}
		return selectors;
	}

	/**
	 * Files the password (unless null) and the security code of the login under way under its
	 * account key, pendingText.
	 */
	public void setPassword(String password, String code) {
		if (password != null)
			passwords.put(pendingText, password);
		if (code != null)
			codes.put(pendingText, code);
	}

	/** The account's stored password, else the one given in this run. */
	public String getPassword(String account) {
		String stored = AccountManager.getAccountField(AccountManager.findAccountIndex(account), 6);
		return stored.length() > 0 || !passwords.containsKey(account) ? stored : (String) passwords.get(account);
	}

	/** The security code given in this run for the account, or null. */
	public String getCode(String account) {
		return (String) codes.get(account);
	}

	/** An account was added or changed: the list is built anew, with its header tabs. */
	public void onAccountEvent(String s) {
		navigator.setListScreen(null);
	}

	/** The security code for the login under way was entered: the login goes on with it. */
	public void onLoginRetry(String msg, int provider) {
		navigator.back(msg);
	}

	/** The security code for a stored account: key is its password, "/" and the code. */
	public void onAccountSaved(int index, String key, String msg, Object extra) {
		String account = AccountManager.getAccountField(index, 10);
		codes.put(account, key.substring(key.lastIndexOf('/') + 1));
		navigator.sendMail(this, msg);
	}

	/** The exit prompt was confirmed: offline ends the program. */
	public void onSettingsSaved(boolean offline, boolean expire) {
		if (offline) {
			destroyApp(true);
			notifyDestroyed();
		}
	}
}
