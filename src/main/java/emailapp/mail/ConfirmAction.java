package emailapp.mail;

import emailapp.navigation.Navigator;

/**
 * Asks how an action goes on through ComposeScreen.showConfirm; the answer comes back through
 * Navigator.returnWithValue. The forward asks whether the mail's text goes with it.
 */
public class ConfirmAction {
	private final Navigator navigator;
	private final Object midlet;
	private final boolean preselect;

	/** preselect ticks the first option; title names the action asked about. */
	public ConfirmAction(Navigator nav, Object midlet, boolean preselect, String title) {
		navigator = nav;
		this.midlet = midlet;
		this.preselect = preselect;
	}

	public void show() {
		new ComposeScreen(navigator).showConfirm(midlet, preselect);
	}
}
