/*
 * Builds the mail client's form screens and handles their commands. The screens are a message view
 * with sender, subject, body and recipient lines; a paged text preview with prev/next arrows; a
 * fixed-length code entry; signature settings; list and provider pickers; a two-way choice; and a
 * settings check box. Static factories also build plain, titled, command and radio forms. Each
 * show or build method sets mode, context and the Command objects it creates. handleCommand later
 * matches the incoming command against those fields by identity and branches on mode to decide
 * what to store through AccountManager and where to navigate. buildPreview uses the default focus,
 * layout mode and last item that buildMessageView records. The code-entry and signature screens
 * keep their items and commands in static fields, so handleCommand answers whichever of those
 * screens was built last by any instance.
 */
package emailapp.mail;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

import emailapp.app.MailAccount;
import emailapp.accounts.AccountManager;
import emailapp.data.LabeledList;
import emailapp.accounts.MailFolder;
import emailapp.accounts.Recipient;
import emailapp.res.Lang;
import emailapp.navigation.Navigator;
import emailapp.screens.ScreenManager;
import emailapp.ui.ChoiceElement;
import emailapp.ui.Form;
import emailapp.ui.FormElement;
import emailapp.ui.FormItem;
import emailapp.ui.ListListener;
import emailapp.util.StringUtils;

/**
 * Serves as the ListListener for every form built with this as owner, so those forms' commands,
 * command lists and item changes come back into handleCommand, getCommands and onItemChanged.
 */
public final class ComposeScreen
  implements ListListener
{
  /**
   * Set by buildMessageView; the folder's parallel per-message arrays (toAddresses, ccNames and so
   * on) are indexed by indexOfKey of this key.
   */
  private MailFolder store;
  private String accountKey;
  private Command backCommand, confirmCommand, cancelCommand;
  private FormItem choiceItem = null;
  private FormItem optionItem = null;
  private Navigator navigator = null;
  /**
   * Current screen: 0 is the message/preview screen and the constants below name the others.
   * handleCommand and getCommands branch on it, and setHint works only while it is 0.
   */
  private int mode;
  /**
   * Object passed in by the last show method. Back and cancel paths return to it through
   * navigator.showScreen, and the selection, signature and item-change code casts it to
   * MailAccount.
   */
  private Object context = null;
  /**
   * Element that buildPreview focuses when its offset is neither 1 nor -1: the end of the sender
   * line, or whatever the form reported as focused during buildMessageView.
   */
  private FormElement lastItem  = null;  
  /**
   * Passed to Form.setDelay by createDelayedForm; shared by all delayed forms.
   */
  private static short defaultDelay = 2500;
  private Command viewCommand, editCommand, openCommand, newCommand, closeCommand, nextCommand, prevCommand;
  private Command toggleCommand;
  /**
   * Element that buildPreview makes visible for offset 0. The first to/cc address in WRAPPED
   * layout or the recipient icon sets it; otherwise it keeps its previous value.
   */
  private FormElement defaultFocus;
  /**
   * False while a message view is being built or must be rebuilt, as after the layout toggle;
   * buildPreview sets it to true.
   */
  private boolean built = false;
  /**
   * Kept across builds: buildMessageView can only move it from NORMAL to COMPRESSED, and the
   * toggle command then flips it between COMPRESSED and WRAPPED, so it never returns to NORMAL
   * here.
   */
  public short layoutMode = 0;    
  static final short 
    NORMAL = 0, 
      WRAPPED = 1,
    COMPRESSED = 2;
  
  // screen modes kept in "mode"
  private static final int 
    RETURN = 1,
    CONFIRM = 2,
    PROVIDERS = 3,
    PROFILES = 4,
    SETTINGS = 5,
    CODE = 6;
  
  private short flags = 0;
  
  /**
   * Prev/next arrow items from buildPreview plus the hint. focusItem is set to the arrow whose
   * command was chosen, so a later setHint puts the hint in that arrow's place.
   */
  private FormItem leftItem, rightItem, hintItem, focusItem;
  /**
   * Stored by buildPreview to decide whether the close command is offered.
   */
  private int screenType, screenSubtype;
  
  /**
   * Static, so the code-entry form built last by any instance owns the commands that handleCommand
   * checks first.
   */
  private static Command cancelKeyCommand, sendCommand;
  
  /**
   * Shared across instances: the send and cancel handling reads these, whatever instance showed
   * the code form.
   */
  private static MailAccount account; 
  private Object[] savedArgs;
  private static int targetIndex;
  private static FormItem codeItem;
  /**
   * A code is accepted on send only when its length equals this value exactly; it also caps the
   * input field.
   */
  private static int codeLength = 6;
  
  /**
   * Items and commands of the signature form; static, so the last form built wins.
   */
  private static FormItem sizeItem, passwordItem;
  private static Command saveCommand, dismissCommand;
  private Command selectCommand;
  /**
   * Created on the first RETURN selection and reused afterwards, so its state carries over when
   * onItemChanged rebuilds the screen through showForm.
   */
  private FormItem listItem;
  private Command applyCommand;
  
  public ComposeScreen( Navigator parent ){
    // Receives the showScreen, return and listener calls that handleCommand makes.
    navigator = parent;
  }
  
  private static Form buildForm( int code, String title, ListListener owner, boolean titleStyle, boolean color, 
                                boolean overflow, boolean fixed ){
    // Shortcut for buildTitledForm without an extra title line.
    return buildTitledForm( code, title, null, owner, titleStyle, color, overflow );

  }

  private static Form buildTitledForm( int code, String title, String extra, ListListener owner, boolean titleStyle, 
                                      boolean color, boolean overflow ){
    // Assembles the form in order: optional header icon, optional centered icon, optional extra
    // title, then the title. Append order is display order.
    Form form = new Form( owner );
    // Only these three icon codes switch the form to dialog mode; any other code keeps the default
    // mode.
    if( code == 1114672 || code == 1114673 || code == 1114674 )
      form.setDialogMode();
    // The overflow flag drives both the fixed layout and the compact flag.
    form.setFixedLayout( overflow );
    form.compact = overflow;
    // Without color, the form gets a header with a fixed leading icon and has its frame turned
    // off.
    if( !color ){
      form.enableHeader();
      form.append( FormItem.createIcon( form, 1115136, "", false ));
    }
    if( !color )
      form.setFrame( false );
    // A negative code means no icon; otherwise the icon sits between two equal spacers.
    if( code > -1 ){
      FormItem elem = FormItem.createIcon( form, code, "", true );
      // center the icon vertically
      int inset = Math.max( 0, ( 70 - StringUtils.getImage( code ).getHeight() ) / 2 );
      form.append( FormItem.createSpacer( form, inset, true ));
      form.append( elem );
      form.append( FormItem.createSpacer( form, inset, true ));
    }
    // The extra line goes in as a header before the title, so it shows above it.
    if( !StringUtils.isEmpty( extra ))
      form.addHeader( FormItem.createTitle( form, extra, false, true, -1, true, 0, false ), true );
    // Plain style makes the title a header item. Title style instead lays it out as body text
    // after a padding character, with its characters run through StringUtils.convert, the same way
    // buildPreview lays out page text.
    if( !titleStyle )
      form.addHeader( FormItem.createTitle( form, title, false, false, -1, false, 0, false ), true );
    else{
      StringBuffer buf = new StringBuffer();
      StringUtils.pad( buf, '\ue003', ( short ) 0 );
      buf.append( ( Object ) StringUtils.convert( title.toCharArray(), true ) );
      form.appendAll( StringUtils.layoutText( form, buf.toString().toCharArray(), false, false, Form.font ), true );
    }
    return form;
  }
  
  private static Form buildValueForm( int code, String title, ListListener owner, Object value, 
                                     boolean color ){
    return createValueForm( code, title, owner, value, color, true ); 
  }
  
  public static Form createValueForm( int code, String title, ListListener owner, Object value, 
                                     boolean color, boolean fixed ){
    // color is passed as both the color flag and the overflow flag, so colored value forms also
    // get a fixed, compact layout.
    Form form = buildForm( code, title, owner, false, color, color, fixed );
    form.setStyle( Form.STYLE_PLAIN );
    form.setValue( value );
    return form;
  }

  public static Form createListForm( int code, String title, ListListener owner, Object[] value ){
    // List forms are colored, so they get no header icon, keep their frame, and use the compact
    // layout.
    return buildValueForm( code, title, owner, value, true );
  }
  public static Form createOptionForm( int code, String title, ListListener owner, Object[] value ){
    // Option forms are not colored, so they get the header icon, no frame, and a non-compact
    // layout.
    return buildValueForm( code, title, owner, value, false );
  }
  public static Form createDelayedForm( int code, String title, ListListener owner, Object[] value ){
    // Same layout as a colored value form but without the plain style, and with the shared delay
    // set before the value.
    Form form = buildForm( code, title, owner, false, true, true, true );
    form.setDelay( defaultDelay );
    form.setValue( value );
    return form;
  }
  
  public static Form createCommandForm( String title, Command accept, Command cancel, ListListener owner, 
                                       int iconCode, boolean iconLeft, boolean color, boolean fixed ){
    // Command forms never overflow and never carry an extra title line.
    return createTitledCommandForm( title, null, accept, cancel, owner, iconCode, iconLeft, color, 
                                   false, true );
  }

  public static Form createTitledCommandForm( String title, String extra, Command accept, Command cancel, 
                                             ListListener owner, int iconCode, boolean iconLeft, 
                                             boolean color, boolean overflow, boolean fixed ){
    // accept is added as a normal command and cancel becomes the back command.
    Form form = buildTitledForm( iconCode, title, extra, owner, iconLeft, color, overflow );
    form.setSoftKeys( true );
    form.addCommand( accept );
    form.setBackCommand( cancel );
    return form; 
  }

  public static Form createSingleCommandForm( String title, Command accept, ListListener owner, int iconCode, 
                                             boolean iconLeft, boolean color, boolean overflow ){
    // The only command is installed as the back command, not added as a normal command.
    Form form = buildForm( iconCode, title, owner, iconLeft, color, overflow, true );
    form.setSoftKeys( true );
    form.setBackCommand( accept );
    return form; 
  }

  private static Object[] createChoiceForm( String title, String[] items, boolean adv, String action, 
                                           Command cancel, ListListener owner, int iconCode, boolean color ){
    // Returns form, choice item and action command in an Object array. Callers read index 0 as the
    // Form, 1 as the FormItem and 2 as the Command.
    Form form = buildForm( iconCode, title, owner, false, color, true, true );
    // Choice of type 2 built from the given item texts and two icon codes.
    FormItem item = FormItem.createChoice( form, null, 2, items, new int[]
      { 1117248, 1117249 } );
    // adv preselects the first item, so the box starts checked.
    if( adv )
      item.setSelected( 0, true );
    form.append( item );
    Command command = form.addCommand( form.createCommand( action ));
    form.setBackCommand( cancel );
    return new Object[]{ form, item, command };
  }
  
  public final Form buildMessageView( String key, String subject, String body, Object context, boolean backLabel, 
                                     MailFolder folder ){
    store = folder; 
    accountKey = key;
    // Sender and recipient list come from the folder by key, while the to/cc lines come from its
    // parallel arrays at the key's index.
    String replyAddress = store.getAddress( key );
    String replyName = store.getName( key );
    Vector recipients = store.getRecipients( key );
    
    int index = store.indexOfKey( key );
    
    // The to lists are copied so that removing the own address below does not change the folder's
    // vectors.
    Vector addresses = new Vector();
    Vector names = new Vector();
    
    for( int i = 0; i < store.toAddresses[ index ].size(); i++ )
      addresses.addElement( store.toAddresses[ index ].elementAt( i ));
    for( int i = 0; i < store.toNames[ index ].size(); i++ )
      names.addElement( store.toNames[ index ].elementAt( i ));
    
    // Pads names up to the address count: with 3 addresses and 1 name, two empty names are added,
    // so index i pairs name i with address i.
    for( int i = store.toNames[ index ].size(); i < store.toAddresses[ index ].size(); i++ )
      names.addElement( "" );
    
    // Truncation marker appended after the to/cc lines in WRAPPED layout; empty when the list is
    // complete.
    String truncAdd = store.toTruncated[ index ] ? "..." : ""; 

    Vector ccAddresses = store.ccAddresses[ index ];
    Vector ccNames = store.ccNames[ index ];
    String truncCC = store.ccTruncated[ index ] ? "..." : "";
    
    // Counted before the own address is removed and including cc names. For to = [own, bob] with
    // no cc, totalTo is 2, so bob alone still passes the totalTo > 1 test.
    int totalTo = addresses.size();
    if( ccNames != null )
      totalTo += ccNames.size(); 
    
    // drop the own address from the recipients
    String ownAddress;
    // Account field 20 is compared with each to address. A match removes the address and its name
    // together, keeping both lists aligned.
    if(( ownAddress = AccountManager.getAccountField( AccountManager.getSelectedAccount(), 20 )) != null ){
      int len = addresses.size();
      for( int i = 0; i < len; i++ )
        if( ownAddress.equals( addresses.elementAt( i ))){
          addresses.removeElementAt( i );
          names.removeElementAt( i );
          len--; 
        }
    }

    // Fixed layout with a hanging indent of half a column; the header style gives the form a
    // header item, which ends its line.
    Form form = new Form( this, ( byte )0 );
    form.setSoftKeys( false );
    form.setFixedLayout( true );
    int indent = form.getColumnWidth() / 2;
    form.setIndent( indent );
    form.setStyle( Form.STYLE_HEADER );
    FormElement fi;
    
    if(( fi = ( FormItem ) form.getHeaderItem() ) != null )
      fi.setLineEnd( true ); 
    // Message view is mode 0. value becomes 1 once a to/cc block in WRAPPED layout has set
    // defaultFocus, so later blocks do not replace it.
    mode = 0;
    int value = 0;
   
    this.context = context;
    built = false;
    
    FormElement headerItem = FormItem.createLabel( form, Lang.textOf( 135 ), false, false, 
                                                  2105504, false, false );
    form.append( headerItem );
    
    // Shows the fallback text when both name and address are empty. Otherwise the name is added
    // even if empty, and appendAddresses then shows the address alone.
    Vector senderNames = new Vector();
    
    if( StringUtils.isEmpty( replyName ) && StringUtils.isEmpty( replyAddress ))
      senderNames.addElement( Lang.textOf( 220 ));
    else
      senderNames.addElement( replyName );
    Vector senderAdds = new Vector();
    senderAdds.addElement(  replyAddress  );
    
    // show is true only for the sender, so only this line may use the "name <address>" form that
    // the provider setting allows.
    FormElement elem = appendAddresses( senderAdds, senderNames, form, headerItem, true, NORMAL );
    
    // walk to the element that ends the sender line
    boolean termAdds = false;
    // If no element of the line has end set, elem becomes null and lastItem is left null below.
    while( elem != null && !termAdds ){
      if( elem.end )
        termAdds = true;
      else
        elem = elem.next();
    }
    // These one-element vectors were only input to appendAddresses.
    senderNames.removeAllElements();
    senderAdds.removeAllElements();
    
    // Subject label, followed by the subject or the fallback text when it is empty.
    headerItem = FormItem.createLabel( form, Lang.textOf( 158 ), false, false, 
                                      2105504, false, false );
    ( ( ChoiceElement ) headerItem ).setOffset( 0 ); 
    form.append( headerItem );
    
    appendWrappedText( form, StringUtils.isEmpty( subject ) ? Lang.textOf( 220 ) : subject, 
                      headerItem, 0 ); 

    FormElement bodyItem = FormItem.createLabel( form, Lang.textOf( 153 ), false, false, 
                                                2105504, false, false );
    ( ( ChoiceElement ) bodyItem ).setOffset( 0 ); 
    form.append( bodyItem );

    // Body words are wrapped after their label, one element per word.
    appendWrappedText( form, body, bodyItem, 0 ); 

    FormElement firstAddress = null;
    
    // In NORMAL layout, any non-empty joined to list (with more than one recipient) or cc list
    // switches the view to COMPRESSED. The field keeps that value for later builds.
    if( layoutMode == NORMAL ){
      if( addresses.size() > 0 && names.size() > 0 && totalTo > 1 ){
        String s = AccountManager.joinAddressPairs( names, addresses );
        if( !StringUtils.isEmpty( s ))
          layoutMode = COMPRESSED; 
      }
      // The cc lists are checked only when the to lists did not already switch the layout.
      if( layoutMode == NORMAL && ccNames != null && ccNames.size() > 0 && ccAddresses.size() > 0 ){
        String s = AccountManager.joinAddressPairs( ccAddresses, ccNames );
        if( !StringUtils.isEmpty( s ))
          layoutMode = COMPRESSED; 
      }
    } 

    
    // WRAPPED lists each address as its own wrapped elements under a label, followed by the
    // truncation marker.
    if( layoutMode == WRAPPED ){
      if( addresses.size() > 0 && names.size() > 0 && totalTo > 1 ){
        headerItem = FormItem.createLabel( form, Lang.textOf( 157 ), false, false, 
                                          2105504, false, false );
        ( ( ChoiceElement ) headerItem ).setOffset( 0 ); 
        form.append( headerItem );
        firstAddress = appendAddresses( addresses, names, form, headerItem, false, NORMAL );
        // The first address element becomes the default focus; if appendAddresses returned null,
        // the previous element is used instead.
        if( firstAddress != null )
          bodyItem = firstAddress;
        defaultFocus = bodyItem;
        value = 1; 
        appendWrappedText( form, truncAdd, firstAddress, 0 );             
      }
      
      if( ccNames != null && ccNames.size() > 0 && ccAddresses.size() > 0 ){
        headerItem = FormItem.createLabel( form, Lang.textOf( 131 ), false, false, 
                                          2105504, false, false );
        ( ( ChoiceElement ) headerItem ).setOffset( 0 ); 
        form.append( headerItem );
        firstAddress = appendAddresses( ccAddresses, ccNames, form, headerItem, false, NORMAL );
        if( firstAddress != null )
          bodyItem = firstAddress;
        // cc takes the default focus only when the to block did not.
        if( value == 0 )
          defaultFocus = bodyItem;
        value = 1;
        appendWrappedText( form, truncCC, firstAddress, 0 );             
      }

    } else if( layoutMode == COMPRESSED ){ 
      // COMPRESSED shows each list as one label clipped to the remaining width. With width 240,
      // margin 10 and a label 40 wide, the text gets 240 - 10 - 40 - 1 = 189 pixels. No default
      // focus is set here.
      if( addresses.size() > 0 && names.size() > 0 && totalTo > 1 ){  
        String all = AccountManager.joinAddressPairs( names, addresses );
        if( !StringUtils.isEmpty( all )){
          headerItem = FormItem.createLabel( form, Lang.textOf( 157 ), false, false, 
                                            2105504, false, false );
          ( ( ChoiceElement ) headerItem ).setOffset( 0 ); 
          form.append( headerItem );
          FormElement allItem = FormItem.createLabel( form, Form.clip( all, 
                                                                     form.getWidth() - form.getMargin()
                                                                         - FormItem.measure( ( ChoiceElement ) headerItem, null ) - 1 ),
                                                     false, true, 0, false, false );
          value = 0;
          form.append( allItem );
        }
      }
      if( ccNames != null && ccNames.size() > 0 && ccAddresses.size() > 0 ){ 
        String all = AccountManager.joinAddressPairs( ccAddresses, ccNames );
        if( !StringUtils.isEmpty( all )){
          headerItem = FormItem.createLabel( form, Lang.textOf( 131 ), false, false, 
                                            2105504, false, false );
          ( ( ChoiceElement ) headerItem ).setOffset( 0 ); 
          form.append( headerItem );
          form.append( FormItem.createLabel( form, Form.clip( all, 
                                                             form.getWidth() - form.getMargin()
                                                                 - FormItem.measure( ( ChoiceElement ) headerItem, null ) - 1 ),
                                            false, true, 0, false, false ));
        }
      } 
    }

    int recLen;
    
    // The recipient block is drawn only when the folder has a non-empty recipient list for this
    // key.
    if(( recipients != null ) && (( recLen = recipients.size() ) > 0 )){
      form.append( FormItem.createSeparator( form, "-" ));
      headerItem = FormItem.createIcon( form, 1049291, "", true );
      (( FormItem ) headerItem ).setRows( 4 );
      headerItem.setFocusable( false );  
      
      if( value == 0 )
        defaultFocus = headerItem;
      form.append( headerItem );
      
      StringBuffer name = new StringBuffer( recLen );
      
      // Joins addresses with ", " and no trailing separator: a and b give "a, b".
      for( int i = 0; i < recLen; i++ )
        name.append( ((Recipient) recipients.elementAt( i )).address + ( i == recLen - 1 ? "" : ", " )); 
      appendWrappedText( form, name.toString(), headerItem, 0 ); 
    }
    
    form.append( FormItem.createSeparator( form, "-" ));
    
    // Focus is cleared before lastItem is chosen and again after, so the form is returned with
    // nothing focused.
    form.setFocus( null );
    
    if( elem != null ){
      if( form.getFocused() == null )
        lastItem = elem;
      else
        lastItem = form.getFocused();
    } else
      lastItem = null;
    
    form.setFocus( null );
    
    // backLabel shows the form right away; either way the caller gets it back.
    if( backLabel )
      ScreenManager.instance.show( form );
    
    return form;
  }
  
  /**
   * Appends one wrapped entry per name/address pair after header, with ";" separators, and returns
   * the first element created or null when there are no pairs.
   */
  private static FormElement appendAddresses( Vector addresses, Vector names, Form form, FormElement header, 
                                             boolean show, int mode ){
    FormElement first = null, last = null;
    // Extra entries in the longer list are ignored.
    int len = Math.min( addresses.size(), names.size() );
    Vector elems = new Vector();
    int start = 0;
    // header sits at index 0 only as the anchor that createWrapped continues from; it is removed
    // before appending.
    elems.addElement( header );
    // Provider number is read from account field 0 and stays 0 when that field is empty; it
    // selects which provider setting is checked below.
    int provider = 0;
    String providerField;
    if( !StringUtils.isEmpty( providerField = AccountManager.getAccountField( AccountManager.getSelectedAccount(), 0 )))
      provider = Integer.parseInt( providerField );
    for( int i = 0; i < len; i++ ){
      String name = ( String ) names.elementAt( i );
      String address = ( String ) addresses.elementAt( i );
      String label;
      // With provider setting 16 equal to "1" and show true, name "Ann" and address "a@x" give
      // "Ann <a@x>". Otherwise the label is "Ann", and an empty name gives "a@x".
      if( "1".equals( AccountManager.getProviderValue( provider, ( short ) 16 )) && show )
        label = StringUtils.isEmpty( name ) ? address : name + " <" + address + ">";
      else
        label = StringUtils.isEmpty( name ) ? address : name;
      FormItem.createWrapped( form, elems, Form.font, label.toString(), 
                             true, -1, 
                             i == len - 1, false, false, 
                             0, false, form.getWidth(), '\ue001', 
                             i == 0,
                             true
                             );
      
      // every element created for this address carries the address as value
      for( ; start < elems.size(); start++ ){
        last = ( FormElement ) elems.elementAt( start );
        last.setValueText( address );
        if( first == null )      
          first = last;
      }
      
      // Between pairs a ";" element is wrapped in; after the last pair the final element ends the
      // line instead.
      if( i != len - 1 )
        FormItem.createWrapped( form, elems, Form.font, String.valueOf( ';' ), false, 
                               0, false, false, false, 
                               0, true, form.getWidth(), '\0', true, true );
      else
        last.setLineEnd( true );
    }
    // the header was only the anchor
    elems.removeElementAt( 0 );
    // The collected elements are appended as a block.
    FormElement[] added = new FormElement[ elems.size() ];
    elems.copyInto( added );
    
    form.appendAll( added, true );
    
    elems.removeAllElements();
    
    return first;
  }
  
  /**
   * Splits text on spaces and wraps each word after parent, then appends the new elements to form.
   * A null split result appends nothing.
   */
  private void appendWrappedText( Form form, String text, FormElement parent, int mode ){
    int indent = 0;
    Vector elems = new Vector();
    elems.addElement( parent );
    String[] words = StringUtils.split( text, ' ', true );
    if( words != null ){
      for( int i = 0; i < words.length; i++ ){
        FormItem.createWrapped( form, elems, Form.font, words[ i ], false, 0, 
                               i == ( words.length -1 ), false, false, 
                               0, true, form.getWidth() - indent, '\0', false, 
                               true
                               );
      }
    }
    // the parent was only the anchor
    elems.removeElementAt( 0 );
    FormElement[] added = new FormElement[ elems.size() ];
    elems.copyInto( added );
    if( indent > 0 ){
      boolean prevLineEnd = false;
      for( int i = 0; i < added.length; i++ ){
        if( prevLineEnd )
          (( ChoiceElement ) added[ i ] ).setOffset( indent );
        prevLineEnd = added[ i ].isLineEnd();
      }
    }
    
    form.appendAll( added, true );
    elems.removeAllElements();
  }
  
  public final String getAccountKey(){
    return accountKey;
  }
  
  public final Form setHint( String text, Form form ){
    // Works only on the message screen (mode 0) with a form; otherwise returns null and leaves the
    // form unchanged.
    if(( mode == 0 ) && ( form != null )){      
      // remove existing hint if needed
      if( hintItem != null )
        form.remove( hintItem ); 
      // A new hint replaces any earlier one.
      hintItem = FormItem.createHint( form, ( short ) 0, text );
      hintItem.enabled = true;
      
      // With no arrow chosen, the hint goes at the end after a spacer two font lines high (height
      // << 1). Otherwise it takes the chosen arrow's place and is anchored there.
      if( focusItem == null ){
        form.append( FormItem.createSpacer( form, Form.font.getHeight() << 1, true ));
        form.append( hintItem );
      } else {
        form.insertAt( hintItem, focusItem );
        form.remove( focusItem );
        hintItem.setAnchored( true );
      }
      
      // The hint is scrolled into view, a new layout is requested and the form is shown again.
      form.scrollTo( hintItem );
      form.setNeedsLayout( true );
      ScreenManager.instance.show( form );
      return form;
    }
    return null;
  }
  
  public final FormItem getHintItem(){
    return hintItem;
  }
  
  public final boolean isBuilt(){
    return built;
  }
  
  public final boolean hasHint(){
    if( hintItem != null )
      return true;
    else 
      return false;
  }
  /**
   * Lays page text into form after the message header, then adds arrows and commands. content
   * holds text parts, and offset decides which part is split off and where the view scrolls.
   */
  public final Form buildPreview( boolean isNew, int offset, Vector content, boolean hideNext, int nextLevel, 
                                 int type, int subType, Form form ){
    
    // A null form returns null before any field is touched.
    if( form == null )
      return null; 
    this.screenType = type;
    this.screenSubtype = subType; 
    
    // Cleared so setHint does not try to remove a hint belonging to an earlier form.
    hintItem = null;
    
    // The prev arrow is added only for a page that is not new, before the text.
    if( !isNew ){
      prevCommand = form.createSoftCommand( Lang.textOf( 139 ));
      leftItem = FormItem.createOption( form, new String[]{ Lang.textOf( 139 ) }, 
                                       new int[]{ 1115680 }, 
                                       new int[]{ 2, 0 }, false, false,
                                       ( short ) Graphics.LEFT );
      form.append( leftItem );
    }
    
    StringBuffer mainPart = new StringBuffer();
    StringBuffer splitPart = null;
    
    // offset 1: last part separate, -1: first part separate, else all together
    if( offset == 1 ){
      // With offset 1 and an empty content vector, size() - 1 is -1, so no part is split off and
      // splitPart stays null. With offset -1, content must hold at least one element, because
      // elementAt(0) throws on an empty Vector.
      for( int i = 0; i < content.size() - 1; i++ )
        mainPart.append(( String ) content.elementAt( i ));
      if(( content.size() - 1 ) >= 0 )
        splitPart = new StringBuffer(( String )content.elementAt( content.size() - 1 ));
    } else if( offset == -1 ){
      if( content.elementAt( 0 ) != null )
        mainPart.append(( String )content.elementAt( 0 ));
      splitPart = new StringBuffer();
      for( int i = 1; i < content.size(); i++ )
        splitPart.append(( String )content.elementAt( i ));          
    } else {
      for( int i = 0; i < content.size(); i++ )
        mainPart.append(( String ) content.elementAt( i ));
    } 
    // Text is laid out like a title-style title: a padding character, then the converted
    // characters.
    String mainText = mainPart.toString();
    mainPart.setLength( 0 );
    if( !StringUtils.isEmpty( mainText )){                
      StringBuffer mainPadded = new StringBuffer();          
      StringUtils.pad( mainPadded, '\ue003', ( short ) 0 );
      mainPadded.append( ( Object ) StringUtils.convert( mainText.toCharArray(), true ) );
      FormElement[] mainItems = StringUtils.layoutText( form, mainPadded.toString().toCharArray(), false, false, Form.font );
      form.appendAll( mainItems, false );
      
      // Offsets 1 and -1 scroll to the last line of the main part; offset 0 instead makes the
      // default focus visible when there is one.
      if( offset == 1 || offset == -1 ) 
        form.scrollTo( mainItems[ mainItems.length - 1 ]); 
      else if( offset == 0 && defaultFocus != null )
        form.ensureVisible( defaultFocus );
      mainPadded.setLength( 0 );
    }
    // The split-off part is laid out the same way, right after the main part.
    if( splitPart != null ){
      String splitText = splitPart.toString();
      splitPart.setLength( 0 );
      if( !StringUtils.isEmpty( splitText )){                
        StringBuffer splitPadded = new StringBuffer();          
        StringUtils.pad( splitPadded, '\ue003', ( short ) 0 );
        splitPadded.append( ( Object ) StringUtils.convert( splitText.toCharArray(), true ) );
        FormElement[] splitItems = StringUtils.layoutText( form, splitPadded.toString().toCharArray(), false, false, Form.font );
        form.appendAll( splitItems, false );
        // With offset -1 the view then moves to the start of the split-off text.
        if( offset == -1 )
          form.scrollTo( splitItems[ 0 ]);
        splitPadded.setLength( 0 );
      }
    }
    
    // Command objects are recreated on every build, and handleCommand compares them by identity,
    // so only those of the latest build are recognised.
    built = true;
    backCommand = form.setBackCommand( Form.DEFAULT_EXIT );
 
    viewCommand = form.addCommand( form.createCommand( Lang.textOf( 184 )));
    editCommand = form.addCommand( form.createCommand( Lang.textOf( 185 )));
    newCommand = form.addCommand( form.createCommand( Lang.textOf( Lang.NEW )));
    openCommand = form.addCommand( form.createCommand( Lang.textOf( 179 )));
    
    // Parsed as type != 1 || (subtype not 3, 4 or 5). Type 2 always gets close, type 1 subtype 4
    // does not, and type 1 subtype 2 does.
    if( screenType != 1 || screenSubtype != 3 && screenSubtype != 5 && screenSubtype != 4 )
      closeCommand = form.addCommand( form.createCommand( Lang.textOf( Lang.DEFAULT_EXIT ))); 

    // The toggle is offered only after the layout has left NORMAL; its label depends on whether
    // the view is WRAPPED.
    if( layoutMode != NORMAL ){
      String label = Lang.textOf( 182 ); 
      if( layoutMode == WRAPPED )
        label = Lang.textOf( 180 );
      toggleCommand = form.addCommand( form.createCommand( label ));
    }
    
    // The next arrow appears only when hideNext is false and nextLevel is at least 1024.
    boolean showNext = !hideNext && nextLevel >= 1024;
    
    if( showNext ){
      nextCommand = form.createSoftCommand( Lang.textOf( 132 )); 
      rightItem = FormItem.createOption( form, new String[]{ Lang.textOf( 132 )}, 
                                        new int[]{ 1115681 }, 
                                        new int[]{ 2, 0 }, false, false, 
                                        ( short ) Graphics.LEFT );
      form.append( rightItem );
    }
    
    // For offsets 1 and -1 the scroll position set above is kept; otherwise lastItem takes focus.
    if( offset != 1 && offset != -1 )  
      form.setFocus( lastItem );
    
    return form;
  }  

  public static final Form createConfirmForm( String title, ListListener owner, Command accept, 
                                             Command cancel, int iconCode ){
    // Title-style title, no color (header icon, no frame), no overflow.
    return createCommandForm( title, accept, cancel, owner, iconCode, true, false, false );
  }
  
  public final Form showCodeEntry( ListListener l, int accindex, MailAccount pAccount, Object ctx, 
                                  Object[] retFrom, Object[] retTo ){
    // Switches to CODE mode and stores the account data in static fields, so the send and cancel
    // handling works on this request. retTo is kept as the target for cancel.
    mode = CODE;
    savedArgs = retTo;
    targetIndex = accindex;
    account = pAccount;
    Form form = new Form( l, (byte)0 );
    context = null;
    form.setDialogMode();
    
    // Input capped at codeLength characters; its enabled flag is cleared before it is appended.
    codeItem = FormItem.createTextInput( form, Lang.textOf( Lang.CODE ), "", codeLength  );
    codeItem.enabled = false;
    form.append( codeItem );
    form.append( FormItem.createLabel( form, Lang.textOf( 222 ), false, true, 0, true, false ));
    form.append( FormItem.createIcon( form, 1116416, "", true ));
    // Fresh command objects each time; the static fields make these the ones handleCommand
    // matches.
    sendCommand = new Command( Lang.textOf( 200 ), Command.OK, 1 );
    cancelKeyCommand = new Command( Lang.textOf( 198 ), Command.BACK, 1 );
    form.addCommand( sendCommand );
    form.setBackCommand( cancelKeyCommand );
    return form;
  }
  
  /**
   * ctx must be a MailAccount. An empty stored signature is prefilled with the YEARLY text, and
   * the stored signature mode preselects the choice.
   */
  public final Form showSignatureSettings( ListListener l, Object ctx, boolean download ){
    // The context set here is the MailAccount whose key the save command uses.
    Form form = new Form( l );
    context = ctx;
    form.setDialogMode();
    form.setSoftKeys( false );
    form.append( FormItem.createCaption( form, Lang.textOf( 52 ), 2 ));
    // The stored signature mode selects which of the two choices starts selected.
    int curr = AccountManager.getSignatureMode( (( MailAccount ) context ).getKey());

    String s = AccountManager.getSignature( (( MailAccount )context ).getKey());
    if( s.length() == 0 )
      s = Lang.textOf( Lang.YEARLY );
    
    String[] choice = new String[]{ Lang.textOf( 156 ), Lang.textOf( 155 )  };
    int[] icons = new int[] { 1117250, 1117251 }; 
    sizeItem = FormItem.createChoice( form, Lang.textOf( 154 ), 1, 
                                     choice,
                                     icons 
                                     );
    // sizeItem holds the mode choice and passwordItem the signature text, despite their names.
    sizeItem.setSelected( curr, true );
    passwordItem = FormItem.createTextField( form, Lang.textOf( 140 ), s, 138412032, 256, 5 );
    // resetValue is called after the field gets its initial text s.
    passwordItem.resetValue();
    form.append( sizeItem );
    form.append( passwordItem );
    // Fresh commands each call; handleCommand matches the static ones from the last build.
    saveCommand = new Command( Lang.textOf( 211 ) , Command.OK, 1 );
    dismissCommand = new Command( Lang.textOf( 198 ), Command.BACK, 1 );
    form.addCommand( saveCommand );
    form.setBackCommand( dismissCommand );
    
    return form;
  }
  
  public static Form createStatusForm( ListListener owner, boolean edit ){
    // Header icon, then a body icon chosen by global setting 16, then a title made of a fixed text
    // and the midlet version.
    Form form = new Form( owner );
    
    form.enableHeader();
    form.append( FormItem.createIcon( form, 1118976, "", false ));
    // A positive global 16 picks one icon; zero or below picks the other.
    if( AccountManager.getGlobalInt( ( short ) 16 ) > 0 )
      form.append( FormItem.createIcon( form, 1120256, "", true ));
    else
      form.append( FormItem.createIcon( form, 1114368, "", true ));
      
    StringBuffer s = new StringBuffer( Lang.textOf( 124 ));
    s.append( AccountManager.midletVersion );

    form.addHeader( FormItem.createTitle( form, s.toString(), false, true, -1, false, 0, false ), true );
    
    form.setStyle( Form.STYLE_PLAIN );
    return form;
  }

  /**
   * Fills a selection list and shows it. RETURN reads the account's choices, PROVIDERS its
   * selectors, and other actions use two fixed entries. mode and context are set before any early
   * return.
   */
  private void showSelection( Object ctx, int action, int preselect, String others ){
    Form form = new Form( this );
    context = ctx;
    form.setSoftKeys( false );
    mode = action;
    // RETURN gets its own labelled select command; other modes use the shared Form.SELECT_COMMAND,
    // and handleCommand accepts either.
    if( action == RETURN )
      selectCommand = form.createCommand( Lang.textOf( 170 ));
    else
      selectCommand = Form.SELECT_COMMAND;
    form.setBackCommand( Form.DEFAULT_BACK );
        
    boolean dataFlag = false;
    // Default entries for actions other than RETURN and PROVIDERS.
    String[] list = new String[]{ Lang.textOf( 195 ), Lang.textOf( 194 ) };
    String[] aliases = null;
    String[][] extraData = null;
    int len = 0;
    
    if( action == RETURN ){
      LabeledList labels = (( MailAccount ) context ).getChoices();
      if( labels == null )
        return;
      
      Object raw;    
      // Raw data is either a name/value table or a Vector of LabeledValue. Anything else, or null
      // choices, returns without showing a form.
      if(( raw = labels.getRawValue() ) instanceof String[][] ){
        extraData = ( String[][] ) raw;
        len = ( extraData != null ? extraData.length : 0 );
      } else if( raw instanceof Vector ){                 
        dataFlag = true;
        Vector vector = ( Vector ) raw;
        len = ( vector != null ? vector.size() : 0 );
        // Vector entries are copied into the same two-column table, so the row loop below reads
        // one shape.
        extraData = new String[ len ][ LabeledList.COLUMN_COUNT ];
        
        for( int i = 0; i < len; i++ ){
          extraData[ i ][ LabeledList.COL_NAME ] = 
            ((LabeledValue) vector.elementAt( i )).label;
          extraData[ i ][ LabeledList.COL_VALUE ] = 
            ((LabeledValue) vector.elementAt( i )).value;
        }
      } else
        return;
      
      String[] choices = labels.getLabels();
      short selectedIndex = ( short ) labels.getSelectedIndex();
      
      // The list item is built once from the labels and reused afterwards.
      if( listItem == null ){
        listItem = FormItem.createList( form, choices, 1116705, 1116704 );
      }
      
      form.append( listItem );
      
      form.setActiveItem( listItem );
      // Restores the stored selection on the reused list.
      listItem.setSelectedIndex( selectedIndex );
    } else if( action == PROVIDERS ){

      // Entry texts are the selector values and aliases are its labels, matched by index.
      LabeledList choices = (( MailAccount ) context ).getSelectors();
      list = choices.getValues();
      aliases = choices.getLabels();      
    }
    
    FormItem firstItem = null;
    FormItem defaultItem = null;
    FormElement elem;
    
    if( action == RETURN ){
      String elementText = null;
      // With no rows, a fixed text is shown instead and focus is cleared below.
      if( len <= 0 )
        form.append( FormItem.createText( form, Lang.textOf( 159 ), false, false ));
      
      FormItem curr = null;
      int[] items = null;
      int[] modes = null;
      
      // Rows from a Vector get an icon and two modes; table rows get none.
      if( dataFlag ){
        items = new int[] { 1120512 }; 
        modes = new int[] { 2, 0  };
        
      }  else {
        items = new int[] { -1 }; 
        modes = new int[] { 0 }; 
      }
      
      for( int i = 0; i < len; i++ ){
        if( dataFlag ){
          // Vector rows show the value, or a fallback text when it is empty, with the name as an
          // extra option. Table rows show the name.
          elementText = ( StringUtils.isEmpty( extraData[ i ][ LabeledList.COL_VALUE ]) ? 
                         Lang.textOf( 148 ) :  extraData[ i ][ LabeledList.COL_VALUE ]);
        }
        else
          elementText = extraData[ i ][ LabeledList.COL_NAME ];
          
        elem = curr = FormItem.createOption( form, new String[]{ elementText }, items, modes, true, false, ( short ) 4 );
        // The row name is what a select sends back through returnWithValues.
        elem.setValueText( extraData[ i ][ LabeledList.COL_NAME ] );  
        if( dataFlag ){
          curr.setOptions( new String[] { extraData[ i ][ LabeledList.COL_NAME ] });
          curr.setMultiple( true, false );
        }
        
        form.append( curr ); 
      }
      // Focus ends on the last row created, or on nothing when there are none.
      form.setFocus( curr );
    } else {  
      for( int i = 0; ( ( list != null ) && ( i < list.length )); i++ ){
        elem = FormItem.createOption( form, new String[]{ list[ i ]}, new int[]{ -1 }, new int[]{ 0 }, 
                                     true, false, ( short ) 4 );          
        // Provider rows carry their alias when the alias array matches the list length. PROFILES
        // rows carry their index as text (first row "0"), and all other rows carry their own text.
        if(( action == PROVIDERS ) && 
          ( aliases != null ) && ( aliases.length == list.length ))
          elem.setValueText( aliases[ i ] );
        else if( action == PROFILES )
          elem.setValueText( String.valueOf( i ));
        else 
          elem.setValueText( list[ i ] );
        // Both focus candidates are the first row, so the first row takes focus whenever the list
        // is non-empty.
        if( i == 0 )
          defaultItem = ( FormItem ) elem;
        if( i == 0 )
          firstItem = ( FormItem ) elem;
        form.append( elem );
      }
      if( firstItem != null )
        form.setFocus( firstItem );
      else if( defaultItem != null )
        form.setFocus( defaultItem );
    }
    ScreenManager.instance.show( form );
  }

  public final void showForm( Object context ){
    showSelection( context, RETURN, 0, null );
  }
  
  public final void showConfirm( Object ctx, boolean deleteMode ){
    // Single-selection choice of two options; mode CONFIRM sends applyCommand and back here.
    Form form = new Form( this, (byte)0 );
    context = ctx;
    mode = CONFIRM;
    form.setSoftKeys( false );
    String[] items = new String[]{ Lang.textOf( 145 ), 
      Lang.textOf( 146 )};
    int[] icons = new int[]{ 1117250, 1117251 };    
    optionItem = FormItem.createChoice( form, Lang.textOf( 144 ), 
                                       1, // single selection
                                       items,
                                       icons
                                       );

    // deleteMode preselects the first option; otherwise the second. handleCommand reports true
    // only for the first.
    optionItem.setSelected( deleteMode ? 0 : 1, true );
    
    form.append( optionItem );
    
    applyCommand = form.createCommand( Lang.textOf( 209 ));
    form.addCommand( applyCommand );
    form.setBackCommand( Form.DEFAULT_BACK );
    
    ScreenManager.instance.show( form );
  }
  
  public final void showProviders( Object ctx ){
    showSelection( ctx, PROVIDERS, 0, null );
  }

  public final void showSettings( Object ctx, boolean offline, boolean expire ){
    // Box state starts from global setting 9. The offline and expire flags ride on the form value,
    // and the confirm handling passes them to onSettingsSaved.
    context = ctx;    
    mode = SETTINGS;
    cancelCommand = new Command( Lang.textOf( 208 ), Command.SCREEN, 1 );
    Object[] objs;
    // The icon code used here is one of the three that createChoiceForm's buildForm path switches
    // into dialog mode.
    Form form = ( Form ) ( objs = createChoiceForm( Lang.textOf( 60 ), new String[]{ Lang.textOf( 53 )}, 
                                                   AccountManager.getGlobalInt( ( short ) 9 ) == 1, 
                                                   Lang.textOf( 217 ), cancelCommand, this, 1114673, false ))[ 0 ];
    
    choiceItem = ( FormItem ) objs[ 1 ];
    confirmCommand = ( Command ) objs[ 2 ];
    form.setValue( new Boolean[]{ new Boolean( offline ), new Boolean( expire ) });
    navigator.showScreen( form );
  }
  
  public static final Form createRadioForm( String title, String[] items, String selected, ListListener owner ){
    // One option per item after a title text. Focus goes to an item equal to selected, or to the
    // first item when selected is empty.
    Form form = new Form( owner, (byte)0 );
    form.setSoftKeys( false );
    form.setDialogMode();
    form.append( FormItem.createText( form, title, false, false ));      
    FormItem item = null;
    for( int i = 0; i < items.length; i++ ){
      form.append( item = FormItem.createOption( form, new String[]{ items[ i ]}, new int[]{ -1 }, new int[]{ 0 }, false, false, ( short ) 4 ));
      if(( items[ i ].equals( selected )) ||
         ( StringUtils.isEmpty( selected ) && i == 0 ))
        form.setFocus( item );
    }
    form.addCommand( Form.SELECT_COMMAND );
    form.setBackCommand( Form.DEFAULT_EXIT );
    return form;
  }
  
  public final void handleCommand( Command command, FormElement item, Form form ){
    // Code-entry and signature commands are checked before mode, so they act in any mode. The back
    // command is next, and the rest is handled per mode.
    if( command == sendCommand ){
      String code = codeItem.getText();
      // A code of any other length, such as 5 characters against 6, is ignored and the form stays.
      if( code.length() != codeLength )
        return;
      
      // Account field 18 is reset to "0" when an account index is known.
      if( targetIndex != -1 )
        AccountManager.setAccountField( targetIndex, 18, "0", true );
      
      if( account != null ){
        // With an account, the code becomes its password and its pending text is cleared. The
        // retry reports the provider number from account field 0, or -1 without an index.
        account.setPassword( ( String ) null, code );
        account.pendingText = "";
        navigator.listener.onLoginRetry( Lang.textOf( Lang.SAVING ), targetIndex == -1 ? -1 : Integer.parseInt( AccountManager.getAccountField( targetIndex, 0 )));
      } else {
        // Without an account, a key is built from account field 6 and the code: "abc" and "123456"
        // give "abc/123456".
        String key = AccountManager.getAccountField( targetIndex, 6 ) + "/" + code;
        navigator.listener.onAccountSaved( targetIndex, key, Lang.textOf( Lang.SAVING ), null);
      }
      
    } else if( command == cancelKeyCommand ){
      // Cancel resets field 18 and navigates to the arguments saved by showCodeEntry.
      AccountManager.setAccountField( targetIndex, 18, "0", true );
      ScreenManager.instance.navigate( savedArgs );
    } else if( command == saveCommand ){
      // A non-empty signature is stored with the chosen mode; an empty one is stored with mode 1.
      if( passwordItem.getText().length() > 0 )
        AccountManager.setSignature( (( MailAccount ) context ).getKey(), sizeItem.getSelected(), passwordItem.getText() );
      else 
        AccountManager.setSignature( (( MailAccount ) context ).getKey(), 1, passwordItem.getText() );
      navigator.showScreen( context );
    } else if( command == dismissCommand ){
      navigator.showScreen( context );
    } else if( command == backCommand ){
      // Back leaves the message view through a return screen, returns no values from a RETURN
      // list, and otherwise goes back to context.
      switch( mode ){      
        case ( short ) 0:
          ScreenManager.instance.navigate( ScreenManager.createReturnScreen( null ));
          break;
        case RETURN:
          navigator.returnWithValues((String[] ) null, false );
          break;
        default:
          navigator.showScreen( context );
          break;
      }
      
    } else {
      switch( mode ){      
        case ( short ) 0:
          // View, open and edit each open a linked screen, numbered 4098, 4100 or 4099, over a
          // rebuilt screen 0 with a return screen.
          if( command == viewCommand ){
            ScreenManager.instance.navigate( ScreenManager.createLinkedScreen( ( short ) 4098, null, 
                                                                             ScreenManager.createScreen( ( short ) 0, ScreenManager.createReturnScreen( null ))
                                                                             , false ));
          } else if( command == openCommand ){
            ScreenManager.instance.navigate( ScreenManager.createLinkedScreen( ( short ) 4100, null, 
                                                                             ScreenManager.createScreen( ( short ) 0, ScreenManager.createReturnScreen( null ))
                                                                             , false ));
          } else if( command == toggleCommand ){
            // Toggle flips between the two non-normal layouts and clears built before the view is
            // rebuilt.
            if( layoutMode == COMPRESSED )
              layoutMode = WRAPPED;
            else
              layoutMode = COMPRESSED;
            built = false;  // forces re-building
            ScreenManager.instance.navigate( ScreenManager.createScreen( ( short ) 0, 
                                                                       ScreenManager.createReturnScreen( null )));
          } else if( command == editCommand ){
            ScreenManager.instance.navigate( ScreenManager.createLinkedScreen( ( short ) 4099, null, 
                                                                             ScreenManager.createScreen( ( short ) 0, ScreenManager.createReturnScreen( null ))
                                                                             , false ));
          } else if( command == newCommand ){
            // With global setting 2 at 1 the choice form is skipped; otherwise it asks first, and
            // its confirm or cancel lands in this same mode-0 branch.
            if( AccountManager.getGlobalInt( ( short ) 2 ) == 1 )
              navigator.returnWithFlags( true, true );
            else {
              cancelCommand = new Command( Lang.textOf( 198 ), Command.SCREEN, 1 );
              Object[] objs;
              Form choiceForm = ( Form ) ( objs = createChoiceForm( Lang.textOf( 58 ), new String[]{ Lang.textOf( 53 )}, 
                                                                   AccountManager.getGlobalInt( ( short ) 2 ) == 1, 
                                                                   Lang.textOf( 209 ), cancelCommand, this, 1114673, true ))[ 0 ];
              
              choiceItem = ( FormItem ) objs[ 1 ];
              confirmCommand = ( Command ) objs[ 2 ];
              
              navigator.showScreen( choiceForm );
            }
          } else if( command == closeCommand ){
            form.setFocus( null );
            navigator.goHome();
          } else if( command == nextCommand ){
            // Remembers the arrow used, so setHint can replace it, then moves to screen 1 or -1.
            focusItem = rightItem;
            ScreenManager.instance.navigate( ScreenManager.createScreen( ( short ) 1, 
                                                                       ScreenManager.createReturnScreen( null )));
          } else if( command == prevCommand ){
            focusItem = leftItem;
            ScreenManager.instance.navigate( ScreenManager.createScreen( ( short ) -1, 
                                                                       ScreenManager.createReturnScreen( null )));
          } else if( command == confirmCommand ){
            // The box counts as checked when getSelected is 0 or more; the setting is saved before
            // returning or going back.
            AccountManager.setGlobalInt( ( short ) 2, choiceItem.getSelected() >=0 ? 1 : 0 );
            AccountManager.commitIfDirty();
            navigator.returnWithFlags( true, true );
          } else if( command == cancelCommand ){
            AccountManager.setGlobalInt( ( short ) 2, choiceItem.getSelected() >=0 ? 1 : 0 );
            AccountManager.commitIfDirty();
            navigator.showScreen( context ); 
          }
          break;
        case RETURN:
        case PROVIDERS:
          // Both select commands land here; RETURN hands back the focused row's value text, or ""
          // when it has none.
          if(( command == selectCommand ) ||
             ( command == Form.SELECT_COMMAND )){
            if( mode == RETURN ){
              String[] next = new String[ 1 ];
              next[ 0 ] = item.getValueText() != null ? item.getValueText() : "";
              navigator.returnWithValues( next, false );
              return;
            }
            if( mode == PROVIDERS ){
              // setSelectedIndex is given the difference between the focused value's index and the
              // current index, as in onItemChanged. The provider is then read at the new selected
              // index.
              LabeledList selector = (( MailAccount ) context ).getSelectors();
              int shift = selector.indexOf( form.getFocused().getValueText() ) - selector.getSelectedIndex();
              selector.setSelectedIndex( shift );
              String provider = selector.getValues()[( short ) selector.getSelectedIndex() ];
              // The "none" entry is reported under the default server text in the return screen's
              // message.
              if( provider.equals( Lang.textOf( Lang.DEFAULT_SERVER_NONE ))) 
                provider = Lang.textOf( Lang.DEFAULT_SERVER );
              ScreenManager.instance.navigate( ScreenManager.createReturnScreen( Lang.textOf( 228, new String[]{ provider  })));
            }
          }  else if( command == Form.DEFAULT_BACK ){
            if( mode == RETURN ) {
              navigator.returnWithValues((String[]) null, false );
              return;
            }
            if( mode == PROVIDERS ) {
              ScreenManager.instance.navigate( ScreenManager.createReturnScreen( null ));
              return;
            }
          }
          break;
        case CONFIRM:
          // true only when the first option is selected.
          boolean indicator = (( optionItem.getSelected() == 0 ));
          if( command == applyCommand ){
            navigator.returnWithValue( indicator, "" );
            return;
          } else if( command == Form.DEFAULT_BACK )
            ScreenManager.instance.navigate( ScreenManager.createReturnScreen( null ));
          break;
        case SETTINGS:
          // Setting 9 is stored for any command arriving in this mode, before the confirm and
          // cancel commands are told apart.
          AccountManager.setGlobalInt( ( short ) 9, choiceItem.getSelected() >=0 ? 1 : 0 );
          AccountManager.commitIfDirty();      
          if( command == confirmCommand ){
            // The form value set by showSettings holds the offline and expire flags, in that
            // order.
            Boolean[] vals = (Boolean[]) form.getValue();
            navigator.listener.onSettingsSaved( vals[ 0 ].booleanValue(), vals[ 1 ].booleanValue());
          } else if( command == cancelCommand ){
            navigator.showScreen( context );
          }
          break;  
      }
    }
  }
  
  public final Command[] getCommands( FormElement fi, Form form )
  {
    // On the message screen the arrows offer their own command. RETURN and PROVIDERS offer select
    // on any item whose kind is not 2. Every other case gets an empty array.
    Vector commands = new Vector();
    if( mode == 0 ){
      if( fi == leftItem ) 
        commands.addElement( prevCommand );
      else if( fi ==  rightItem )
        commands.addElement( nextCommand );
    } else if(( mode == RETURN || mode == PROVIDERS ) && 
             fi != null && fi.getKind() != 2 )  
      commands.addElement( selectCommand );
    
    if( commands.size() == 0 )
      return new Command[ 0 ]; 
    Command[] comList = new Command[ commands.size() ];
    commands.copyInto( comList );
    return comList;  
  }
  
  public final void onItemChanged( FormElement fi ){
    // Reacts only to the reused list item. A list index inside the label count updates the stored
    // selection, and the selection screen is rebuilt either way.
    if( fi == listItem ){
      short index;
      if(( index = listItem.getIndex() ) < ((MailAccount) context ).getChoices().getLabels().length ){
        LabeledList list = (( MailAccount) context ).getChoices();
        list.setSelectedIndex( index - list.getSelectedIndex() );
      }
      showForm( context );
    }
  }
  
  public final boolean isSelectable(){
    return false;
  }
  
}
