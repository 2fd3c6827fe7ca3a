package emailapp.ui;

import javax.microedition.lcdui.Command;

/**
 * Owner of a Form: gives the commands of the focused element and hears the commands and item
 * changes of the form.
 */
public interface ListListener {
	/** Extra commands for the focused element, or null. */
	Command[] getCommands(FormElement element, Form form);

	/** A command of the form or of getCommands was chosen while element had the focus. */
	void handleCommand(Command command, FormElement element, Form form);

	/** The header choice or a list of the form changed its selection. */
	void onItemChanged(FormElement element);

	/** Whether FIRE on any focusable element also reports onItemChanged. */
	boolean isSelectable();
}
