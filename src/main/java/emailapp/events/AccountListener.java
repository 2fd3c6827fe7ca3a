package emailapp.events;

/**
 * Hears of account changes: AccountManager.notifyListeners and the account dialogs of ComposeScreen.
 */
public interface AccountListener {
	/** An account was added, changed or removed; s names it. */
	void onAccountEvent(String s);

	/** The security code was entered for the account being logged in; provider is -1 without one. */
	void onLoginRetry(String msg, int provider);

	/** The security code was entered for stored account index; key is its password plus "/" and the code. */
	void onAccountSaved(int index, String key, String msg, Object extra);

	/** The settings prompt was confirmed with the two values it was opened with. */
	void onSettingsSaved(boolean offline, boolean expire);
}
