package emailapp.accounts;

/**
 * One recipient of a mail.
 */
public class Recipient {
	public String address;

	public Recipient(String address) {
		this.address = address;
	}
}
