package emailapp.mail;

import emailapp.accounts.AccountManager;
import emailapp.accounts.FieldList;
import emailapp.accounts.Mail;
import emailapp.accounts.MailFolder;
import emailapp.app.MailAccount;
import emailapp.navigation.Navigator;
import emailapp.res.Lang;
import emailapp.screens.ScreenManager;
import emailapp.ui.Form;
import emailapp.ui.FormElement;
import emailapp.ui.FormItem;
import emailapp.ui.ListListener;
import emailapp.util.StringUtils;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

/**
 * Renders the list of emails for a folder.
 */

public final class MailListScreen implements ListListener {

	/** Lists of emails */
	private Form screen;
	/** The current Mail object */
	private Mail mailItem;
	/** The current folder */
	private MailFolder folder;
	/** The current screen mode (list, send prompt or send/receive prompt) */
	private short mode;
	/** Whether a previous or a next page of mails exists */
	private boolean hasPrevPage,hasNextPage;

	/** Holds the name of the provider of the selected account. */
	private String accountName;

	private Object midlet;
	private Navigator navigator;
	private Vector items;
	private FormElement prevItem, nextItem;
	/** The header item where the currently selected account is shown */
	private FormItem header;
	private Form sectionLabel, statusBar;
	/** The checkbox item shown below a prompt text */
	private FormItem retryLabel, infoLabel;
	/** Font for unread messages */
	private Font boldFont;
	/** Whether the provider allows the reply command */
	private boolean showSettings;
	
	/** Commands used by the various screens */
	private Command markUnreadCommand, markReadCommand, viewCommand,
			menuCommand, discardCommand, selectCommand,
			deselectCommand, moveCommand, sendCommand,
			composeCommand, replyCommand,
			forwardCommand, replyAllCommand, openUrlCommand,
			homeCommand, infoCommand;

    public MailListScreen(Object midlet, Navigator navigator) {
        screen = null;
        mailItem = null;
        mode = 0;
        accountName = null;
        items = null;
        header = null;
        retryLabel = null;
        prevItem = nextItem = null;
        sectionLabel = statusBar = null;
        infoLabel = null;
        showSettings = true;
        this.midlet = midlet;
        this.navigator = navigator;
        boldFont = Form.font;
        // Same face and size as the form's default font, with bold added.
        boldFont = Font.getFont(boldFont.getFace(),
                boldFont.getStyle() | Font.STYLE_BOLD,
                boldFont.getSize());
        // Get the name of the current provider to label the messages if necessary
        int account = AccountManager.getSelectedAccount();
        String[] info = AccountManager.getAccountRecord(account);
        if (info != null) {
            int provider = Integer.parseInt(info[0]);
            String name = AccountManager.getProviderValue(provider, (short) 9);
            // Names of one character or less are ignored, leaving accountName null and no open-URL
            // command.
            if (name.length() > 1) accountName = name;
            // Generic providers get no reply command, so replyCommand stays null for them.
            showSettings = !AccountManager.isGenericProvider(provider);
         }
        if (items != null) {
        	// Cleanup if necessary
            items.removeAllElements();
            items = null;
        }
        items = new Vector();        
	}

	/**
	 * Clears every field, so no other method may be called afterwards.
	 */
	public final void release() {
		sectionLabel = statusBar = null;
		retryLabel = infoLabel = null;
		if (screen != null) {
		      screen.reset();
		      screen.setActive(false);
            screen.dispose();
        }
		screen = null; mailItem = null; folder = null;
        accountName = null; midlet = null; navigator = null;
        items = null;
        prevItem = nextItem = null;
        header = null; boldFont = null;
        markUnreadCommand = markReadCommand = viewCommand = menuCommand
				= discardCommand = selectCommand
				= deselectCommand	= moveCommand = sendCommand = composeCommand
				= replyCommand = forwardCommand
				= replyAllCommand = openUrlCommand = homeCommand = infoCommand = null;
	}

	public final void showMail(Mail mail) {
		// Each call replaces the form; the previous one is deactivated and disposed, and the
		// header item is reattached rather than recreated.
		if (screen != null) { screen.setActive(false); screen.dispose(); }
		sectionLabel = statusBar = null;
		retryLabel = infoLabel = null;
		screen = new Form (this, (byte) 0);
		screen.setModal(false);
		screen.setLayout((short) 1);
		// A null mail leaves an empty form and the previous mailItem.
		if (mail == null) {
            return;
        }
		clearItems();
        mailItem = mail;
		// Get the heading for this screen
		MailAccount acc = (MailAccount) midlet;
        FieldList fl = acc.getFieldList();
        String[] header = fl.getNames();
        int index = fl.getSelected();
        short n = (short)index;
		if (this.header == null)
			this.header = FormItem.createChoice(screen, header, 
				0x110A21,0x110A20);
		else this.header.attach(screen);
		screen.append(this.header);
		screen.setTitleItem(this.header);
        this.header.select(n);
	}
	
    private synchronized void reloadItem(int num) {
		// The count and index passed are ignored by openMail; the whole list is rebuilt.
		openMail(mailItem, mailItem.getFolder().getCount(), num);
		refreshDisplay();
	}
	
	/**
	 * Shows a list of all mails in the folder of the given mail.
	 * The count and focus arguments are not used.
	 */
	
	public final synchronized void openMail(Mail mail, int num, int def) {
	    buildList((short) 0, mail);
	}
 
	// Builds the list of mails and the commands
	private synchronized void buildList(short type, Mail mail) {
		// Must be reset before showMail so that onMailUpdated and getCommands treat the rebuilt
		// screen as the list.
		mode = 0;
		showMail(mail);
		int num = mail.getFolder().getCount(), def = mail.getFolder().focusIndex;
        // Read after showMail, which stores the mail whose folder is shown; showMail returns early
        // on a null mail, so mail must not be null here.
        folder = mailItem.getFolder();
        folder.setOpen(true);
		// Clamps to the current folder size so createItem never indexes past the per-mail arrays.
		if (num > folder.getCount())
		    num = folder.getCount();
		// An empty folder gets a single message row and no paging buttons, but the commands below
		// are still created.
		if (num < 1) {
		    // There are no mails
			screen.append(FormItem.createMessage(screen,Lang.textOf(159),false,
					false));
		} else {
            boolean[] x = folder.getPageFlags();
            hasPrevPage = x[0];
            hasNextPage = x[1];
			if (mode != 7 && mode != 8
					 && hasPrevPage) {
				prevItem = FormItem.createButton(screen,
						new String[]{Lang.textOf(149)},
						new int[]{-1},
						new int[]{1}, false,
						false, (short)1);
				screen.append(prevItem);
            }
			FormItem i;
            if (mailItem.newestFirst) {
				// Start from the end of the array
				for (int r=num-1; r >= 0; r--) {
					i = createItem(r);
					items.addElement(i);
                }
				if (mailItem.focusNewest) {
					// Focus the first item only once
					mailItem.focusNewest = false;
                    // After the one-off newest focus, the top row is the newest mail.
                    def = 0;
				} else {
					// Converts the folder's focus index to a row position in reversed order; with
					// num = 10 and focus 2, row 7 gets focus.
					def = num-1-def;
                }					
			} else {
				// Now append each mail to the UI.
				for (int f=0; f < num; f++) {
					i = createItem(f);
					items.addElement(i);
                }
			}
			if (mode != 7 && mode != 8
					&& hasNextPage) {
				nextItem = FormItem.createButton(screen,
						new String[]{Lang.textOf(142)},
						new int[]{-1},
						new int[]{1}, false,
						false, (short)1);
				screen.append(nextItem);
			}
			if (def >= 0 && def < items.size()) {
				FormElement item = (FormElement)items.elementAt(def);
				screen.setFocus(item);
				if (item instanceof FormItem)
					((FormItem)item).setHighlighted(true);
				// Remember the focused mail in the folder, by its folder index
				if (def >= 0 && def < folder.getCount())
					folder.setFocusIndex(mailItem.newestFirst ? num - 1 - def : def);
			}
		}
    	    // Create commands
    MailAccount acc = (MailAccount)midlet;
    FieldList fl = acc.getFieldList();
    int index = fl.getSelected();
    short n = (short)index;
		markUnreadCommand = screen.createCommand(Lang.textOf(166));
		markReadCommand = screen.createCommand(Lang.textOf(178));
        viewCommand = screen.createCommand(Lang.textOf(181));
        moveCommand = screen.createCommand(Lang.textOf(Lang.MOVE));
        selectCommand = screen.createCommand(Lang.textOf(Lang.SELECT));
        deselectCommand = screen.createCommand(Lang.textOf(Lang.DESELECT));
		sendCommand = screen.createCommand(Lang.textOf(175));
		menuCommand = screen.addMenuCommand(screen
                .createLabeledMenuEntry(Lang.textOf(Lang.MENU),
                Lang.textOf(Lang.MENU_LABEL)), 0);
		composeCommand = screen.addMenuCommand(screen
                .createMenuEntry(Lang.textOf(Lang.COMPOSE)), 1);
		if (showSettings)
			replyCommand = screen.addMenuCommand(screen
				.createMenuEntry(Lang.textOf(177)), 3);
		replyAllCommand = screen.addMenuCommand(screen
            .createMenuEntry(Lang.textOf(Lang.REPLY_ALL)), 4);
        if (!mailItem.readOnly && mailItem.remote)
			discardCommand = screen.addMenuCommand(screen
				.createMenuEntry(Lang.textOf(183)), 5);
		infoCommand = screen.addMenuCommand(screen
				.createMenuEntry(Lang.textOf(52)), 99);
		forwardCommand = screen.addMenuCommand(screen
				.createMenuEntry(Lang.textOf(Lang.FORWARD)), 99);
		// The open-URL entry exists only for a named provider while the first account is selected.
		if (accountName != null && (n) == 0)
			openUrlCommand = screen.addMenuCommand(screen
					.createCommand(Lang.textOf(Lang.OPEN_URL)),
					99);
        homeCommand = screen.setBackCommand(screen.createBackCommand(Lang.textOf(Lang.HOME)));
        screen.updateCommands();
        screen.setLeftCommand(Form.OPTIONS_COMMAND);
}

    /** Called if a mail was updated. Rebuilds the entire list if it's being
     * shown. */

    public final void onMailUpdated(Mail mail) {
		// Only rebuilds while in list mode, so an open prompt is not replaced.
		if (mailItem.id.equals(mail.id) && mode == 0) {
			openMail(mail, mail.getFolder().getCount(), mail.getFolder().focusIndex);
			refreshDisplay();
	    }
    }

	/**
	 * Shows this screen.
	 */
	public final void refreshDisplay() {
		ScreenManager.instance.show(screen);
	}
	
	private String getItemText(int i) {
		String text = "";
		// Remote mail, except type 3, is always labelled by subject.
		if (mailItem.remote && mailItem.type != 3) {
			text = getSubject(i);
		} else {            
            if (folder.senderTypes[i] == 1
                && AccountManager.getSelectedProvider() == 1)
                // Full name
                text = (folder.senderNames[i]);
            else if (folder.senderTypes[i] == 2) {
				// Name followed by the addresses
				StringBuffer sb = new StringBuffer();
				Vector[] v = new Vector[]{folder.toAddresses[i], folder.ccAddresses[i]};
				for (int j = 0; j < 2; j++) {
					Vector str2 = v[j];
					if (str2 != null) {
						boolean semicolon = false;
						// Once a non-empty address is written, every later entry adds a ';', empty
						// ones included: ["a", "", "b"] gives "a;;b;". The flag restarts for the
						// cc list.
						for (int k = 0; k < str2.size() ; k++) {
                            text = (String)str2.elementAt(k);
							if (!StringUtils.isEmpty(text)) {
								sb.append(text);
								semicolon = true;
                            }

                            if (semicolon)
                                sb.append(';');
						}
					}
                }
                // The name comes first; an empty name leaves the text starting with ';' when
                // addresses exist.
                if (StringUtils.isEmpty(folder.senderNames[i]))
                    text = "";
				else text = folder.senderNames[i];
				if (sb.length() > 0) {
                    text += ";" + sb.toString();
				}
            } else 
				text = AccountManager.getAccountField(folder.contactIds[i], 
                        folder.contactFields[i]);
			// Any sender text that ends up empty falls back to the subject.
			if (StringUtils.isEmpty(text)) {
				text = getSubject(i);
			}
		}
		return text;
	}
	
	private String getSubject(int index) {
		String b;
		// An empty subject falls back to the alternate subject, which may itself be empty; callers
		// replace an empty label.
		b = StringUtils.isEmpty(folder.subjects[index]) ? folder.alternateSubjects[index]
			: folder.subjects[index];
		return b;
	}
	
	private String getLabel(boolean prim, int index) {
		// Global setting 1 swaps the lines: 0 puts sender or subject text first and the preview
		// second, any other value the reverse.
		if (AccountManager.getGlobalInt((short) 1) 
			== 0) {
			if (prim) return getItemText(index);
			else return folder.previews[index];
		} else {
			if (prim) return folder.previews[index];
			else return getItemText(index);	
		}
	}
	
	private FormItem createItem(int i) {
        String text = null;
        int colcount = 1;
        // Add a column for selected icon
        if (folder.hasSelection) colcount++;
        int[] c = new int[colcount];
        // One layout entry per icon column plus a final 0 entry for the text column.
        int[] d = new int[colcount+1];

        if (folder.hasSelection) {
            c[0] = folder.selected[i] ? 0x1002C3
                    : 0x1002C4;
            // Read states 1 and 3 get the read icons and normal font; 0 and 2 get the unread icons
            // and the bold font.
            if (folder.readStates[i] == 1 || folder.readStates[i] == 3)
                c[1] = folder.hasAttachments[i] ? 0x1002C5
                        : 0x1002C0;
            else c[1] =
                folder.hasAttachments[i] ? 0x1002C6
                        : 0x1002C1;
            // Two icon columns followed by the text
            d[0] = 2;
            d[1] = 2;
            d[2] = 0;
        } else {
            if (folder.readStates[i] == 1 || folder.readStates[i] == 3)
                c[0] = folder.hasAttachments[i] ? 0x1002C5
                        : 0x1002C0;
            else c[0] =
                folder.hasAttachments[i] ? 0x1002C6
                        : 0x1002C1;
            d[0] = 2;
            d[1] = 0;
        }

		String label = getLabel(true, i);
		if (StringUtils.isEmpty(label)) label = Lang.textOf(220);
		text = label;

		FormItem tcur = FormItem.createRow(screen, new String[]{text}, c,
                d, false, false, (short)4, null);
		if (folder.readStates[i] == 0 || folder.readStates[i] == 2)
			tcur.setFont(boldFont);
		tcur.setColor(Lang.colorOf(39));
		// Append the secondary info
		if (AccountManager.getGlobalInt((short) 3) == 1) {
			tcur.setDetailed(true);
			label = getLabel(false, i);
			if (StringUtils.isEmpty(label)) label = Lang.textOf(221);
			tcur.setDetails(new String[]{label, folder.dates[i]});
		}
		((FormElement)tcur).setKey(Integer.toString(i));
		screen.append(tcur);
        return tcur;
	}
	
	// Clears the item labels
	private synchronized void clearItems() {
		FormElement c;
        for (int i=0; i < items.size(); i++) {
			c = (FormElement)items.elementAt(i);
			screen.remove(c);
		}
        items = new Vector();
        
		if (prevItem != null) {
			screen.remove(prevItem);
			prevItem = null;	
		}
		if (nextItem != null) {
            screen.remove(nextItem);
            nextItem = null;
        }
	}

	public final Command[] getCommands(FormElement element, Form form) {
		String num;
        int def;
		num = element.getKey();
		// Mail rows carry their folder index as key, so def is a folder index; header, buttons and
		// prompt lines have no key and give -1.
		def = StringUtils.isEmpty(num) ? -1 :
			Integer.parseInt(num);
        if (mode == 0 || mode == 7
					|| mode == 8) { 
			// When def is in range, it becomes the folder's focus index, which the commands in
			// handleCommand act on; out of range, the element counts as no mail.
			if (def < 0 || def >= folder.getCount())
				folder.setFocusIndex(def = -1);
			else folder.setFocusIndex(def);
		}
	
		// Prompt modes bring no element commands.
		if (mode != 0) return null;
		Vector cm = new Vector();
		// Show the appropriate commands according to the focused element
		if (def > -1 && !mailItem.viewDisabled) {
			cm.addElement(viewCommand);
        }
		
		if (nextItem == element)
			// The "Next" item is focused
			cm.addElement(Form.SELECT_COMMAND);
		else if (prevItem == element) // "Previous" item is focused, ditto
			cm.addElement(Form.SELECT_COMMAND);
		int l = def;		
		folder.updateSelection();
		if (l > -1) {
			if (folder.hasSelection)
				cm.addElement(sendCommand);
			// l must be below the length of the selection array.
			if (folder.selected[l]) {
				cm.addElement(deselectCommand);
			} else {
				cm.addElement(moveCommand);
				cm.addElement(selectCommand);
			}
		}
		
		if (AccountManager.getGlobalInt((short) 3) == 0) {
            // Toggle read status if applicable
            if (def > -1 && element instanceof FormItem) {
                if (((FormItem) element).isMarked()) {
                    cm.addElement(markUnreadCommand);
                } else {
                    cm.addElement(markReadCommand);
                }
            }
		}
		
		Command[] commands = new Command[cm.size()];
		cm.copyInto(commands);
		return commands;
	}

	public final void handleCommand(Command command, FormElement element, Form form) {
		synchronized (MailAccount.lock) {
    }
    // Computed before the mode checks; only the move command uses it.
    boolean hasMails = folder != null && folder.getCount() > 0;
		// Mode 1 is the prompt shown by showError.
		if (mode == 1) {
			FieldList fl = ((MailAccount)midlet).getFieldList();
			Mail em = fl.getMail();
            // YES sends and returns, while NO only clears sendNow and then falls through to the
            // ordinary command checks below.
            if (command == Form.YES_COMMAND) {
				// Send now
				int num = fl.getSelected();
        String[] header = fl.getNames();
                short n = (short)num;
				String msg = header[n];
				em.sendNow = true;
		        navigator.sendMail(midlet, 
                    Lang.textOf(228, new String[]{msg}));
		        return;
		    } else if (command == Form.NO_COMMAND) {
				// Send later
				em.sendNow = false;
            }
		} else if (mode == 2 || mode == 3) {
			if (header != null)
				header.setEnabled(false);
			// A ticked checkbox stores 1 in global setting 2, after which move and send act
			// without prompting.
			if (retryLabel != null && retryLabel.getCheckedIndex() >= 0) {				
				// Set "dont ask again" for automatic actions
				AccountManager.setGlobalInt((short) 2, 1);
				AccountManager.commitIfDirty();
			}
			if (command == Form.YES_COMMAND) {
				if (mailItem.remote) {
					navigator.transferMail(mode == 2, false);
				} else {
					navigator.checkMail(midlet, null, true);
                }
			} else if (mode == 3) {
				reloadItem(mailItem.getFolder().focusIndex);
			} else {
				// Restart in the list mode
				openMail(mailItem, mailItem.getFolder().getCount(),
						mailItem.getFolder().focusIndex);
				refreshDisplay();
	        }    
			return;
		}

        if (command == homeCommand) {
            ScreenManager.instance
                    .navigate(ScreenManager.getMainMenu());
            return;
        } else if (command == replyCommand) {
            navigator.showReply(midlet);
            return;
		} else if (command == composeCommand) {
			navigator.showCompose(midlet);
			return;
        }

        // Both paging buttons ask the folder for another page and show a status screen; SELECT on
        // any other element does nothing.
        if (command == Form.SELECT_COMMAND && element != null) {
            if (element == nextItem) {
                folder.loadPage(true);
                ScreenManager.instance
                        .navigate(ScreenManager.createStatusScreen(Lang.textOf(233)));
            } else if (element == prevItem) {
                folder.loadPage(false);
                ScreenManager.instance
                        .navigate(ScreenManager.createStatusScreen(Lang.textOf(233)));
            }
			return;
        }
		
        // Does not return; none of the later checks match this command, so nothing else runs.
        if (command == replyAllCommand) {
			navigator.showReplyAll(midlet);
        }
		if (command == discardCommand) {
			folder.deleteSelected(false, true, false);
			ScreenManager.instance
                    .navigate(ScreenManager.createStatusScreen(Lang.textOf(232)));
			return;
		}
		
		if (command == forwardCommand) {
			navigator.prepareConfirm();
			ConfirmAction da 
                    = new ConfirmAction(navigator,
							midlet, true,
							Lang.textOf(Lang.FORWARD));
			da.show();
			return;
		} 
		
		if (command == infoCommand) {
			navigator.prepareCompose();
			ComposeScreen co = new ComposeScreen(navigator);
			navigator.showForm(co.showSignatureSettings(co, midlet, true));
		    return;
		} 

		if (command == openUrlCommand) {
			navigator.openUrl(accountName, 10);
			return;
		}
			
        if (command == menuCommand) {
            ScreenManager.instance.navigate(ScreenManager.createLinkedScreen((short)4097,
					null, ScreenManager.createStatusScreen(null), false));
			return;
        }
			
		if (folder == null); // Do nothing
		else {
			int def = folder.focusIndex;
			if (command == viewCommand) {
				if (mailItem.remote) {
					ScreenManager.instance.navigate(
							ScreenManager.createScreen((short)0,
							ScreenManager.createStatusScreen(null)));
                } else {
                    ScreenManager.instance.navigate(ScreenManager.createLinkedScreen((short)4101, null,
                            ScreenManager.createStatusScreen(null), true));
                }
            } else if (command == moveCommand && hasMails) {
				// This local shadows the field, hence the qualified MailListScreen.this.mode
				// below.
				int mode = AccountManager.getGlobalInt((short) 2);
				if (mode == 1) {
					// Transfer without asking
					if (mailItem.remote) {
						navigator.transferMail(true,
							false);
					} else {
						navigator.checkMail(midlet, null, true);
                    }
				} else {
					MailListScreen.this.mode = 2;
                    showList(Form.YES_COMMAND, Form.CANCEL_COMMAND,
                            Lang.textOf(57),
                            (short) 53, false);
                }
			} else if (command == sendCommand) {
				int unsentCount = folder.getSelectedCount();
				int mode = AccountManager.getGlobalInt((short) 2);
				if (mode == 1) {
					// Transfer without asking
					if (mailItem.remote) {
						navigator.transferMail(false, false);
					} else {
						navigator.checkMail(midlet, null, true);
                    }
				} else {
					MailListScreen.this.mode = 3;
					// Picks the text for one selected mail or for several, filled with the count.
					int stringid = (unsentCount == 1) ? 57
                            : 56;
					String[] args = 
						new String[]{Integer.toString(unsentCount)};
					String str = Lang
							.textOf(stringid, args);
                    showList(Form.YES_COMMAND, Form.CANCEL_COMMAND, str,
                            (short) 53, false);
				}
				return;
			} else if (command == selectCommand
					|| command == deselectCommand) {
				// Select/deselect the mail
				// An index outside the folder rebuilds the list instead of changing the selection.
				try {
				    folder.checkIndex(def);
				} catch(IndexOutOfBoundsException x) { 
				    // folder out of range
				    reloadItem(folder.focusIndex);
				    return;
			    }
				boolean sel = !folder.selected[def];
				
				folder.selected[def] = sel;
				if (sel)
					folder.hasSelection = true;
				else {
					// hasSelection is cleared only when a scan finds no selected mail left.
					int i = 0;
					// If all email are deselected 
					while (i < folder.size
						&& folder.selected[i] == false)
						i++;
					if (i == folder.size)
						folder.hasSelection = false;
				}
				// Reload the item
				reloadItem(folder.focusIndex);
			} else if (command == markReadCommand
					|| command == markUnreadCommand) {
				// Mark this mail read/unread
synchronized(this) {
                // Sets the flag of the focused folder index and the row's marked state to match
                // the command used.
                folder.setFlag(folder.flags,
						def,
						command == markReadCommand);
                FormElement it = screen.getFocused();
                if (it == null) {
                    // If nothing has focus, the flag has already been set but the row is not
                    // updated and the screen is not redrawn.
                    return;
                } else if (it instanceof FormItem) {
                    FormItem item = (FormItem)it;
                    if (command == markReadCommand) {
						String str = getLabel(false, def);
						if (StringUtils.isEmpty(str))
							str = Lang.textOf(220);
						item.setDetails(new String[]{str,
								folder.dates[def]});
						item.setMarked(true, true);
					} else {
						item.setMarked(false, true);
                    }
                    refreshDisplay();
                }
			}
		}
	}
}
    public final boolean isSelectable() {
        return false;
    }

	public final void onItemChanged(FormElement item) {
        if (item == header) {
			short selected = header.getSelectedIndex();
			FieldList fl = ((MailAccount)midlet).getFieldList();
			// FieldList moves by a relative offset, so the difference from the current selection
			// is passed; 0 means the same account was picked again.
			int newselected = selected - fl.getSelected();
			// No action when mail account isn't changed
			if (newselected == 0) return;
			fl.moveSelection(newselected);
			Mail em;
			if ((em = fl.getMail()) != null) {
				MailFolder mailFolder = em.getFolder();
				if (mailFolder != null && mailFolder.isLoaded()) {
					int dt = em.type;
					// For types 4 and -23 with pending mail, sending is started first and the list
					// is not rebuilt here.
					if ((dt == 4
							|| dt == -23)
							&& ((MailAccount)midlet)
							.hasPendingMail()) {
						// Kick off a send mail first
						((MailAccount)midlet)
								.sendPending = true;
						((MailAccount)midlet)
								.syncPending = true;
						// Look up the account name
                        short n = (short)fl.getSelected();
                        String[] fs = fl.getNames();
						String msg = fs[n];
						msg = Lang.textOf(228,
                                new String[]{msg});
						navigator.setListScreen(this);
						navigator.showProgress(msg,
								-1, false,
								false, false,
								true, false,
								true);
					} else {
						// Rebuilds under the shared lock; focus is taken from the folder, not from
						// the arguments.
						synchronized(MailAccount.lock) {
                         // The element is the last known index that
							// an email was viewed at
                            int def = mailFolder.focusIndex;
							openMail(em, mailFolder.getCount(),			
									def);
							refreshDisplay();
                        }
                    }
                } else showError(fl);
            }
        }
    }
    
	/** Shows a message naming the selected account with a home command */
	public final void showError(FieldList fl) {
		String msg;
        short n = (short)fl.getSelected();
        String[] header = fl.getNames();
        msg = header[n];
		msg = Lang.textOf(62, new String[]{msg});
		// defcommand true keeps the current form content and adds no icon; -1 adds no checkbox.
		showList(Form.YES_COMMAND,
            homeCommand, msg, (short) -1, true);
		// Set after showList, so the header-enabling check inside it sees the previous mode.
		mode = 1;
    }

	public final Form showSearch(String name) {        
		showMail(mailItem);
		screen.setModal(true);
		screen.removeAll();
		screen.scrollbarVisible = false;
		if (header != null)
			header.setEnabled(true);
		FormItem icon;
        icon = FormItem.createIcon(screen, 0x100300, null,true);
		screen.append(icon);
		// Remove previous info if there is any
		if (infoLabel != null)
			screen.remove(infoLabel);
		infoLabel = FormItem.createText(screen, (short) 0,name);
		screen.append(infoLabel);
		refreshDisplay();
		return screen;
	}
	
	public final FormItem getInfoLabel() {
		return infoLabel;
	}
	
	// Shows a message text with an optional checkbox and the given commands
    private void showList(Command left, Command right, String text, short errcommand, boolean defcommand) {
        // showMail rebuilds the form and clears retryLabel, so a prompt without a checkbox ends
        // with retryLabel null.
        showMail(mailItem);
        if (!defcommand)
			screen.removeAll();
		screen.setModal(true);
		FormItem icon = null;
        if (!defcommand) {
            icon = FormItem.createIcon(screen, 0x110231, null,true);
			items.addElement(icon);
			screen.append(icon);
		}
		FormElement[] strs = FormItem.createTextLines(screen, text,
                false, false, -1, false, 0, false);
        for (int i=0; i < strs.length; i++) {
            strs[i].setAlignment((short)3);
        }
		screen.appendAll(strs, true);
		for (int i=0; i < strs.length; i++)
			items.addElement(strs[i]);
		// Create the checkbox
		if (errcommand >= 0) {
			int[] c = new int[2];
            c[0] = 0x110C40;
            c[1] = 0x110C41;
            retryLabel = FormItem.createCheckbox(screen,
					null, 2, new String[]{Lang.textOf(errcommand)}, c);
			screen.append(retryLabel);
			items.addElement(retryLabel);
		}
		if (icon != null) {
			screen.scrollTo(icon);
        }
		// Any non-null left command results in YES as the left command.
		if (left != null) {
			screen.setLeftCommand(Form.YES_COMMAND);
		}
    	    if (right != null) {
			screen.setBackCommand(right);
        } else 
			screen.setBackCommand((Command)null);
		screen.setFocus(retryLabel);
        // The header stays usable during the move and send prompts; handleCommand disables it when
        // they are answered.
        if (mode == 2 || mode == 3) {
			if (header != null) header.setEnabled(true);
        }

    		refreshDisplay();
    }

}
