package emailapp.app;

import emailapp.accounts.FieldList;
import emailapp.data.LabeledList;
import emailapp.events.AccountListener;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet.
 */
public class MailAccount extends MIDlet implements AccountListener {
	public static Object lock = new Object();
	public static MailAccount instance;
	public boolean sendPending;
	public boolean syncPending;
	public String pendingText;

	public MailAccount() { instance = this; }

	protected void startApp() {}
	protected void pauseApp() {}
	protected void destroyApp(boolean unconditional) {}

	public FieldList getFieldList() { return null; }
	public boolean hasPendingMail() { return false; }
	public String getKey() { return null; }
	public LabeledList getChoices() { return null; }
	public LabeledList getSelectors() { return null; }
	public void setPassword(String a, String b) {}

	public void onAccountEvent(String s) {}
	public void onLoginRetry(String msg, int provider) {}
	public void onAccountSaved(int index, String key, String msg, Object extra) {}
	public void onSettingsSaved(boolean offline, boolean expire) {}
}
