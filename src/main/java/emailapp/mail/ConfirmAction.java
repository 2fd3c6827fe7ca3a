package emailapp.mail;

import emailapp.navigation.Navigator;

/**
 * Asks through ComposeScreen.showConfirm; the answer comes back through Navigator.returnWithValue.
 */
public class ConfirmAction {
	public ConfirmAction(Navigator nav, Object midlet, boolean b, String title) {}
	public void show() {}
}
