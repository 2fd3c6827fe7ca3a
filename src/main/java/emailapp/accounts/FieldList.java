package emailapp.accounts;

import java.util.Hashtable;

/**
 * The account list: names are the accounts' display names (field 4), the selection is
 * AccountManager's selected account, and each account has a current mailbox, its inbox at first.
 */
public class FieldList {
	/** The current Mail of each account, by account key. */
	private final Hashtable mails = new Hashtable();

	public String[] getNames() {
		String[] names = new String[AccountManager.getAccountCount()];
		for (int i = 0; i < names.length; i++)
			names[i] = AccountManager.getAccountField(i, 4);
		return names;
	}

	public int getSelected() {
		return AccountManager.getSelectedAccount();
	}

	/**
	 * Selects the account delta places from the selected one, brands the program for it and tells
	 * the account listeners.
	 */
	public void moveSelection(int delta) {
		AccountManager.setSelectedAccount(getSelected() + delta);
		AccountManager.commitIfDirty();
		AccountManager.setSelectedProvider(AccountManager.getProviderCode(AccountManager.getCurrentId()), true);
		AccountManager.notifyListeners(AccountManager.getAccountField(getSelected(), 10));
	}

	/** The selected account's current mailbox, or null without accounts. */
	public Mail getMail() {
		String key = AccountManager.getAccountField(getSelected(), 10);
		if (key.length() == 0)
			return null;
		Mail mail = (Mail) mails.get(key);
		if (mail == null)
			mails.put(key, mail = new Mail(key, Mail.BOXES[0]));
		return mail;
	}

	/** Makes the selected account's mailbox box (one of Mail.BOXES) the current one. */
	public Mail setMailbox(String box) {
		Mail mail = new Mail(AccountManager.getAccountField(getSelected(), 10), box);
		mails.put(mail.account, mail);
		return mail;
	}
}
