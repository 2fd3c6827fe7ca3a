package emailapp.accounts;

/**
 * One mailbox of an account.
 */
public class Mail {
	public String id;
	public int type;
	public boolean newestFirst;
	public boolean focusNewest;
	public boolean readOnly;
	public boolean remote;
	public boolean sendNow;
	public boolean viewDisabled;

	public MailFolder getFolder() { return null; }
}
