package emailapp.accounts;

/**
 * The account list: names are the accounts' display names, the selection is AccountManager's
 * selected account.
 */
public class FieldList {
	public String[] getNames() { return new String[0]; }
	public int getSelected() { return AccountManager.getSelectedAccount(); }
	public void moveSelection(int delta) {}
	public Mail getMail() { return null; }
}
