/*
 * Keeps mail accounts as string arrays in a class-wide list, mirrored to record storage as
 * "ACCT-0", "ACCT-1" and so on, beside a 37-field global settings record. initialize must run
 * first: it registers provider name keys, picks a server environment from the ProjectEnv property,
 * parses the provider configuration strings into a lookup table, loads the global and account
 * records, and then keeps, upgrades or wipes storage according to the stored version. Account
 * setters write through only when asked, and global setters never do, so saveAccount and
 * commitIfDirty store pending changes. Provider queries scan the table by the id in column 8, and
 * passwords are encrypted with a key built from a random global seed and the account's field 5.
 * Date formatting, an MD5 helper and listener bookkeeping live in the same class.
 */
package emailapp.accounts;

import emailapp.events.AccountListener;
import emailapp.res.Lang;
import emailapp.storage.RecordSession;
import emailapp.ui.Form;
import emailapp.util.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Every member is static, so the state below is shared by all callers; initialize builds it and
 * the other methods read it.
 */
public final class AccountManager {
    /**
     * Indexed by provider id in setSelectedProvider to choose the language and resource set, and
     * passed whole to StringUtils.registerResources; an id of 12 or more has no entry here.
     */
    public static final String PROVIDER_IDS[] = {
        "AOL", "windows_live", "YMail", "generic", "SBCYahoo", "AIM", "bellsouth", "rogers", "gmail", "ovi", 
        "googlemail", "attmail"
    };
    /**
     * Keys of the only configuration rows that reach providerTable, in the order the rows are
     * stored there. loadProviderTables looks each up as "email" plus the key, and the row of the
     * first key supplies defaultProvider.
     */
    private static String SPECIAL_PROVIDER_KEYS[] = {
        "rogers", "YMail", "windows_live"
    };
    /**
     * Column 8 of the first providerTable row; with the rows as written, the first key's row has
     * "7" in config field 9, so this holds 7.
     */
    private static short defaultProvider;
    /**
     * Returned by getCurrentId only while no account is selected; stays -1 until setCurrentId
     * changes it.
     */
    private static int currentId = -1;
    /**
     * Read by position in getDomainSuffix; positions past the end give "" there instead of an
     * exception.
     */
    private static String DOMAIN_SUFFIXES[] = {
        "", "", "", "", "", "", "@bellsouth.net", "", "", "@earthlink.net", 
        "@comcast.net", "@netzero.com", "@mindspring.com", "@juno.com", "@adelphia.net", "@att.net", "@charter.net", "@cox.net", "@cs.com", "@mac.com", 
        "@optonline.net", "@rr.com", "@sbcglobal.net", "@verizon.net", "@hotpop.com", "@telus.net", "@sympatico.ca", "", "@videotron.ca", "", 
        "@ovi.com", ""
    };
    public static final String HOTMAIL_DOMAINS[] = {
        "@hotmail.com", "@msn.com", "@live.com"
    };
    public static final String GMAIL_DOMAINS[] = {
        "@gmail.com"
    };
    public static final String GOOGLEMAIL_DOMAINS[] = {
        "@googlemail.com"
    };
    public static final String SBC_DOMAINS[] = {
        "@sbcglobal.net"
    };
    public static final String ROGERS_DOMAINS[] = {
        "@rogers.com", "@nl.rogers.com"
    };
    public static String lastEmail = "";
    public static int maxRetries = 5;
    /**
     * Each row is a ';'-separated record split by StringUtils.splitFields. Field 0 is "email" plus
     * the provider key, field 1 is the name key looked up in providerIdsByName, field 2 is
     * overwritten with the server URL for the chosen environment, and field 9 is the numeric
     * provider id. Rows whose values are literal ${...} text are split like the others but never
     * named in SPECIAL_PROVIDER_KEYS, so they stay out of providerTable.
     */
    private static final String PROVIDER_CONFIGS[] = {
        "emailYMail;PROVIDER_NAME_YAHOO;@NET_URL_0@;2;1;1;3;0;0;0;0;97;16;300;0;1;0;0;0;0;0;Yahoo;0;2;1;${net.0.interapp_id};${net.0.usesFindService};${net.0.disableFindServiceWarning};${net.0.disableGenericAccAdvisory};1;0;",
        "emailwindows_live;PROVIDER_NAME_HOTMAIL;@NET_URL_1@;1;2;1;2;0;1;1;0;64;16;300;0;1;0;0;0;0;0;Hotmail;0;1;0;${net.1.interapp_id};${net.1.usesFindService};${net.1.disableFindServiceWarning};${net.1.disableGenericAccAdvisory};2;0;",
        "emailrogers;PROVIDER_NAME_ROGERS;@NET_URL_2@;7;1;1;0;0;0;7;0;97;16;300;0;1;0;0;0;0;0;rogerscom;0;0;1;${net.2.interapp_id};${net.2.usesFindService};${net.2.disableFindServiceWarning};${net.2.disableGenericAccAdvisory};0;0;",
        "email${net.3.set.name};${net.3.name};@NET_URL_3@;${net.3.brand};${net.3.prepopulate};${net.3.default.enable.notifications};${net.3.SelIconIndex};${net.3.isGeneric};${net.3.can.save.pwd};${net.3.providerID};${net.3.providerPortalUrl};${net.3.length.username};${net.3.length.password};${net.3.length.subject};${net.3.disable_enhanced_password};${net.3.default_signature_on_off};${net.3.display_unseen_messages};${net.3.display_sender_email_address};${net.3.copy_email_to_trash_before_delete};${net.3.uses_virtual_trash_mailbox};${net.3.uses_local_sent_mailbox};${net.3.external_service_name};0;${net.3.support.other.domains};${net.3.softkey_gradient_vertical};${net.3.interapp_id};${net.3.usesFindService};${net.3.disableFindServiceWarning};${net.3.disableGenericAccAdvisory};${net.3.terms.of.use.frequency};${net.3.terms.of.use.time};",
        "email${net.4.set.name};${net.4.name};@NET_URL_4@;${net.4.brand};${net.4.prepopulate};${net.4.default.enable.notifications};${net.4.SelIconIndex};${net.4.isGeneric};${net.4.can.save.pwd};${net.4.providerID};${net.4.providerPortalUrl};${net.4.length.username};${net.4.length.password};${net.4.length.subject};${net.4.disable_enhanced_password};${net.4.default_signature_on_off};${net.4.display_unseen_messages};${net.4.display_sender_email_address};${net.4.copy_email_to_trash_before_delete};${net.4.uses_virtual_trash_mailbox};${net.4.uses_local_sent_mailbox};${net.4.external_service_name};0;${net.4.support.other.domains};${net.4.softkey_gradient_vertical};${net.4.interapp_id};${net.4.usesFindService};${net.4.disableFindServiceWarning};${net.4.disableGenericAccAdvisory};${net.4.terms.of.use.frequency};${net.4.terms.of.use.time};",
        "email${net.6.set.name};${net.6.name};@NET_URL_6@;${net.6.brand};${net.6.prepopulate};${net.6.default.enable.notifications};${net.6.SelIconIndex};${net.6.isGeneric};${net.6.can.save.pwd};${net.6.providerID};${net.6.providerPortalUrl};${net.6.length.username};${net.6.length.password};${net.6.length.subject};${net.6.disable_enhanced_password};${net.6.default_signature_on_off};${net.6.display_unseen_messages};${net.6.display_sender_email_address};${net.6.copy_email_to_trash_before_delete};${net.6.uses_virtual_trash_mailbox};${net.6.uses_local_sent_mailbox};${net.6.external_service_name};0;${net.6.support.other.domains};${net.6.softkey_gradient_vertical};${net.6.interapp_id};${net.6.usesFindService};${net.6.disableFindServiceWarning};${net.6.disableGenericAccAdvisory};${net.6.terms.of.use.frequency};${net.6.terms.of.use.time};",
        "email${net.7.set.name};${net.7.name};@NET_URL_7@;${net.7.brand};${net.7.prepopulate};${net.7.default.enable.notifications};${net.7.SelIconIndex};${net.7.isGeneric};${net.7.can.save.pwd};${net.7.providerID};${net.7.providerPortalUrl};${net.7.length.username};${net.7.length.password};${net.7.length.subject};${net.7.disable_enhanced_password};${net.7.default_signature_on_off};${net.7.display_unseen_messages};${net.7.display_sender_email_address};${net.7.copy_email_to_trash_before_delete};${net.7.uses_virtual_trash_mailbox};${net.7.uses_local_sent_mailbox};${net.7.external_service_name};1;${net.7.support.other.domains};${net.7.softkey_gradient_vertical};${net.7.interapp_id};${net.7.usesFindService};${net.7.disableFindServiceWarning};${net.7.disableGenericAccAdvisory};${net.7.terms.of.use.frequency};${net.7.terms.of.use.time};",
        "email${net.8.set.name};${net.8.name};@NET_URL_8@;${net.8.brand};${net.8.prepopulate};${net.8.default.enable.notifications};${net.8.SelIconIndex};${net.8.isGeneric};${net.8.can.save.pwd};${net.8.providerID};${net.8.providerPortalUrl};${net.8.length.username};${net.8.length.password};${net.8.length.subject};${net.8.disable_enhanced_password};${net.8.default_signature_on_off};${net.8.display_unseen_messages};${net.8.display_sender_email_address};${net.8.copy_email_to_trash_before_delete};${net.8.uses_virtual_trash_mailbox};${net.8.uses_local_sent_mailbox};${net.8.external_service_name};1;${net.8.support.other.domains};${net.8.softkey_gradient_vertical};${net.8.interapp_id};${net.8.usesFindService};${net.8.disableFindServiceWarning};${net.8.disableGenericAccAdvisory};${net.8.terms.of.use.frequency};${net.8.terms.of.use.time};",
        "email${net.9.set.name};${net.9.name};@NET_URL_9@;${net.9.brand};${net.9.prepopulate};${net.9.default.enable.notifications};${net.9.SelIconIndex};${net.9.isGeneric};${net.9.can.save.pwd};${net.9.providerID};${net.9.providerPortalUrl};${net.9.length.username};${net.9.length.password};${net.9.length.subject};${net.9.disable_enhanced_password};${net.9.default_signature_on_off};${net.9.display_unseen_messages};${net.9.display_sender_email_address};${net.9.copy_email_to_trash_before_delete};${net.9.uses_virtual_trash_mailbox};${net.9.uses_local_sent_mailbox};${net.9.external_service_name};1;${net.9.support.other.domains};${net.9.softkey_gradient_vertical};${net.9.interapp_id};${net.9.usesFindService};${net.9.disableFindServiceWarning};${net.9.disableGenericAccAdvisory};${net.9.terms.of.use.frequency};${net.9.terms.of.use.time};",
        "email${net.10.set.name};${net.10.name};@NET_URL_10@;${net.10.brand};${net.10.prepopulate};${net.10.default.enable.notifications};${net.10.SelIconIndex};${net.10.isGeneric};${net.10.can.save.pwd};${net.10.providerID};${net.10.providerPortalUrl};${net.10.length.username};${net.10.length.password};${net.10.length.subject};${net.10.disable_enhanced_password};${net.10.default_signature_on_off};${net.10.display_unseen_messages};${net.10.display_sender_email_address};${net.10.copy_email_to_trash_before_delete};${net.10.uses_virtual_trash_mailbox};${net.10.uses_local_sent_mailbox};${net.10.external_service_name};1;${net.10.support.other.domains};${net.10.softkey_gradient_vertical};${net.10.interapp_id};${net.10.usesFindService};${net.10.disableFindServiceWarning};${net.10.disableGenericAccAdvisory};${net.10.terms.of.use.frequency};${net.10.terms.of.use.time};",
        "email${net.11.set.name};${net.11.name};@NET_URL_11@;${net.11.brand};${net.11.prepopulate};${net.11.default.enable.notifications};${net.11.SelIconIndex};${net.11.isGeneric};${net.11.can.save.pwd};${net.11.providerID};${net.11.providerPortalUrl};${net.11.length.username};${net.11.length.password};${net.11.length.subject};${net.11.disable_enhanced_password};${net.11.default_signature_on_off};${net.11.display_unseen_messages};${net.11.display_sender_email_address};${net.11.copy_email_to_trash_before_delete};${net.11.uses_virtual_trash_mailbox};${net.11.uses_local_sent_mailbox};${net.11.external_service_name};1;${net.11.support.other.domains};${net.11.softkey_gradient_vertical};${net.11.interapp_id};${net.11.usesFindService};${net.11.disableFindServiceWarning};${net.11.disableGenericAccAdvisory};${net.11.terms.of.use.frequency};${net.11.terms.of.use.time};",
        "email${net.12.set.name};${net.12.name};@NET_URL_12@;${net.12.brand};${net.12.prepopulate};${net.12.default.enable.notifications};${net.12.SelIconIndex};${net.12.isGeneric};${net.12.can.save.pwd};${net.12.providerID};${net.12.providerPortalUrl};${net.12.length.username};${net.12.length.password};${net.12.length.subject};${net.12.disable_enhanced_password};${net.12.default_signature_on_off};${net.12.display_unseen_messages};${net.12.display_sender_email_address};${net.12.copy_email_to_trash_before_delete};${net.12.uses_virtual_trash_mailbox};${net.12.uses_local_sent_mailbox};${net.12.external_service_name};${net.12.isUnbranded};${net.12.support.other.domains};${net.12.softkey_gradient_vertical};${net.12.interapp_id};${net.12.usesFindService};${net.12.disableFindServiceWarning};${net.12.disableGenericAccAdvisory};${net.12.terms.of.use.frequency};${net.12.terms.of.use.time};",
        "email${net.13.set.name};${net.13.name};@NET_URL_13@;${net.13.brand};${net.13.prepopulate};${net.13.default.enable.notifications};${net.13.SelIconIndex};${net.13.isGeneric};${net.13.can.save.pwd};${net.13.providerID};${net.13.providerPortalUrl};${net.13.length.username};${net.13.length.password};${net.13.length.subject};${net.13.disable_enhanced_password};${net.13.default_signature_on_off};${net.13.display_unseen_messages};${net.13.display_sender_email_address};${net.13.copy_email_to_trash_before_delete};${net.13.uses_virtual_trash_mailbox};${net.13.uses_local_sent_mailbox};${net.13.external_service_name};${net.13.isUnbranded};${net.13.support.other.domains};${net.13.softkey_gradient_vertical};${net.13.interapp_id};${net.13.usesFindService};${net.13.disableFindServiceWarning};${net.13.disableGenericAccAdvisory};${net.13.terms.of.use.frequency};${net.13.terms.of.use.time};",
        "email${net.14.set.name};${net.14.name};@NET_URL_14@;${net.14.brand};${net.14.prepopulate};${net.14.default.enable.notifications};${net.14.SelIconIndex};${net.14.isGeneric};${net.14.can.save.pwd};${net.14.providerID};${net.14.providerPortalUrl};${net.14.length.username};${net.14.length.password};${net.14.length.subject};${net.14.disable_enhanced_password};${net.14.default_signature_on_off};${net.14.display_unseen_messages};${net.14.display_sender_email_address};${net.14.copy_email_to_trash_before_delete};${net.14.uses_virtual_trash_mailbox};${net.14.uses_local_sent_mailbox};${net.14.external_service_name};${net.14.isUnbranded};${net.14.support.other.domains};${net.14.softkey_gradient_vertical};${net.14.interapp_id};${net.14.usesFindService};${net.14.disableFindServiceWarning};${net.14.disableGenericAccAdvisory};${net.14.terms.of.use.frequency};${net.14.terms.of.use.time};",
        "email${net.15.set.name};${net.15.name};@NET_URL_15@;${net.15.brand};${net.15.prepopulate};${net.15.default.enable.notifications};${net.15.SelIconIndex};${net.15.isGeneric};${net.15.can.save.pwd};${net.15.providerID};${net.15.providerPortalUrl};${net.15.length.username};${net.15.length.password};${net.15.length.subject};${net.15.disable_enhanced_password};${net.15.default_signature_on_off};${net.15.display_unseen_messages};${net.15.display_sender_email_address};${net.15.copy_email_to_trash_before_delete};${net.15.uses_virtual_trash_mailbox};${net.15.uses_local_sent_mailbox};${net.15.external_service_name};${net.15.isUnbranded};${net.15.support.other.domains};${net.15.softkey_gradient_vertical};${net.15.interapp_id};${net.15.usesFindService};${net.15.disableFindServiceWarning};${net.15.disableGenericAccAdvisory};${net.15.terms.of.use.frequency};${net.15.terms.of.use.time};",
        "email${net.16.set.name};${net.16.name};@NET_URL_16@;${net.16.brand};${net.16.prepopulate};${net.16.default.enable.notifications};${net.16.SelIconIndex};${net.16.isGeneric};${net.16.can.save.pwd};${net.16.providerID};${net.16.providerPortalUrl};${net.16.length.username};${net.16.length.password};${net.16.length.subject};${net.16.disable_enhanced_password};${net.16.default_signature_on_off};${net.16.display_unseen_messages};${net.16.display_sender_email_address};${net.16.copy_email_to_trash_before_delete};${net.16.uses_virtual_trash_mailbox};${net.16.uses_local_sent_mailbox};${net.16.external_service_name};${net.16.isUnbranded};${net.16.support.other.domains};${net.16.softkey_gradient_vertical};${net.16.interapp_id};${net.16.usesFindService};${net.16.disableFindServiceWarning};${net.16.disableGenericAccAdvisory};${net.16.terms.of.use.frequency};${net.16.terms.of.use.time};",
        "email${net.17.set.name};${net.17.name};@NET_URL_17@;${net.17.brand};${net.17.prepopulate};${net.17.default.enable.notifications};${net.17.SelIconIndex};${net.17.isGeneric};${net.17.can.save.pwd};${net.17.providerID};${net.17.providerPortalUrl};${net.17.length.username};${net.17.length.password};${net.17.length.subject};${net.17.disable_enhanced_password};${net.17.default_signature_on_off};${net.17.display_unseen_messages};${net.17.display_sender_email_address};${net.17.copy_email_to_trash_before_delete};${net.17.uses_virtual_trash_mailbox};${net.17.uses_local_sent_mailbox};${net.17.external_service_name};${net.17.isUnbranded};${net.17.support.other.domains};${net.17.softkey_gradient_vertical};${net.17.interapp_id};${net.17.usesFindService};${net.17.disableFindServiceWarning};${net.17.disableGenericAccAdvisory};${net.17.terms.of.use.frequency};${net.17.terms.of.use.time};",
        "email${net.18.set.name};${net.18.name};@NET_URL_18@;${net.18.brand};${net.18.prepopulate};${net.18.default.enable.notifications};${net.18.SelIconIndex};${net.18.isGeneric};${net.18.can.save.pwd};${net.18.providerID};${net.18.providerPortalUrl};${net.18.length.username};${net.18.length.password};${net.18.length.subject};${net.18.disable_enhanced_password};${net.18.default_signature_on_off};${net.18.display_unseen_messages};${net.18.display_sender_email_address};${net.18.copy_email_to_trash_before_delete};${net.18.uses_virtual_trash_mailbox};${net.18.uses_local_sent_mailbox};${net.18.external_service_name};${net.18.isUnbranded};${net.18.support.other.domains};${net.18.softkey_gradient_vertical};${net.18.interapp_id};${net.18.usesFindService};${net.18.disableFindServiceWarning};${net.18.disableGenericAccAdvisory};${net.18.terms.of.use.frequency};${net.18.terms.of.use.time};",
        "email${net.19.set.name};${net.19.name};@NET_URL_19@;${net.19.brand};${net.19.prepopulate};${net.19.default.enable.notifications};${net.19.SelIconIndex};${net.19.isGeneric};${net.19.can.save.pwd};${net.19.providerID};${net.19.providerPortalUrl};${net.19.length.username};${net.19.length.password};${net.19.length.subject};${net.19.disable_enhanced_password};${net.19.default_signature_on_off};${net.19.display_unseen_messages};${net.19.display_sender_email_address};${net.19.copy_email_to_trash_before_delete};${net.19.uses_virtual_trash_mailbox};${net.19.uses_local_sent_mailbox};${net.19.external_service_name};${net.19.isUnbranded};${net.19.support.other.domains};${net.19.softkey_gradient_vertical};${net.19.interapp_id};${net.19.usesFindService};${net.19.disableFindServiceWarning};${net.19.disableGenericAccAdvisory};${net.19.terms.of.use.frequency};${net.19.terms.of.use.time};",
        "email${net.20.set.name};${net.20.name};@NET_URL_20@;${net.20.brand};${net.20.prepopulate};${net.20.default.enable.notifications};${net.20.SelIconIndex};${net.20.isGeneric};${net.20.can.save.pwd};${net.20.providerID};${net.20.providerPortalUrl};${net.20.length.username};${net.20.length.password};${net.20.length.subject};${net.20.disable_enhanced_password};${net.20.default_signature_on_off};${net.20.display_unseen_messages};${net.20.display_sender_email_address};${net.20.copy_email_to_trash_before_delete};${net.20.uses_virtual_trash_mailbox};${net.20.uses_local_sent_mailbox};${net.20.external_service_name};${net.20.isUnbranded};${net.20.support.other.domains};${net.20.softkey_gradient_vertical};${net.20.interapp_id};${net.20.usesFindService};${net.20.disableFindServiceWarning};${net.20.disableGenericAccAdvisory};${net.20.terms.of.use.frequency};${net.20.terms.of.use.time};",
        "email${net.21.set.name};${net.21.name};@NET_URL_21@;${net.21.brand};${net.21.prepopulate};${net.21.default.enable.notifications};${net.21.SelIconIndex};${net.21.isGeneric};${net.21.can.save.pwd};${net.21.providerID};${net.21.providerPortalUrl};${net.21.length.username};${net.21.length.password};${net.21.length.subject};${net.21.disable_enhanced_password};${net.21.default_signature_on_off};${net.21.display_unseen_messages};${net.21.display_sender_email_address};${net.21.copy_email_to_trash_before_delete};${net.21.uses_virtual_trash_mailbox};${net.21.uses_local_sent_mailbox};${net.21.external_service_name};${net.21.isUnbranded};${net.21.support.other.domains};${net.21.softkey_gradient_vertical};${net.21.interapp_id};${net.21.usesFindService};${net.21.disableFindServiceWarning};${net.21.disableGenericAccAdvisory};${net.21.terms.of.use.frequency};${net.21.terms.of.use.time};",
        "email${net.22.set.name};${net.22.name};@NET_URL_22@;${net.22.brand};${net.22.prepopulate};${net.22.default.enable.notifications};${net.22.SelIconIndex};${net.22.isGeneric};${net.22.can.save.pwd};${net.22.providerID};${net.22.providerPortalUrl};${net.22.length.username};${net.22.length.password};${net.22.length.subject};${net.22.disable_enhanced_password};${net.22.default_signature_on_off};${net.22.display_unseen_messages};${net.22.display_sender_email_address};${net.22.copy_email_to_trash_before_delete};${net.22.uses_virtual_trash_mailbox};${net.22.uses_local_sent_mailbox};${net.22.external_service_name};${net.22.isUnbranded};${net.22.support.other.domains};${net.22.softkey_gradient_vertical};${net.22.interapp_id};${net.22.usesFindService};${net.22.disableFindServiceWarning};${net.22.disableGenericAccAdvisory};${net.22.terms.of.use.frequency};${net.22.terms.of.use.time};",
        "email${net.23.set.name};${net.23.name};@NET_URL_23@;${net.23.brand};${net.23.prepopulate};${net.23.default.enable.notifications};${net.23.SelIconIndex};${net.23.isGeneric};${net.23.can.save.pwd};${net.23.providerID};${net.23.providerPortalUrl};${net.23.length.username};${net.23.length.password};${net.23.length.subject};${net.23.disable_enhanced_password};${net.23.default_signature_on_off};${net.23.display_unseen_messages};${net.23.display_sender_email_address};${net.23.copy_email_to_trash_before_delete};${net.23.uses_virtual_trash_mailbox};${net.23.uses_local_sent_mailbox};${net.23.external_service_name};${net.23.isUnbranded};${net.23.support.other.domains};${net.23.softkey_gradient_vertical};${net.23.interapp_id};${net.23.usesFindService};${net.23.disableFindServiceWarning};${net.23.disableGenericAccAdvisory};${net.23.terms.of.use.frequency};${net.23.terms.of.use.time};",
        "email${net.24.set.name};${net.24.name};@NET_URL_24@;${net.24.brand};${net.24.prepopulate};${net.24.default.enable.notifications};${net.24.SelIconIndex};${net.24.isGeneric};${net.24.can.save.pwd};${net.24.providerID};${net.24.providerPortalUrl};${net.24.length.username};${net.24.length.password};${net.24.length.subject};${net.24.disable_enhanced_password};${net.24.default_signature_on_off};${net.24.display_unseen_messages};${net.24.display_sender_email_address};${net.24.copy_email_to_trash_before_delete};${net.24.uses_virtual_trash_mailbox};${net.24.uses_local_sent_mailbox};${net.24.external_service_name};${net.24.isUnbranded};${net.24.support.other.domains};${net.24.softkey_gradient_vertical};${net.24.interapp_id};${net.24.usesFindService};${net.24.disableFindServiceWarning};${net.24.disableGenericAccAdvisory};${net.24.terms.of.use.frequency};${net.24.terms.of.use.time};",
        "email${net.25.set.name};${net.25.name};@NET_URL_25@;${net.25.brand};${net.25.prepopulate};${net.25.default.enable.notifications};${net.25.SelIconIndex};${net.25.isGeneric};${net.25.can.save.pwd};${net.25.providerID};${net.25.providerPortalUrl};${net.25.length.username};${net.25.length.password};${net.25.length.subject};${net.25.disable_enhanced_password};${net.25.default_signature_on_off};${net.25.display_unseen_messages};${net.25.display_sender_email_address};${net.25.copy_email_to_trash_before_delete};${net.25.uses_virtual_trash_mailbox};${net.25.uses_local_sent_mailbox};${net.25.external_service_name};${net.25.isUnbranded};${net.25.support.other.domains};${net.25.softkey_gradient_vertical};${net.25.interapp_id};${net.25.usesFindService};${net.25.disableFindServiceWarning};${net.25.disableGenericAccAdvisory};${net.25.terms.of.use.frequency};${net.25.terms.of.use.time};",
        "email${net.26.set.name};${net.26.name};@NET_URL_26@;${net.26.brand};${net.26.prepopulate};${net.26.default.enable.notifications};${net.26.SelIconIndex};${net.26.isGeneric};${net.26.can.save.pwd};${net.26.providerID};${net.26.providerPortalUrl};${net.26.length.username};${net.26.length.password};${net.26.length.subject};${net.26.disable_enhanced_password};${net.26.default_signature_on_off};${net.26.display_unseen_messages};${net.26.display_sender_email_address};${net.26.copy_email_to_trash_before_delete};${net.26.uses_virtual_trash_mailbox};${net.26.uses_local_sent_mailbox};${net.26.external_service_name};${net.26.isUnbranded};${net.26.support.other.domains};${net.26.softkey_gradient_vertical};${net.26.interapp_id};${net.26.usesFindService};${net.26.disableFindServiceWarning};${net.26.disableGenericAccAdvisory};${net.26.terms.of.use.frequency};${net.26.terms.of.use.time};",
        "email${net.27.set.name};${net.27.name};@NET_URL_27@;${net.27.brand};${net.27.prepopulate};${net.27.default.enable.notifications};${net.27.SelIconIndex};${net.27.isGeneric};${net.27.can.save.pwd};${net.27.providerID};${net.27.providerPortalUrl};${net.27.length.username};${net.27.length.password};${net.27.length.subject};${net.27.disable_enhanced_password};${net.27.default_signature_on_off};${net.27.display_unseen_messages};${net.27.display_sender_email_address};${net.27.copy_email_to_trash_before_delete};${net.27.uses_virtual_trash_mailbox};${net.27.uses_local_sent_mailbox};${net.27.external_service_name};${net.27.isUnbranded};${net.27.support.other.domains};${net.27.softkey_gradient_vertical};${net.27.interapp_id};${net.27.usesFindService};${net.27.disableFindServiceWarning};${net.27.disableGenericAccAdvisory};${net.27.terms.of.use.frequency};${net.27.terms.of.use.time};",
        "email${net.28.set.name};${net.28.name};@NET_URL_28@;${net.28.brand};${net.28.prepopulate};${net.28.default.enable.notifications};${net.28.SelIconIndex};${net.28.isGeneric};${net.28.can.save.pwd};${net.28.providerID};${net.28.providerPortalUrl};${net.28.length.username};${net.28.length.password};${net.28.length.subject};${net.28.disable_enhanced_password};${net.28.default_signature_on_off};${net.28.display_unseen_messages};${net.28.display_sender_email_address};${net.28.copy_email_to_trash_before_delete};${net.28.uses_virtual_trash_mailbox};${net.28.uses_local_sent_mailbox};${net.28.external_service_name};${net.28.isUnbranded};${net.28.support.other.domains};${net.28.softkey_gradient_vertical};${net.28.interapp_id};${net.28.usesFindService};${net.28.disableFindServiceWarning};${net.28.disableGenericAccAdvisory};${net.28.terms.of.use.frequency};${net.28.terms.of.use.time};",
        "email${net.29.set.name};${net.29.name};@NET_URL_29@;${net.29.brand};${net.29.prepopulate};${net.29.default.enable.notifications};${net.29.SelIconIndex};${net.29.isGeneric};${net.29.can.save.pwd};${net.29.providerID};${net.29.providerPortalUrl};${net.29.length.username};${net.29.length.password};${net.29.length.subject};${net.29.disable_enhanced_password};${net.29.default_signature_on_off};${net.29.display_unseen_messages};${net.29.display_sender_email_address};${net.29.copy_email_to_trash_before_delete};${net.29.uses_virtual_trash_mailbox};${net.29.uses_local_sent_mailbox};${net.29.external_service_name};${net.29.isUnbranded};${net.29.support.other.domains};${net.29.softkey_gradient_vertical};${net.29.interapp_id};${net.29.usesFindService};${net.29.disableFindServiceWarning};${net.29.disableGenericAccAdvisory};${net.29.terms.of.use.frequency};${net.29.terms.of.use.time};",
        "email${net.30.set.name};${net.30.name};@NET_URL_30@;${net.30.brand};${net.30.prepopulate};${net.30.default.enable.notifications};${net.30.SelIconIndex};${net.30.isGeneric};${net.30.can.save.pwd};${net.30.providerID};${net.30.providerPortalUrl};${net.30.length.username};${net.30.length.password};${net.30.length.subject};${net.30.disable_enhanced_password};${net.30.default_signature_on_off};${net.30.display_unseen_messages};${net.30.display_sender_email_address};${net.30.copy_email_to_trash_before_delete};${net.30.uses_virtual_trash_mailbox};${net.30.uses_local_sent_mailbox};${net.30.external_service_name};${net.30.isUnbranded};${net.30.support.other.domains};${net.30.softkey_gradient_vertical};${net.30.interapp_id};${net.30.usesFindService};${net.30.disableFindServiceWarning};${net.30.disableGenericAccAdvisory};${net.30.terms.of.use.frequency};${net.30.terms.of.use.time};",
        "email${net.31.set.name};${net.31.name};@NET_URL_31@;${net.31.brand};${net.31.prepopulate};${net.31.default.enable.notifications};${net.31.SelIconIndex};${net.31.isGeneric};${net.31.can.save.pwd};${net.31.providerID};${net.31.providerPortalUrl};${net.31.length.username};${net.31.length.password};${net.31.length.subject};${net.31.disable_enhanced_password};${net.31.default_signature_on_off};${net.31.display_unseen_messages};${net.31.display_sender_email_address};${net.31.copy_email_to_trash_before_delete};${net.31.uses_virtual_trash_mailbox};${net.31.uses_local_sent_mailbox};${net.31.external_service_name};${net.31.isUnbranded};${net.31.support.other.domains};${net.31.softkey_gradient_vertical};${net.31.interapp_id};${net.31.usesFindService};${net.31.disableFindServiceWarning};${net.31.disableGenericAccAdvisory};${net.31.terms.of.use.frequency};${net.31.terms.of.use.time};"
    };
    // Per provider: prod, ppe, int and qa server URLs
    private static final String PROVIDER_URLS[] = {
        "http://em-y.carrier.example;http://em-y.staging.example;http://203.0.113.26:80;http://203.0.113.26:80",
        "http://em-m.carrier.example;http://em-m.staging.example;http://203.0.113.25;http://203.0.113.25:80",
        "http://em-y.carrier.example;http://em-y.staging.example;http://203.0.113.26:80;http://203.0.113.26:80",
        "${net.3.url.env.prod};${net.3.url.env.ppe};${net.3.url.env.int};${net.3.url.env.qa}",
        "${net.4.url.env.prod};${net.4.url.env.ppe};${net.4.url.env.int};${net.4.url.env.qa}",
        "${net.6.url.env.prod};${net.6.url.env.ppe};${net.6.url.env.int};${net.6.url.env.qa}",
        "${net.7.url.env.prod};${net.7.url.env.ppe};${net.7.url.env.int};${net.7.url.env.qa}",
        "${net.8.url.env.prod};${net.8.url.env.ppe};${net.8.url.env.int};${net.8.url.env.qa}",
        "${net.9.url.env.prod};${net.9.url.env.ppe};${net.9.url.env.int};${net.9.url.env.qa}",
        "${net.10.url.env.prod};${net.10.url.env.ppe};${net.10.url.env.int};${net.10.url.env.qa}",
        "${net.11.url.env.prod};${net.11.url.env.ppe};${net.11.url.env.int};${net.11.url.env.qa}",
        "${net.12.url.env.prod};${net.12.url.env.ppe};${net.12.url.env.int};${net.12.url.env.qa}",
        "${net.13.url.env.prod};${net.13.url.env.ppe};${net.13.url.env.int};${net.13.url.env.qa}",
        "${net.14.url.env.prod};${net.14.url.env.ppe};${net.14.url.env.int};${net.14.url.env.qa}",
        "${net.15.url.env.prod};${net.15.url.env.ppe};${net.15.url.env.int};${net.15.url.env.qa}",
        "${net.16.url.env.prod};${net.16.url.env.ppe};${net.16.url.env.int};${net.16.url.env.qa}",
        "${net.17.url.env.prod};${net.17.url.env.ppe};${net.17.url.env.int};${net.17.url.env.qa}",
        "${net.18.url.env.prod};${net.18.url.env.ppe};${net.18.url.env.int};${net.18.url.env.qa}",
        "${net.19.url.env.prod};${net.19.url.env.ppe};${net.19.url.env.int};${net.19.url.env.qa}",
        "${net.20.url.env.prod};${net.20.url.env.ppe};${net.20.url.env.int};${net.20.url.env.qa}",
        "${net.21.url.env.prod};${net.21.url.env.ppe};${net.21.url.env.int};${net.21.url.env.qa}",
        "${net.22.url.env.prod};${net.22.url.env.ppe};${net.22.url.env.int};${net.22.url.env.qa}",
        "${net.23.url.env.prod};${net.23.url.env.ppe};${net.23.url.env.int};${net.23.url.env.qa}",
        "${net.24.url.env.prod};${net.24.url.env.ppe};${net.24.url.env.int};${net.24.url.env.qa}",
        "${net.25.url.env.prod};${net.25.url.env.ppe};${net.25.url.env.int};${net.25.url.env.qa}",
        "${net.26.url.env.prod};${net.26.url.env.ppe};${net.26.url.env.int};${net.26.url.env.qa}",
        "${net.27.url.env.prod};${net.27.url.env.ppe};${net.27.url.env.int};${net.27.url.env.qa}",
        "${net.28.url.env.prod};${net.28.url.env.ppe};${net.28.url.env.int};${net.28.url.env.qa}",
        "${net.29.url.env.prod};${net.29.url.env.ppe};${net.29.url.env.int};${net.29.url.env.qa}",
        "${net.30.url.env.prod};${net.30.url.env.ppe};${net.30.url.env.int};${net.30.url.env.qa}",
        "${net.31.url.env.prod};${net.31.url.env.ppe};${net.31.url.env.int};${net.31.url.env.qa}"
    };
    /**
     * PROVIDER_CONFIGS split into fields, one array per string, with field 2 replaced by the
     * environment URL; getProviderNameByKey scans all of its rows.
     */
    private static String parsedConfigs[][];
    /**
     * PROVIDER_URLS split into their four environment entries; row i supplies the URL for config
     * row i, so both arrays must keep the same order.
     */
    private static String parsedUrls[][];
    /**
     * Set from ProjectEnv in initialize: 7763 gives 0, 42 gives 1, 448 gives 2, 73 gives 3, and a
     * missing property gives 0.
     */
    private static int environment;
    /**
     * Assigned only together with environment and to the same value; selectEnvValue uses it to
     * pick one entry from a split URL list.
     */
    private static int envIndex;
    /**
     * Filled from the MIDlet-Version application property, or a marker text when the property is
     * missing.
     */
    public static String midletVersion;
    /**
     * True while globalConfig holds changes not yet written; the global setters raise it and
     * saveGlobalConfig clears it only after a successful write.
     */
    private static boolean dirty = false;
    /**
     * The 37-field global record as strings: field 0 is the selected account, fields 5 and 11 are
     * read as bit sets, and field 15 is the random seed at the start of each password key.
     */
    private static String globalConfig[];
    /**
     * Session used for GLOBALCONF, RMSVersion and the ACCT- records; each use here is wrapped in
     * setOpen(true) and setOpen(false).
     */
    private static RecordSession recordStore;
    /**
     * Rows of PROVIDER_CONFIGS for SPECIAL_PROVIDER_KEYS with field 0 dropped, so column c holds
     * config field c + 1. Column 0 is then replaced by the localized provider name, and column 8
     * holds the provider id that the lookup methods compare.
     */
    private static String providerTable[][];
    /**
     * One String[] per account; slot n mirrors record "ACCT-n", so order in memory must match
     * storage. repairAccounts may leave null slots, which indexOfByField and the upgrade loops
     * skip.
     */
    private static Vector accounts = null;
    /**
     * Created by the first addListener; while null, notifyListeners, removeListener and
     * hasListener behave as for an empty list.
     */
    private static Vector listeners = null;
    /**
     * Parallel to SPECIAL_RECORD_KEYS and SPECIAL_RECORD_FLAGS: entry k is the session name used
     * to purge the store whose name is key k.
     */
    private static String SPECIAL_RECORD_NAMES[] = {
        "OZEMAIL-SPECIAL-FILE-USER-DATA", "LD@((%##!#!#_Sent", "ACCT-", "HTTPCOOKIES"
    };
    /**
     * Store names purgeStaleRecordStores looks for in the device's list of record stores.
     */
    private static String SPECIAL_RECORD_KEYS[] = {
        "!@$234*@_DRAFTS_FOLDER", "!@$234*@_GLOBAL_SENT_LIST", "!@$234*@_GLOBAL_CONF", "!@$234*@_MISC_TRANSPORT"
    };
    /**
     * Only index 2 is true; finding that store makes purgeStaleRecordStores wipe all storage
     * through resetStorage instead of purging that one store.
     */
    private static boolean SPECIAL_RECORD_FLAGS[] = {
        false, false, true, false
    };
    /**
     * Maps provider name keys to Lang text ids as Short values. It is filled in initialize before
     * loadProviderTables, which unboxes the entry for each table row's name key and fails with a
     * NullPointerException on a key that is not registered.
     */
    private static final Hashtable providerIdsByName = new Hashtable();
    /**
     * Integer.MAX_VALUE means no provider has been selected yet.
     */
    private static int selectedProvider = Integer.MAX_VALUE;
    private static final int PALETTE_A[] = {
        36830, 20098, 16777215
    };
    private static final int PALETTE_B[] = {
        36830, 20098, 16777215
    };
    private static final int PALETTE_C[] = {
        16771975, 16744192, 0
    };
    private static final int PALETTE_D[] = {
        11522029, 16777215
    };
    private static final int PALETTE_E[] = {
        12636125, 16777215
    };
    private static final int PALETTE_F[] = {
        208060637, 16777215
    };
    /**
     * The last id passed to setSelectedProvider, negative values included; -1 before the first
     * call.
     */
    private static int lastIndex = -1;
    /**
     * Preloaded by initialize together with SOFTKEY_NAMES, and also passed to registerResources.
     */
    private static final String IMAGE_NAMES[] = {
        "db", "wm", "icons", "anim", "notif", "db_tab", "s_icon", "n_icon", "folder"
    };
    private static final String ICON_NAMES[] = {
        "app", "about", "dlg", "icons_prov", "op_logo", "bg", "ud", "sfk_bg", "sfk_option_key", "rsa_logo", 
        "tab", "popup_menu", "cb_rb", "add_account", "case_sensitive", "tips_icon", "tips_text", "tips_prog", "newmail", "op_logo", 
        "op_logo", "other_prov", "about_msn", "tips_text_yahoo", "about_other_lang", "at", "collapse", "expand", "arrows", "shortcuts", 
        "signin", "ac_icon", "ad_icon", "an_icon", "file_browser", "progress_bar", "dot_progress_bar", "dlg_popup", "splash", "wait", 
        "text_mode"
    };
    private static final String SOFTKEY_NAMES[] = {
        "sfk_bg", "sfk_option_key", "tab"
    };
    public static int backgroundColor = 1118400;
    /**
     * Localized month and day names, built on demand by decodeNameTables and cleared by
     * localizeDate so a language change is picked up.
     */
    private static String MONTH_NAMES[] = null;
    private static String DAY_NAMES[] = null;
    /**
     * English abbreviations replaced by localizeDate; index i lines up with MONTH_NAMES[i], and
     * DAY_ABBREVS starts on Sunday to line up with DAY_NAMES and Calendar.DAY_OF_WEEK - 1.
     */
    private static String MONTH_ABBREVS[] = {
        "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", 
        "Nov", "Dec"
    };
    private static String DAY_ABBREVS[] = {
        "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"
    };

    /**
     * Builds the 37-field default global record, used whole when storage is reset and for the
     * missing tail fields during an upgrade. Field 15 starts as "-1" here and resetStorage
     * replaces it with a random seed; fields 25 and 27 to 30 hold literal ${...} text.
     */
    private static String[] createDefaultRecord()
    {
        String as[] = new String[37];
        as[0] = "0";
        as[1] = "0";
        as[2] = "0";
        as[3] = "1";
        as[4] = "5";
        as[5] = "0";
        as[6] = "0";
        as[7] = "1";
        as[8] = "1";
        as[9] = "0";
        as[11] = "0";
        as[10] = "0";
        as[12] = "0";
        as[13] = "0";
        as[14] = "-1";
        as[15] = "-1";
        as[16] = "-1";
        as[17] = "";
        as[18] = "0";
        as[19] = "-1";
        as[20] = "0";
        as[21] = "0";
        as[22] = "1";
        as[23] = "1";
        as[24] = "";
        as[25] = "${project.email.config.cds.cds_update_check_interval}";
        as[26] = "0";
        as[27] = "${project.email.config.cds.help_info_group_name}";
        as[28] = "${project.email.config.cds.help_info_url}";
        as[29] = "${project.email.config.cds.help_info_url_cap}";
        as[30] = "${project.email.config.cds.help_info_phone}";
        as[31] = "0";
        as[32] = "0";
        as[33] = "0";
        as[34] = "0";
        as[35] = "0";
        as[36] = "1";
        // Checks that all 37 slots were assigned; a slot forgotten when fields are added shows up
        // here as a NullPointerException rather than later during a write.
        for(int i1 = 0; i1 < 37; i1++)
            if(as[i1] == null)
                throw new NullPointerException();

        return as;
    }

    public static void initializeResources()
    {
        StringUtils.registerResources(ICON_NAMES, IMAGE_NAMES, PROVIDER_IDS, "generic");
    }

    /**
     * Returns a fresh copy of the config row whose field 0 equals s, without field 0, or null when
     * no row matches. The copy is sized from the first row, so every row must split into the same
     * number of fields. Example: for "email" plus the first special key, the copy starts with the
     * name key, the URL, then "7".
     */
    private static String[] findProviderRow(String s)
    {
        String as[] = new String[parsedConfigs[0].length - 1];
        for(int i = 0; i < parsedConfigs.length; i++)
            if(s.equals(parsedConfigs[i][0]))
            {
                int j = 0;
                for(int k = 1; k < parsedConfigs[i].length; k++)
                {
                    as[j] = parsedConfigs[i][k];
                    j++;
                }

                return as;
            }

        return null;
    }

    /**
     * Picks entry envIndex from a split URL list; a null list or one with envIndex or fewer
     * entries gives null, which then ends up in config field 2. Example: envIndex 1 with {"a",
     * "b", "c", "d"} gives "b".
     */
    public static String selectEnvValue(String as[])
    {
        if(as != null && as.length > envIndex)
            return as[envIndex];
        else
            return null;
    }

    /**
     * Compares providerId with the provider-id field of each row. The name key of the matching
     * row must be registered in providerIdsByName, otherwise unboxing fails. Returns "" when no
     * row matches.
     */
    public static String getProviderNameByKey(String providerId)
    {
        for(int i = 0; i < parsedConfigs.length; i++)
            if(providerId.equals(parsedConfigs[i][9]))
                return Lang.textOf(((Short)providerIdsByName.get(parsedConfigs[i][1])).shortValue());

        return "";
    }

    /**
     * Returns false, before any storage is touched, when ProjectEnv holds a number other than
     * 7763, 42, 448 or 73; a non-numeric value throws NumberFormatException from parseInt. Order
     * matters: Lang and providerIdsByName must be ready before loadProviderTables, recordStore
     * must exist before purgeStaleRecordStores because that may call resetStorage, and accounts
     * must be loaded before the upgrade steps walk them.
     */
    public static final synchronized boolean initialize()
    {
        // Current storage format; with this value compareRmsVersion upgrades a stored "2" in
        // place, keeps a stored "3" and wipes storage for anything else.
        String version = "3";
        Vector vector = new Vector();
        for(int i = 0; i < SOFTKEY_NAMES.length; i++)
            vector.addElement(SOFTKEY_NAMES[i]);

        for(int k = 0; k < IMAGE_NAMES.length; k++)
            vector.addElement(IMAGE_NAMES[k]);

        Lang.init();
        // Each name key that appears in field 1 of a used config row must be registered here,
        // because loadProviderTables and getProviderNameByKey unbox the result without a null
        // check.
        providerIdsByName.put("PROVIDER_NAME_AIM", new Short((short)20));
        providerIdsByName.put("PROVIDER_NAME_AOL", new Short((short)21));
        providerIdsByName.put("PROVIDER_NAME_BELLSOUTH", new Short((short)24));
        providerIdsByName.put("PROVIDER_NAME_GEN", new Short((short)30));
        providerIdsByName.put("PROVIDER_NAME_HOTMAIL", new Short((short)34));
        providerIdsByName.put("PROVIDER_NAME_ROGERS", new Short((short)42));
        providerIdsByName.put("PROVIDER_NAME_SBCYAHOO", new Short((short)45));
        providerIdsByName.put("PROVIDER_NAME_YAHOO", new Short((short)50));
        providerIdsByName.put("PROVIDER_NAME_EARTHLINK", new Short((short)29));
        providerIdsByName.put("PROVIDER_NAME_COMCAST", new Short((short)26));
        providerIdsByName.put("PROVIDER_NAME_NETZERO", new Short((short)39));
        providerIdsByName.put("PROVIDER_NAME_MINDSPRING", new Short((short)38));
        providerIdsByName.put("PROVIDER_NAME_JUNO", new Short((short)36));
        providerIdsByName.put("PROVIDER_NAME_ADELPHIA", new Short((short)19));
        providerIdsByName.put("PROVIDER_NAME_ATT", new Short((short)22));
        providerIdsByName.put("PROVIDER_NAME_CHARTER", new Short((short)25));
        providerIdsByName.put("PROVIDER_NAME_COX", new Short((short)28));
        providerIdsByName.put("PROVIDER_NAME_COMPUSERVE", new Short((short)27));
        providerIdsByName.put("PROVIDER_NAME_GMAIL", new Short((short)31));
        providerIdsByName.put("PROVIDER_NAME_MAC", new Short((short)37));
        providerIdsByName.put("PROVIDER_NAME_OPTIMUM", new Short((short)40));
        providerIdsByName.put("PROVIDER_NAME_ROADRUNNER", new Short((short)41));
        providerIdsByName.put("PROVIDER_NAME_SBCGLOBAL", new Short((short)44));
        providerIdsByName.put("PROVIDER_NAME_VERIZON", new Short((short)47));
        providerIdsByName.put("PROVIDER_NAME_HOTPOP", new Short((short)35));
        providerIdsByName.put("PROVIDER_NAME_TELUS", new Short((short)43));
        providerIdsByName.put("PROVIDER_NAME_SYMPATICO", new Short((short)46));
        providerIdsByName.put("PROVIDER_NAME_WHITELABEL", new Short((short)49));
        providerIdsByName.put("PROVIDER_NAME_VIDEOTRON", new Short((short)48));
        providerIdsByName.put("PROVIDER_NAME_CDS", new Short((short)49));
        providerIdsByName.put("PROVIDER_NAME_OVI", new Short((short)33));
        providerIdsByName.put("PROVIDER_NAME_GOOGLEMAIL", new Short((short)32));
        providerIdsByName.put("PROVIDER_NAME_ATTMAIL", new Short((short)23));
        StringUtils.preloadResources(vector);
        // The second argument is the text used when the property is absent.
        midletVersion = StringUtils.getAppProperty("MIDlet-Version", "*** UNDEFINED MIDlet-Version ***");
        String projectEnv = StringUtils.getAppProperty("ProjectEnv", null);
        boolean known;
        // Maps the ProjectEnv code to environment index 0 to 3; for example "448" selects the
        // third URL in each PROVIDER_URLS row.
        if(projectEnv != null)
            switch(Integer.parseInt(projectEnv))
            {
            default:
                known = false;
                break;

            case 7763: 
                environment = 0;
                envIndex = environment;
                known = true;
                break;

            case 42: 
                environment = 1;
                envIndex = environment;
                known = true;
                break;

            case 448: 
                environment = 2;
                envIndex = environment;
                known = true;
                break;

            case 73: 
                environment = 3;
                envIndex = environment;
                known = true;
                break;
            }
        else
        {
            // Without the property the first URL of each row is used.
            environment = 0;
            envIndex = environment;
            known = true;
        }
        // Unknown codes stop here, before any record store is opened or changed.
        if(!known)
            return false;
        // Starts from an empty list so a repeated initialize does not keep records from an earlier
        // run.
        resetAccountList();
        recordStore = new RecordSession("ACCT-", -1, -1, false, "!@$234*@_GLOBAL_CONF");
        // May wipe all storage through resetStorage, which writes through recordStore, so it must
        // follow the construction above.
        purgeStaleRecordStores(version);
        loadProviderTables();
        recordStore.setOpen(true);
        // Null when no global record is stored; that leads to a reset only on the upgrade branch
        // below.
        globalConfig = recordStore.read("GLOBALCONF");
        recordStore.setOpen(false);
        loadAccountRecords();
        // versionState follows compareRmsVersion: 0 keeps the data, 1 upgrades the global and
        // account records in place, 2 wipes everything.
        int versionState = compareRmsVersion(version, readRmsVersion());
        if(versionState == 2)
        {
            resetStorage(version);
        } else
        {
            if(versionState != 0)
            {
                upgradeRecordFormat(version);
                // After padding, a global record that is missing or not 37 fields long leads to a
                // full reset instead of account upgrades.
                if(globalConfig == null || globalConfig.length != 37)
                    resetStorage(version);
                else
                {
                    // Account upgrades run from 25 to 28 fields, then 28 to 35, and only then
                    // repairAccounts, which handles only 35-field records.
                    upgradeRecordsTo28();
                    upgradeRecordsTo35();
                    repairAccounts(version);
                }
            }
        }
        // All nine Form font slots get the device default font.
        Font font = StringUtils.getDefaultFont();
        Form.setFonts(font, font, font, font, font, font, font, font, font);
        return true;
    }

    /**
     * Empties and drops the old list before making a new one; System.gc() is only a request to
     * collect the old records.
     */
    private static void resetAccountList()
    {
        if(accounts != null)
        {
            accounts.removeAllElements();
            accounts = null;
            System.gc();
        }
        accounts = new Vector();
    }

    /**
     * Returns the first entry of the stored RMSVersion record, or "-1" when that record has no
     * entries, which compareRmsVersion treats as a reason to reset.
     */
    private static String readRmsVersion()
    {
        recordStore.setOpen(true);
        String record[] = recordStore.read("RMSVersion");
        recordStore.setOpen(false);
        if(record.length == 0)
        {
            return "-1";
        } else
        {
            return record[0];
        }
    }

    /**
     * Walks each 35-field account, refreshes fields 2 and 3 from providerTable, and either clears
     * field 15 or re-encrypts the password under the current key. A parse or index error resets
     * all storage and returns at once. Null slots and records of any other length are collected
     * and set to null afterwards, so the slot numbers of the remaining accounts stay the same.
     */
    private static void repairAccounts(String version)
    {
        Vector vector = new Vector(0);
        for(int i = 0; i < accounts.size(); i++)
        {
            String record[] = (String[])accounts.elementAt(i);
            if(record != null && record.length == 35)
                try
                {
                    int provider = Integer.parseInt(getAccountField(i, 0));
                    // Field 2 takes column 1, the environment URL, without saving; the next call
                    // saves the record after field 3 takes column 2.
                    setAccountField(i, 2, getProviderValue(provider, (short)1), false);
                    setAccountField(i, 3, getProviderValue(provider, (short)2), true);
                    String stored[] = (String[])accounts.elementAt(i);
                    // Provider id 0 gets an empty field 15; for other providers the password is
                    // decrypted and encrypted again with globalConfig[15] plus field 5.
                    if(Integer.parseInt(stored[0]) == 0)
                        setAccountField(i, 15, "", true);
                    else
                    {
                        String password = decryptPassword(stored);
                        encryptPassword(stored, password);
                        accounts.setElementAt(stored, i);
                    }
                }
                catch(ArrayIndexOutOfBoundsException e)
                {
                    // A malformed record wipes all data; the loop stops because resetStorage has
                    // replaced the account list it was walking.
                    resetStorage(version);
                    return;
                }
                catch(NumberFormatException e)
                {
                    resetStorage(version);
                    return;
                }
            else
                vector.addElement(new Integer(i));
        }

        // Clear the slots of records with an unexpected layout
        int k = vector.size();
        // Runs from the last collected index back to the first; slots are only nulled, never
        // removed, so no index shifts during the loop.
        for(int l = k; l > 0; l--)
            accounts.setElementAt(null, ((Integer)vector.elementAt(l - 1)).intValue());

    }

    /**
     * Reads "ACCT-0", "ACCT-1" and so on into accounts until the first record that is null or
     * empty. Records must therefore be stored without gaps, which removeAccount keeps by shifting
     * names down; a missing "ACCT-2" would hide every record after it.
     */
    private static void loadAccountRecords()
    {
        int i = 0;
        do
        {
            recordStore.setOpen(true);
            String as[] = recordStore.read("ACCT-" + i);
            recordStore.setOpen(false);
            if(as == null || as.length <= 0)
                break;
            accounts.addElement(as);
            i++;
        } while(true);
    }

    /**
     * Splits every config and URL string, writes the environment URL into field 2 of each config
     * row, then builds providerTable from the rows named in SPECIAL_PROVIDER_KEYS. Config row i
     * takes URL row i, so PROVIDER_URLS needs at least as many rows as PROVIDER_CONFIGS. A special
     * key with no matching row yields a null entry and then a NullPointerException below.
     */
    private static void loadProviderTables()
    {
        parsedConfigs = new String[PROVIDER_CONFIGS.length][];
        for(int i = 0; i < PROVIDER_CONFIGS.length; i++)
            parsedConfigs[i] = StringUtils.splitFields(PROVIDER_CONFIGS[i]);

        parsedUrls = new String[PROVIDER_URLS.length][];
        for(int k = 0; k < PROVIDER_URLS.length; k++)
            parsedUrls[k] = StringUtils.splitFields(PROVIDER_URLS[k]);

        // Must run before the rows are copied below, so providerTable column 1 holds the URL for
        // the chosen environment.
        for(int i = 0; i < PROVIDER_CONFIGS.length; i++)
            parsedConfigs[i][2] = selectEnvValue(parsedUrls[i]);

        Vector vector = new Vector(SPECIAL_PROVIDER_KEYS.length);
        for(int l = 0; l < SPECIAL_PROVIDER_KEYS.length; l++)
        {
            vector.addElement(findProviderRow("email" + SPECIAL_PROVIDER_KEYS[l]));
        }

        providerTable = new String[vector.size()][];
        for(int i = 0; i < vector.size(); i++)
        {
            providerTable[i] = (String[])vector.elementAt(i);
            // Column 0 now holds the name key from config field 1; it is swapped for its localized
            // text, so later code sees the display name, not the key.
            short nameId = ((Short)providerIdsByName.get(providerTable[i][0])).shortValue();
            providerTable[i][0] = Lang.textOf(nameId);
        }

        // The first row's provider id becomes the default; with the rows as written this is 7.
        defaultProvider = (short)Integer.parseInt(providerTable[0][8]);
    }

    /**
     * Runs only when the stored version can be upgraded in place. A shorter global record is
     * padded with defaults for the missing fields, keeping the stored values, then the new version
     * string and the record are written. Example: a 30-field record keeps fields 0 to 29 and takes
     * 30 to 36 from createDefaultRecord. When the record is null or already the default length,
     * nothing is written here.
     */
    private static void upgradeRecordFormat(String s)
    {
        int i = compareRmsVersion(s, readRmsVersion());
        if(i != 1)
            return;
        String as[] = createDefaultRecord();
        if(globalConfig != null && as.length != globalConfig.length)
        {
            String as1[] = new String[as.length];
            for(int j = 0; j < globalConfig.length; j++)
                as1[j] = globalConfig[j];

            for(int k = globalConfig.length; k < as.length; k++)
                as1[k] = as[k];

            globalConfig = as1;
            dirty = true;
            recordStore.setOpen(true);
            recordStore.write("RMSVersion", new String[] {
                s
            });
            recordStore.setOpen(false);
            commitIfDirty();
        }
    }

    /**
     * Converts 25-field account records to 28 fields: field 25 takes the provider's column 14,
     * field 26 the default extra text, and fields 27 and 1 become empty. The old field 6 is passed
     * as the password text to encryptPassword under the current key, then the record is saved to
     * its slot.
     */
    private static void upgradeRecordsTo28()
    {
        for(int i = 0; accounts != null && i < accounts.size(); i++)
        {
            String as[] = (String[])accounts.elementAt(i);
            if(as != null && as.length == 25)
            {
                String as1[] = new String[28];
                System.arraycopy(as, 0, as1, 0, as.length);
                as1[25] = getProviderValue(Integer.parseInt(as1[0]), (short)14);
                as1[26] = Lang.textOf(Lang.DEFAULT_EXTRA_TEXT_ID);
                as1[27] = "";
                as1[1] = "";
                accounts.setElementAt(as1, i);
                encryptPassword(as1, as[6]);
                saveAccount(i);
            }
        }

    }

    /**
     * Extends 28-field records to 35 fields with empty strings and "0" in field 34, saving each.
     * Then any 35-field record of provider 4 or 6 is rewritten as provider 32, with field 20
     * copied into fields 4, 5 and 12 and fields 6, 17 and 27 cleared.
     */
    private static void upgradeRecordsTo35()
    {
        for(int i = 0; accounts != null && i < accounts.size(); i++)
        {
            String as[] = (String[])accounts.elementAt(i);
            if(as != null)
            {
                if(as.length == 28)
                {
                    String as1[] = new String[35];
                    System.arraycopy(as, 0, as1, 0, as.length);
                    as1[28] = "";
                    as1[29] = "";
                    as1[30] = "";
                    as1[31] = "";
                    as1[32] = "";
                    as1[33] = "";
                    as1[34] = "0";
                    accounts.setElementAt(as1, i);
                    saveAccount(i);
                }
                String as2[] = (String[])accounts.elementAt(i);
                int j;
                // Accounts of providers 4 and 6 are moved to provider 32
                if(as2.length == 35 && ((j = Integer.parseInt(as2[0])) == 4 || j == 6))
                {
                    // The old id is still in j, so the branches below can tell the two source
                    // providers apart.
                    as2[0] = String.valueOf(32);
                    if(j == 4)
                        as2[1] = "attmail Yahoo";
                    else
                        as2[1] = "attmail";
                    // Field 2 takes the URL and field 3 the code of provider 32, matching what
                    // addAccount stores for new accounts; "" while provider 32 has no row.
                    as2[2] = getProviderValue(32, (short)1);
                    as2[3] = String.valueOf(getProviderCode(32));
                    // Field 20, the address given to addAccount, becomes name, user and field 12;
                    // field 5 is part of the password key, and field 6 is cleared below.
                    as2[4] = as2[20];
                    as2[5] = as2[20];
                    as2[12] = as2[20];
                    as2[17] = "";
                    as2[27] = "";
                    if(j == 4)
                        as2[28] = "attmail_yahoo";
                    else
                        as2[28] = "attmail";
                    as2[6] = "";
                    accounts.setElementAt(as2, i);
                    saveAccount(i);
                }
            }
        }

    }

    /**
     * Checks the suite's record store names against SPECIAL_RECORD_KEYS. A match at a position
     * whose flag is false is purged through a session with the paired name and then deleted; a
     * match at the flagged position wipes everything and stops. A null listing, which the platform
     * returns when the suite has no record stores, also triggers a full reset.
     */
    private static final void purgeStaleRecordStores(String s)
    {
        Vector vector = new Vector();
        for(int i = 0; i < SPECIAL_RECORD_KEYS.length; i++)
            vector.addElement(SPECIAL_RECORD_KEYS[i]);

        String as[];
        if((as = RecordStore.listRecordStores()) == null)
        {
            resetStorage(s);
        } else
        {
            for(int j = 0; as != null && j < as.length; j++)
            {
                String store = as[j];
                int k;
                if((k = vector.indexOf(store)) > -1)
                {
                    String name = SPECIAL_RECORD_NAMES[k];
                    if(SPECIAL_RECORD_FLAGS[k])
                    {
                        resetStorage(s);
                        return;
                    }
                    try
                    {
                        RecordSession session = new RecordSession(name, -1, -1, false, store);
                        session.purge();
                        RecordStore.deleteRecordStore(store);
                    }
                    catch(Throwable e)
                    {
                        // Any failure in purge or delete surfaces as a NullPointerException, which
                        // propagates out of initialize.
                        throw new NullPointerException("We should never reach this. Investigate doStoreCheckAndRecovery. Thanks.");
                    }
                }
            }

        }
    }

    /**
     * Purges every record store of the suite, rebuilds the default global record with a new random
     * seed in field 15, writes it and the version string, then empties the account list.
     * recordStore must already exist. The seed comes from a new Random each time, so each reset
     * gives a different key prefix.
     */
    private static final void resetStorage(String s)
    {
        String as[];
        if((as = RecordStore.listRecordStores()) != null)
        {
            for(int i = 0; i < as.length; i++)
            {
                RecordSession session = new RecordSession(as[i], -1, -1, false);
                session.purge();
            }

        }
        globalConfig = createDefaultRecord();
        Random random = new Random();
        // Field 15 starts every password key in encryptPassword and decryptPassword.
        globalConfig[15] = Long.toString(random.nextLong());
        recordStore.setOpen(true);
        recordStore.write("GLOBALCONF", globalConfig);
        recordStore.write("RMSVersion", new String[] {
            s
        });
        recordStore.setOpen(false);
        resetAccountList();
    }

    /**
     * Joins two lists position by position into one ';'-separated string. Each position takes the
     * entry from first when it is non-empty, otherwise the entry from second.
     */
    public static String joinAddressPairs(Vector first, Vector second)
    {
        if(first == null)
            first = new Vector();
        if(second == null)
            second = new Vector();
        StringBuffer stringbuffer = new StringBuffer();
        // The loop covers the longer list's length. Example: first {"a", "b"} and second {"x",
        // "y"} give "a", then ';', then "b", so "a;b".
        int i = Math.max(first.size(), second.size());
        for(int j = 0; j < i; j++)
        {
            String s = first.size() != i ? "" : (String)first.elementAt(j);
            String s1 = second.size() != i ? "" : (String)second.elementAt(j);
            boolean flag = false;
            if(!StringUtils.isEmpty(s))
            {
                stringbuffer.append(s);
                flag = true;
            } else
            if(!StringUtils.isEmpty(s1))
            {
                stringbuffer.append(s1);
                flag = true;
            }
            // A ';' follows each appended entry except at the last position; a position where both
            // entries are empty appends nothing.
            if(flag && j != i - 1)
                stringbuffer.append(';');
        }

        return stringbuffer.toString();
    }

    // 0: stored version is current, 1: it can be upgraded in place, 2: storage must be reset
    private static final int compareRmsVersion(String current, String stored)
    {
        if(stored == null || stored.equals("-1"))
            return 2;
        if(stored.equals(current))
            return 0;
        // Only the listed pairs upgrade in place; stored "3" with current "3" already returned 0
        // above, and stored "1" falls through to 2.
        if(stored.equals("2") && current.equals("3") || stored.equals("3") && current.equals("4") || stored.equals("2") && current.equals("4"))
            return 1;
        else
            return 2;
    }

    public static final int getAccountCount()
    {
        return accounts.size();
    }

    public static final int getProviderCount()
    {
        return providerTable.length;
    }

    /**
     * Calls each listener in the order added with the same event text. The method holds the class
     * lock, and Java locks are reentrant, so a listener may call the synchronized methods here.
     */
    public static final synchronized void notifyListeners(String event)
    {
        for(int i = 0; listeners != null && i < listeners.size(); i++)
        {
            AccountListener accountlistener = (AccountListener)listeners.elementAt(i);
            accountlistener.onAccountEvent(event);
        }

    }

    /**
     * Returns the slot whose field 10 equals the key given to addAccount, or -1.
     */
    public static final synchronized int findAccountIndex(String key)
    {
        return indexOfByField((short)10, key);
    }

    /**
     * Compares field 10 of each record, skipping null slots, empty records and records longer than
     * 35 fields; the first match wins, so a repeated key resolves to the lower slot. equals is
     * called on the stored text, so a null value never matches.
     */
    private static synchronized int indexOfByField(short field, String value)
    {
        if(accounts == null)
            return -1;
        for(int i = 0; i < accounts.size(); i++)
        {
            String as[] = (String[])accounts.elementAt(i);
            if(as != null && as.length > 0 && as.length <= 35 && as[10].equals(value))
                return i;
        }

        return -1;
    }

    /**
     * Reads global field 0 and clamps it to the last slot; a non-numeric value counts as 0.
     * Example: field "5" with 3 accounts gives 2, and with no accounts even "0" gives -1, which
     * getCurrentId checks for.
     */
    public static final synchronized int getSelectedAccount()
    {
        int i;
        if((i = parseIntOr(globalConfig[0], 0)) >= accounts.size())
            i = accounts.size() - 1;
        return i;
    }

    /**
     * Changes memory only and marks the record dirty; commitIfDirty must follow to store it.
     * Values above the account count become the last slot.
     */
    public static final synchronized void setSelectedAccount(int i)
    {
        if(i > accounts.size())
            i = accounts.size() - 1;
        globalConfig[0] = String.valueOf(i);
        dirty = true;
    }

    /**
     * Returns -1 when no account has the key, otherwise field 25 parsed with 0 as the fallback.
     */
    public static final synchronized int getSignatureMode(String key)
    {
        int i;
        if(!isValidIndex(i = findAccountIndex(key)))
            return -1;
        else
            return parseIntOr(getAccountField(i, 25), 0);
    }

    public static final synchronized String getSignature(String key)
    {
        int i;
        if(!isValidIndex(i = findAccountIndex(key)))
            return "";
        else
            return getAccountField(i, 26);
    }

    /**
     * Writes mode to field 25 and text to field 26, saving the record after each, and returns the
     * slot, or -1 when the key is unknown.
     */
    public static final synchronized int setSignature(String key, int mode, String text)
    {
        int index;
        if(!isValidIndex(index = findAccountIndex(key)))
        {
            return -1;
        } else
        {
            setAccountField(index, 25, Integer.toString(mode), true);
            setAccountField(index, 26, text, true);
            return index;
        }
    }

    /**
     * Writes globalConfig only when dirty; dirty stays set when the write fails, so the result is
     * false and a later commit tries again.
     */
    private static synchronized boolean saveGlobalConfig()
    {
        if(dirty)
        {
            recordStore.setOpen(true);
            dirty = !recordStore.write("GLOBALCONF", globalConfig);
            recordStore.setOpen(false);
        }
        return !dirty;
    }

    /**
     * Returns true when nothing was pending or the pending write succeeded.
     */
    public static final synchronized boolean commitIfDirty()
    {
        if(dirty)
            return saveGlobalConfig();
        else
            return !dirty;
    }

    /**
     * Throws NumberFormatException for a non-numeric field; fields 5 and 11 are read this way as
     * bit sets.
     */
    public static final synchronized int getGlobalInt(short field)
    {
        return Integer.parseInt(globalConfig[field]);
    }

    public static final synchronized String getGlobalString(short field)
    {
        return globalConfig[field];
    }

    /**
     * Changes memory only; the value is stored on the next commitIfDirty, as with setGlobalString.
     */
    public static final synchronized void setGlobalInt(short field, int value)
    {
        globalConfig[field] = String.valueOf(value);
        dirty = true;
    }

    public static final synchronized void setGlobalString(short field, String value)
    {
        globalConfig[field] = value;
        dirty = true;
    }

    public static final String getOffValue()
    {
        return "off";
    }

    /**
     * Also true for an invalid slot, because getAccountField returns "" there.
     */
    public static final boolean isIdentifierEmpty(int i)
    {
        return StringUtils.isEmpty(getAccountField(i, 9));
    }

    /**
     * Creates a 35-field account record for the provider and stores it. Slot -1 appends a new slot,
     * and any other slot must be an existing one, which is overwritten. Returns the slot index, or
     * -1 on a bad provider id or slot.
     */
    public static final synchronized int addAccount(int provider, String name, String user, String password, boolean savePassword, String identifier, String field12, 
            int slot, String key, String field19, String address)
    {
        // Ids of 33 or more are refused; an id below 33 without a providerTable row makes
        // copyProviderRow return null, and the next field access then throws.
        if(provider >= 33)
            return -1;
        String providerRow[] = copyProviderRow(provider);
        String as1[] = new String[35];
        as1[0] = String.valueOf(provider);
        // Fields 2 and 3 come from columns 1 and 2 of the provider row, the same columns
        // repairAccounts refreshes.
        as1[2] = providerRow[1];
        as1[3] = providerRow[2];
        // Column 7 must be "1" for a password to be kept; with the rows as written only provider
        // id 1 has "1" there.
        boolean canSavePassword = "1".equals(providerRow[7]);
        as1[4] = name;
        as1[5] = user;
        as1[7] = savePassword ? "1" : "0";
        as1[8] = "";
        as1[9] = identifier;
        as1[10] = (key != null) ? key : "";
        as1[12] = (field12 != null) ? field12 : "";
        as1[11] = "0";
        as1[20] = address;
        as1[19] = field19;
        as1[13] = "";
        as1[14] = String.valueOf(1);
        as1[15] = "";
        // Creation time in milliseconds; isSubscriptionActive compares this field with the current
        // time.
        as1[16] = String.valueOf(System.currentTimeMillis());
        as1[17] = "";
        as1[18] = "0";
        as1[21] = "0";
        as1[22] = "0";
        as1[23] = "0";
        as1[24] = "0";
        // Signature mode defaults to the provider's column 14 and the text to the default extra
        // text, as in upgradeRecordsTo28.
        as1[25] = getProviderValue(provider, (short)14);
        as1[26] = Lang.textOf(Lang.DEFAULT_EXTRA_TEXT_ID);
        as1[27] = "";
        as1[28] = "";
        as1[1] = "";
        as1[29] = "";
        as1[30] = "";
        as1[31] = "";
        as1[32] = "";
        as1[33] = "";
        as1[34] = "0";
        // The password is kept only when saving is requested and the provider allows it
        encryptPassword(as1, (savePassword & canSavePassword) ? password : "");
        // Slot -1 appends; the new slot number is the old size, which is also the next "ACCT-"
        // name loadAccountRecords reads.
        if(slot == -1)
        {
            slot = accounts.size();
            accounts.addElement(as1);
        } else
        {
            // Overwriting needs an existing slot; a bad slot returns -1 before anything is stored.
            if(slot < 0 || slot >= accounts.size())
                return -1;
            accounts.setElementAt(as1, slot);
        }
        saveAccount(slot);
        return slot;
    }

    /**
     * Only ids 0, 2 and 3 give a non-empty suffix; any other id gives "".
     */
    public static final String getDomainSuffixForId(short word0)
    {
        if(word0 == 1)
            return "";
        if(word0 == 4)
            return "";
        if(word0 == 0)
            return "@yahoo.com";
        if(word0 == 2)
            return "@aol.com";
        if(word0 == 3)
            return "@aim.com";
        if(word0 == 6)
            return "";
        if(word0 == 9)
            return "";
        if(word0 == 10)
            return "";
        if(word0 == 11)
            return "";
        if(word0 == 12)
            return "";
        if(word0 == 13)
            return "";
        else
            return "";
    }

    /**
     * Reports whether a slot other than j holds an account of provider i with the same user name,
     * ignoring case. Except for providers 27 and 32 the text is cut at its first '@', so
     * name@domain is compared as NAME against field 5. With s1 given, field 17 must also match it
     * ignoring case; without it, only records with an empty field 17 count.
     */
    public static final boolean isDuplicateAccount(String s, int i, int j, String s1)
    {
        int k = accounts.size();
        String s2 = s.toUpperCase();
        int l;
        if((l = s2.indexOf("@")) != -1 && l < s2.length() && i != 27 && i != 32)
            s2 = s2.substring(0, l);
        String s3 = null;
        if(s1 != null && s1.length() > 0)
            s3 = s1.toUpperCase();
        for(int i1 = 0; i1 < k; i1++)
        {
            if(i1 == j)
                continue;
            String as[] = (String[])accounts.elementAt(i1);
            if(!as[5].toUpperCase().equals(s2) || Integer.parseInt(as[0]) != i)
                continue;
            if(s3 != null)
            {
                if(as[17].toUpperCase().equals(s3))
                    return true;
                continue;
            }
            if(StringUtils.isEmpty(as[17]))
                return true;
        }

        return false;
    }

    /**
     * Empty text is stored as ""; field 6 goes through encryptPassword, so callers pass plain
     * text. With flag false the change stays in memory until saveAccount. Field 5 is part of the
     * password key, so set it before the password, as addAccount does.
     */
    public static final synchronized void setAccountField(int i, int j, String s, boolean flag)
    {
        if(!isValidIndex(i))
            return;
        String as[] = (String[])accounts.elementAt(i);
        String s1 = StringUtils.isEmpty(s) ? "" : s;
        if(j == 6)
            encryptPassword(as, s1);
        else
            as[j] = s1;
        if(flag)
            saveAccount(i);
    }

    /**
     * Returns "" for an invalid slot; field 6 comes back decrypted.
     */
    public static final synchronized String getAccountField(int i, int j)
    {
        if(!isValidIndex(i))
            return "";
        String as[] = (String[])accounts.elementAt(i);
        if(j == 6)
            return decryptPassword(as);
        else
            return as[j];
    }

    /**
     * The key is globalConfig[15] followed by the record's field 5, the same text encryptPassword
     * uses.
     */
    public static final synchronized String decryptPassword(String as[])
    {
        return StringUtils.decrypt(globalConfig[15] + as[5], as[6]);
    }

    /**
     * Overwrites field 6 of the given array only; the caller decides when to save the record.
     */
    public static final synchronized void encryptPassword(String as[], String password)
    {
        as[6] = StringUtils.encrypt(globalConfig[15] + as[5], password);
    }

    /**
     * Returns the stored array itself, not a copy, so changes made by the caller alter the account
     * in memory.
     */
    public static final synchronized String[] getAccountRecord(int i)
    {
        if(!isValidIndex(i))
            return null;
        return (String[])accounts.elementAt(i);
    }

    /**
     * Removes slot i from storage and memory while keeping the ACCT- names gapless for
     * loadAccountRecords. Otherwise each later record is renamed one number down after its target
     * name is deleted. Example: removing slot 1 of 4 deletes ACCT-1, renames ACCT-2 to ACCT-1,
     * then ACCT-3 to ACCT-2. The loop stops at the first failed rename, returns false and keeps
     * the record in memory.
     */
    public static final synchronized boolean removeAccount(int i)
    {
        if(!isValidIndex(i))
            return false;
        int j = accounts.size();
        boolean flag = true;
        recordStore.setOpen(true);
        // Removing the last slot leaves no later names to shift.
        if(i == j - 1)
        {
            if(!recordStore.delete("ACCT-" + i))
                flag = false;
        } else
        {
            // Shift the following records down by one slot
            for(int k = 0; k < j; k++)
                if(k > i)
                {
                    String s = "ACCT-" + k;
                    String s1 = "ACCT-" + (k - 1);
                    recordStore.delete(s1);
                    if(!recordStore.rename(s, s1))
                    {
                        flag = false;
                        break;
                    }
                }

        }
        recordStore.setOpen(false);
        if(flag)
            accounts.removeElementAt(i);
        return flag;
    }

    /**
     * Keeps the providerTable rows whose id passes isProviderActive, in table order; the row
     * arrays are shared with the table, not copied.
     */
    public static final String[][] getEnabledProviders()
    {
        Vector vector = new Vector();
        for(int i = 0; i < providerTable.length; i++)
            if(isProviderActive(Integer.parseInt(providerTable[i][8])))
                vector.addElement(providerTable[i]);

        String as[][] = new String[vector.size()][];
        for(int j = 0; j < as.length; j++)
            as[j] = (String[])vector.elementAt(j);

        return as;
    }

    /**
     * Copies only the outer array; System.arraycopy copies references, so editing a row still
     * changes providerTable.
     */
    public static final String[][] getProviderTable()
    {
        String as[][] = new String[providerTable.length][];
        System.arraycopy(providerTable, 0, as, 0, providerTable.length);
        return as;
    }

    /**
     * Reads column 22: "2" allows it in any case and "1" only when flag is set. With the rows as
     * written, id 0 has "2", id 1 has "1" and id 7 has "0", so isSyncAllowed(1, false) is false.
     */
    public static boolean isSyncAllowed(int i, boolean flag)
    {
        String s = findProviderValue(i, (short)22);
        if("2".equals(s) || flag && "1".equals(s))
            return true;
        else
            return false;
    }

    /**
     * True only when column 21 is exactly "1"; an id without a row gives null and so false.
     */
    public static boolean isProviderActive(int i)
    {
        return "1".equals(findProviderValue(i, (short)21));
    }

    public static boolean isPollingEnabled(int i)
    {
        return "1".equals(findProviderValue(i, (short)25));
    }

    public static boolean isHelpEnabled(int i)
    {
        return "1".equals(findProviderValue(i, (short)27));
    }

    /**
     * Returns column 2 of the row for id i as a number, or -1 for ids outside 0 to 32 or without a
     * row; with the rows as written, ids 0, 1 and 7 give 2, 1 and 7.
     */
    public static final int getProviderCode(int i)
    {
        if(i < 0 || i >= 33)
            return -1;
        for(int j = 0; j < providerTable.length; j++)
            if(Integer.parseInt(providerTable[j][8]) == i)
                return Integer.parseInt(providerTable[j][2]);

        return -1;
    }

    /**
     * Gives "" instead of null when the id has no row, so the result can be stored in a record
     * field directly; for example column 1 is the environment URL that addAccount puts in field 2.
     */
    public static final String getProviderValue(int i, short column)
    {
        String s = "";
        if(i < 0 || i >= 33)
            return "";
        for(int j = 0; j < providerTable.length; j++)
            if(Integer.parseInt(providerTable[j][8]) == i)
            {
                s = providerTable[j][column];
                break;
            }

        return s;
    }

    /**
     * Returns null for unknown ids, so the "1".equals checks above treat a missing row as off.
     */
    private static String findProviderValue(int i, short column)
    {
        if(i < 0 || i >= 33)
            return null;
        for(int j = 0; j < providerTable.length; j++)
            if(Integer.parseInt(providerTable[j][8]) == i)
                return providerTable[j][column];

        return null;
    }

    /**
     * Column 6 must be "1"; ids without a row count as not generic.
     */
    public static final boolean isGenericProvider(int i)
    {
        if(i < 0 || i >= 33)
            return false;
        for(int j = 0; j < providerTable.length; j++)
            if(Integer.parseInt(providerTable[j][8]) == i)
                return "1".equals(providerTable[j][6]);

        return false;
    }

    /**
     * Ids 8 and 31 are excluded along with generic ones; any other id, even one without a row,
     * counts as standard.
     */
    public static final boolean isStandardProvider(int i)
    {
        if(isGenericProvider(i) || i == 8 || i == 31)
            return false;
        else
            return true;
    }

    /**
     * Returns a copy of the row so callers may change entries without touching providerTable; null
     * for an unknown id.
     */
    public static final String[] copyProviderRow(int i)
    {
        if(i < 0 || i >= 33)
            return null;
        String as[] = null;
        for(int j = 0; j < providerTable.length; j++)
            if(Integer.parseInt(providerTable[j][8]) == i)
            {
                as = providerTable[j];
                break;
            }

        if(as == null)
            return null;
        String as1[] = new String[as.length];
        System.arraycopy(as, 0, as1, 0, as.length);
        return as1;
    }

    /**
     * With no accounts the selected slot is -1, field 0 reads as "", and the result is false.
     */
    public static final boolean isCurrentGeneric()
    {
        boolean flag = false;
        String s;
        if(!StringUtils.isEmpty(s = getAccountField(getSelectedAccount(), 0)))
        {
            flag = isGenericProvider(Integer.parseInt(s));
        }
        return flag;
    }

    /**
     * Writes slot i under "ACCT-" plus i and returns whether the write succeeded; an invalid slot
     * returns false without touching storage.
     */
    public static final synchronized boolean saveAccount(int i)
    {
        if(!isValidIndex(i))
        {
            return false;
        } else
        {
            recordStore.setOpen(true);
            boolean flag = recordStore.write("ACCT-" + i, (String[])accounts.elementAt(i));
            recordStore.setOpen(false);
            return flag;
        }
    }

    private static final boolean isValidIndex(int i)
    {
        if(i >= 0 && i < accounts.size())
            return true;
        else
            return false;
    }

    /**
     * Compares field 4 exactly, case included, among records of provider i, skipping slot j so an
     * account being edited does not match itself.
     */
    public static final synchronized boolean isDuplicateName(String s, int i, int j)
    {
        int k = accounts.size();
        for(int l = 0; l < k; l++)
        {
            if(l == j)
                continue;
            String as[] = (String[])accounts.elementAt(l);
            if(as[4].compareTo(s) == 0 && Integer.parseInt(as[0]) == i)
                return true;
        }

        return false;
    }

    public static final int getSelectedProvider()
    {
        return selectedProvider;
    }

    public static final int getLastIndex()
    {
        return lastIndex;
    }

    /**
     * Switches the active provider and reloads its language and resources. A negative id keeps the
     * current provider, or picks 3 when none has been chosen yet.
     */
    public static final void setSelectedProvider(int provider, boolean force)
    {
        lastIndex = provider;
        Form.setState((short)1);
        Form.setHeaderVisible(false);
        int previous = selectedProvider;
        // Runs when forced, on the first call, or when the id differs. Example: a first call with
        // -1 picks 3 and loads its resources; a later unforced call with -1 enters again but keeps
        // 3, so nothing reloads.
        if(force || selectedProvider == Integer.MAX_VALUE || provider != previous)
        {
            if(provider < 0)
            {
                if(selectedProvider == Integer.MAX_VALUE)
                    selectedProvider = 3;
            } else
            {
                selectedProvider = provider;
            }
            if(previous != selectedProvider)
            {
                // selectedProvider indexes PROVIDER_IDS here, so it must be below its 12 entries.
                Lang.setElementIndex(PROVIDER_IDS[selectedProvider], selectedProvider);
                Form.setFooterVisible(false);
                StringUtils.loadProviderResources(PROVIDER_IDS[selectedProvider]);
                Form.setHeaderImage(1048576);
                Form.setFooterImage(1048832);
            }
        }
        Form.setRefreshPending(false);
        // Receives provider as passed, even when it is negative.
        Lang.setColorMode(provider);
    }

    /**
     * Trims before parsing; a null s throws NullPointerException, and only number format errors
     * give the fallback.
     */
    public static final int parseIntOr(String s, int i)
    {
        try
        {
            return Integer.parseInt(s.trim());
        }
        catch(NumberFormatException e)
        {
            return i;
        }
    }

    private static long parseLongOr(String s, long l)
    {
        try
        {
            return Long.parseLong(s.trim());
        }
        catch(NumberFormatException e)
        {
            return l;
        }
    }

    /**
     * Field 0 of an account record holds the provider id passed on.
     */
    public static Image createProviderIcon(String as[], int i)
    {
        return createIconImage((short)Integer.parseInt(as[0]), i);
    }

    /**
     * For an active provider, draws its name on a 32-pixel-high strip of that width in the header
     * colours. Any other provider gets a stock image.
     */
    public static Image createIconImage(short provider, int width)
    {
        if(isProviderActive(provider))
        {
            String name = getProviderNameByKey(String.valueOf(provider));
            Image image = Image.createImage(width, 32);
            Graphics graphics = image.getGraphics();
            graphics.setColor(Form.headerBackground);
            graphics.fillRect(0, 0, width, 32);
            Font font = Form.headerFont;
            graphics.setColor(Form.headerForeground);
            graphics.setFont(font);
            // The text is centred on x = width/2 and at y = (32 - font height)/2, for example y = 9
            // for a 14-pixel font.
            graphics.drawString(Form.truncateToWidth(font, name, width), width / 2, (32 - font.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
            return image;
        } else
        {
            return StringUtils.getImage(0x100000);
        }
    }

    /**
     * Reads entry i of integer resource 1050368 for i from 0 to 11, and entry 3 for any other i.
     */
    public static int getFontSize(int i)
    {
        if(i >= 0 && i < 12)
            return StringUtils.getResourceInt(1050368, i);
        else
            return StringUtils.getResourceInt(1050368, 3);
    }

    /**
     * Cuts s to its first i characters, or left-pads it with '0' up to i characters; an empty s
     * gives "". Example: i = 5 turns "42" into "00042", and i = 3 turns "abcdef" into "abc".
     */
    public static final String padOrTruncate(boolean flag, char c1, int i, String s)
    {
        if(StringUtils.isEmpty(s))
            return "";
        if(s.length() >= i)
        {
            return s.substring(0, i);
        } else
        {
            String s1 = "";
            for(int j = 0; j < i - s.length(); j++)
                s1 = s1 + '0';

            s1 = s1 + s;
            return s1;
        }
    }

    /**
     * A null array gives an empty Vector.
     */
    public static final Vector toVector(String as[])
    {
        if(as == null)
            return new Vector();
        Vector vector = new Vector(as.length);
        for(int i = 0; i < as.length; i++)
            vector.addElement(as[i]);

        return vector;
    }

    /**
     * A null or empty vector gives a new empty array; each element must be a String or the cast
     * throws.
     */
    public static final String[] toArray(Vector vector)
    {
        if(vector == null)
            return new String[0];
        if(vector.size() <= 0)
            return new String[0];
        String as[] = new String[vector.size()];
        for(int i = 0; i < vector.size(); i++)
            as[i] = (String)vector.elementAt(i);

        return as;
    }

    // MD5 of the low byte of each character, as lowercase hex
    public static final String computeMd5(String s)
    {
        // Characters above 255 keep only their low 8 bits, so such strings are hashed in that
        // truncated form.
        byte abyte0[] = new byte[s.length()];
        for(int i = 0; i < s.length(); i++)
            abyte0[i] = (byte)s.charAt(i);

        // Message length in bits, appended later as 8 little-endian bytes.
        long l = abyte0.length << 3;
        int j;
        int k;
        // Pads to a multiple of 64 bytes with room for the 0x80 marker and the 8-byte length.
        // Example: 3 bytes give j = 3, k = 61 and len = 64; 60 bytes give j = 60, k = 68 and len =
        // 128.
        if((j = abyte0.length % 64) < 56)
            k = 64 - j;
        else
            k = (64 - j) + 64;
        int len = abyte0.length + k;
        byte abyte1[] = new byte[len];
        for(int l1 = 0; l1 < abyte0.length; l1++)
            abyte1[l1] = abyte0[l1];

        // -128 is the byte 0x80 that starts the padding; the remaining pad bytes are zero because
        // a new byte array starts zeroed.
        abyte1[abyte0.length] = -128;
        for(int i2 = abyte1.length + 1; i2 < len - 8; i2++)
            abyte1[i2] = 0;

        // Example: 3 bytes give l = 24, so byte 56 becomes 24 and bytes 57 to 63 stay 0.
        for(int j2 = 0; j2 < 8; j2++)
        {
            abyte1[(len - 8) + j2] = (byte)(l & 255L);
            l >>= 8;
        }

        // Initial MD5 state words.
        int stateA = 1732584193;
        int stateB = -271733879;
        int stateC = -1732584194;
        int stateD = 271733878;
        int words = len / 4;
        int ai[] = new int[words];
        // Packs each 4 bytes little-endian into one int: bytes 1, 2, 3, 4 give 0x04030201.
        for(int k3 = 0; k3 < len; k3 += 4)
            ai[k3 / 4] = (abyte1[k3] & 0xff) + ((abyte1[k3 + 1] & 0xff) << 8) + ((abyte1[k3 + 2] & 0xff) << 16) + ((abyte1[k3 + 3] & 0xff) << 24);

        // One pass per 64-byte block; each pass runs four groups of 16 steps with md5F, md5G, md5H
        // and md5I, then adds the result to the running state.
        for(int l3 = 0; l3 < words / 16; l3++)
        {
            int a = stateA;
            int b = stateB;
            int c = stateC;
            int d = stateD;
            a = rotateLeft(a + md5F(b, c, d) + ai[0 + l3 * 16] - 680876936, 7) + b;
            d = rotateLeft(d + md5F(a, b, c) + ai[1 + l3 * 16] - 389564586, 12) + a;
            c = rotateLeft(c + md5F(d, a, b) + ai[2 + l3 * 16] + 606105819, 17) + d;
            b = rotateLeft(b + md5F(c, d, a) + ai[3 + l3 * 16] - 1044525330, 22) + c;
            a = rotateLeft(a + md5F(b, c, d) + ai[4 + l3 * 16] - 176418897, 7) + b;
            d = rotateLeft(d + md5F(a, b, c) + ai[5 + l3 * 16] + 1200080426, 12) + a;
            c = rotateLeft(c + md5F(d, a, b) + ai[6 + l3 * 16] - 1473231341, 17) + d;
            b = rotateLeft(b + md5F(c, d, a) + ai[7 + l3 * 16] - 45705983, 22) + c;
            a = rotateLeft(a + md5F(b, c, d) + ai[8 + l3 * 16] + 1770035416, 7) + b;
            d = rotateLeft(d + md5F(a, b, c) + ai[9 + l3 * 16] - 1958414417, 12) + a;
            c = rotateLeft(c + md5F(d, a, b) + ai[10 + l3 * 16] - 42063, 17) + d;
            b = rotateLeft(b + md5F(c, d, a) + ai[11 + l3 * 16] - 1990404162, 22) + c;
            a = rotateLeft(a + md5F(b, c, d) + ai[12 + l3 * 16] + 1804603682, 7) + b;
            d = rotateLeft(d + md5F(a, b, c) + ai[13 + l3 * 16] - 40341101, 12) + a;
            c = rotateLeft(c + md5F(d, a, b) + ai[14 + l3 * 16] - 1502002290, 17) + d;
            b = rotateLeft(b + md5F(c, d, a) + ai[15 + l3 * 16] + 1236535329, 22) + c;
            a = rotateLeft(a + md5G(b, c, d) + ai[1 + l3 * 16] - 165796510, 5) + b;
            d = rotateLeft(d + md5G(a, b, c) + ai[6 + l3 * 16] - 1069501632, 9) + a;
            c = rotateLeft(c + md5G(d, a, b) + ai[11 + l3 * 16] + 643717713, 14) + d;
            b = rotateLeft(b + md5G(c, d, a) + ai[0 + l3 * 16] - 373897302, 20) + c;
            a = rotateLeft(a + md5G(b, c, d) + ai[5 + l3 * 16] - 701558691, 5) + b;
            d = rotateLeft(d + md5G(a, b, c) + ai[10 + l3 * 16] + 38016083, 9) + a;
            c = rotateLeft(c + md5G(d, a, b) + ai[15 + l3 * 16] - 660478335, 14) + d;
            b = rotateLeft(b + md5G(c, d, a) + ai[4 + l3 * 16] - 405537848, 20) + c;
            a = rotateLeft(a + md5G(b, c, d) + ai[9 + l3 * 16] + 568446438, 5) + b;
            d = rotateLeft(d + md5G(a, b, c) + ai[14 + l3 * 16] - 1019803690, 9) + a;
            c = rotateLeft(c + md5G(d, a, b) + ai[3 + l3 * 16] - 187363961, 14) + d;
            b = rotateLeft(b + md5G(c, d, a) + ai[8 + l3 * 16] + 1163531501, 20) + c;
            a = rotateLeft(a + md5G(b, c, d) + ai[13 + l3 * 16] - 1444681467, 5) + b;
            d = rotateLeft(d + md5G(a, b, c) + ai[2 + l3 * 16] - 51403784, 9) + a;
            c = rotateLeft(c + md5G(d, a, b) + ai[7 + l3 * 16] + 1735328473, 14) + d;
            b = rotateLeft(b + md5G(c, d, a) + ai[12 + l3 * 16] - 1926607734, 20) + c;
            a = rotateLeft(a + md5H(b, c, d) + ai[5 + l3 * 16] - 378558, 4) + b;
            d = rotateLeft(d + md5H(a, b, c) + ai[8 + l3 * 16] - 2022574463, 11) + a;
            c = rotateLeft(c + md5H(d, a, b) + ai[11 + l3 * 16] + 1839030562, 16) + d;
            b = rotateLeft(b + md5H(c, d, a) + ai[14 + l3 * 16] - 35309556, 23) + c;
            a = rotateLeft(a + md5H(b, c, d) + ai[1 + l3 * 16] - 1530992060, 4) + b;
            d = rotateLeft(d + md5H(a, b, c) + ai[4 + l3 * 16] + 1272893353, 11) + a;
            c = rotateLeft(c + md5H(d, a, b) + ai[7 + l3 * 16] - 155497632, 16) + d;
            b = rotateLeft(b + md5H(c, d, a) + ai[10 + l3 * 16] - 1094730640, 23) + c;
            a = rotateLeft(a + md5H(b, c, d) + ai[13 + l3 * 16] + 681279174, 4) + b;
            d = rotateLeft(d + md5H(a, b, c) + ai[0 + l3 * 16] - 358537222, 11) + a;
            c = rotateLeft(c + md5H(d, a, b) + ai[3 + l3 * 16] - 722521979, 16) + d;
            b = rotateLeft(b + md5H(c, d, a) + ai[6 + l3 * 16] + 76029189, 23) + c;
            a = rotateLeft(a + md5H(b, c, d) + ai[9 + l3 * 16] - 640364487, 4) + b;
            d = rotateLeft(d + md5H(a, b, c) + ai[12 + l3 * 16] - 421815835, 11) + a;
            c = rotateLeft(c + md5H(d, a, b) + ai[15 + l3 * 16] + 530742520, 16) + d;
            b = rotateLeft(b + md5H(c, d, a) + ai[2 + l3 * 16] - 995338651, 23) + c;
            a = rotateLeft(a + md5I(b, c, d) + ai[0 + l3 * 16] - 198630844, 6) + b;
            d = rotateLeft(d + md5I(a, b, c) + ai[7 + l3 * 16] + 1126891415, 10) + a;
            c = rotateLeft(c + md5I(d, a, b) + ai[14 + l3 * 16] - 1416354905, 15) + d;
            b = rotateLeft(b + md5I(c, d, a) + ai[5 + l3 * 16] - 57434055, 21) + c;
            a = rotateLeft(a + md5I(b, c, d) + ai[12 + l3 * 16] + 1700485571, 6) + b;
            d = rotateLeft(d + md5I(a, b, c) + ai[3 + l3 * 16] - 1894986606, 10) + a;
            c = rotateLeft(c + md5I(d, a, b) + ai[10 + l3 * 16] - 1051523, 15) + d;
            b = rotateLeft(b + md5I(c, d, a) + ai[1 + l3 * 16] - 2054922799, 21) + c;
            a = rotateLeft(a + md5I(b, c, d) + ai[8 + l3 * 16] + 1873313359, 6) + b;
            d = rotateLeft(d + md5I(a, b, c) + ai[15 + l3 * 16] - 30611744, 10) + a;
            c = rotateLeft(c + md5I(d, a, b) + ai[6 + l3 * 16] - 1560198380, 15) + d;
            b = rotateLeft(b + md5I(c, d, a) + ai[13 + l3 * 16] + 1309151649, 21) + c;
            a = rotateLeft(a + md5I(b, c, d) + ai[4 + l3 * 16] - 145523070, 6) + b;
            d = rotateLeft(d + md5I(a, b, c) + ai[11 + l3 * 16] - 1120210379, 10) + a;
            c = rotateLeft(c + md5I(d, a, b) + ai[2 + l3 * 16] + 718787259, 15) + d;
            b = rotateLeft(b + md5I(c, d, a) + ai[9 + l3 * 16] - 343485551, 21) + c;
            stateA += a;
            stateB += b;
            stateC += c;
            stateD += d;
        }

        // Concatenates the four state words, low byte first, giving 32 hex digits.
        return toHexLittleEndian(stateA) + toHexLittleEndian(stateB) + toHexLittleEndian(stateC) + toHexLittleEndian(stateD);
    }

    /**
     * Example: rotateLeft(0x80000001, 1) gives 0x00000003; the unsigned shift brings the top bit
     * round without sign fill.
     */
    private static int rotateLeft(int i, int j)
    {
        return i << j | i >>> 32 - j;
    }

    /**
     * Writes the low byte first, two lowercase hex digits per byte; 0x12345678 becomes "78563412".
     */
    private static String toHexLittleEndian(int i)
    {
        StringBuffer stringbuffer = new StringBuffer();
        for(int j = 0; j < 4; j++)
        {
            stringbuffer.append(Integer.toString(i >> 4 & 0xf, 16));
            stringbuffer.append(Integer.toString(i & 0xf, 16));
            i >>= 8;
        }

        return stringbuffer.toString();
    }

    /**
     * Takes the bits of j where i is set and of k elsewhere.
     */
    private static int md5F(int i, int j, int k)
    {
        return i & j | ~i & k;
    }

    /**
     * Takes the bits of i where k is set and of j elsewhere.
     */
    private static int md5G(int i, int j, int k)
    {
        return i & k | j & ~k;
    }

    private static int md5H(int i, int j, int k)
    {
        return i ^ j ^ k;
    }

    private static int md5I(int i, int j, int k)
    {
        return j ^ (i | ~k);
    }

    /**
     * Fills the tables from Lang on first use. DAY_NAMES is indexed by Calendar.DAY_OF_WEEK - 1 in
     * formatDate and lined up with DAY_ABBREVS in localizeDate, so its order must suit both.
     */
    private static final void decodeNameTables()
    {
        if(MONTH_NAMES == null)
        {
            MONTH_NAMES = (new String[] {
                Lang.textOf(75), Lang.textOf(79), Lang.textOf(80), Lang.textOf(81), Lang.textOf(82), Lang.textOf(83), Lang.textOf(84), Lang.textOf(85), Lang.textOf(86), Lang.textOf(76), 
                Lang.textOf(77), Lang.textOf(78)
            });
        }
        if(DAY_NAMES == null)
        {
            DAY_NAMES = (new String[] {
                Lang.textOf(74), Lang.textOf(68), Lang.textOf(69), Lang.textOf(70), Lang.textOf(71), Lang.textOf(72), Lang.textOf(73)
            });
        }
    }

    /**
     * Clears the cached tables so the names come from the current language, then replaces each
     * English month abbreviation and afterwards each day abbreviation in s with the localized name
     * at the same index.
     */
    public static final String localizeDate(String s)
    {
        MONTH_NAMES = null;
        DAY_NAMES = null;
        decodeNameTables();
        String s1 = s;
        for(int i = 0; i < MONTH_ABBREVS.length; i++)
            s1 = Lang.replace(s1, MONTH_ABBREVS[i], MONTH_NAMES[i]);

        for(int j = 0; j < DAY_ABBREVS.length; j++)
            s1 = Lang.replace(s1, DAY_ABBREVS[j], DAY_NAMES[j]);

        return s1;
    }

    /**
     * Short form: month name and date, then the time, with no weekday or year.
     */
    public static final String formatNow()
    {
        return formatDate(new Date(System.currentTimeMillis()), false, true);
    }

    /**
     * With withDay, the text starts as "day, date month year ". Otherwise it starts as "month date,
     * ". The time follows on a 12-hour clock, then AM or PM and the zone id.
     */
    public static final String formatDate(Date date, boolean withDay, boolean flag2)
    {
        decodeNameTables();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        StringBuffer stringbuffer = withDay ? new StringBuffer(DAY_NAMES[calendar.get(Calendar.DAY_OF_WEEK) - 1] + ", " + calendar.get(Calendar.DATE) + " " + MONTH_NAMES[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.YEAR) + " ") : new StringBuffer(MONTH_NAMES[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.DATE) + ", ");
        // Calendar.HOUR runs from 0 to 11, so noon and midnight print as "00"; each part is
        // zero-padded to two digits. Example: 3:07:05 in the afternoon gives "03:07:05 PM "
        // followed by the zone id.
        int i = calendar.get(Calendar.HOUR);
        if(i < 10)
            stringbuffer.append('0');
        stringbuffer.append(i);
        stringbuffer.append(':');
        if((i = calendar.get(Calendar.MINUTE)) < 10)
            stringbuffer.append('0');
        stringbuffer.append(i);
        stringbuffer.append(':');
        if((i = calendar.get(Calendar.SECOND)) < 10)
            stringbuffer.append('0');
        stringbuffer.append(i);
        stringbuffer.append(calendar.get(Calendar.AM_PM) != Calendar.AM ? " PM " : " AM ");
        stringbuffer.append(calendar.getTimeZone().getID());
        return stringbuffer.toString();
    }

    /**
     * False for an invalid slot, an empty field 18 or field 18 equal to "0"; otherwise true while
     * the time in field 16 lies in the future. A field 16 that does not parse counts as
     * Long.MAX_VALUE and so as active.
     */
    public static final boolean isSubscriptionActive(int i)
    {
        if(!isValidIndex(i))
            return false;
        String as[] = (String[])accounts.elementAt(i);
        if(!StringUtils.isEmpty(as[18]))
        {
            if(as[18].equals("0"))
                return false;
            if(parseLongOr(as[16], Long.MAX_VALUE) > System.currentTimeMillis())
                return true;
        }
        return false;
    }

    /**
     * Keeps each listener once, compared by equals, and creates the list on first use.
     */
    public static void addListener(AccountListener accountlistener)
    {
        if(listeners == null)
            listeners = new Vector();
        if(listeners.indexOf(accountlistener) == -1)
            listeners.addElement(accountlistener);
    }

    /**
     * Loops until no equal entry is left.
     */
    public static void removeListener(AccountListener accountlistener)
    {
        if(listeners != null)
            while(listeners.indexOf(accountlistener) != -1) 
                listeners.removeElement(accountlistener);
    }

    public static boolean hasListener(AccountListener accountlistener)
    {
        boolean flag = false;
        if(accountlistener != null && listeners != null)
            flag = listeners.contains(accountlistener);
        return flag;
    }

    public static short getDefaultProviderId()
    {
        return defaultProvider;
    }

    public static String getDomainSuffix(int i)
    {
        if(i >= 0 && i < DOMAIN_SUFFIXES.length)
            return DOMAIN_SUFFIXES[i];
        else
            return "";
    }

    /**
     * Returns field 0 of the selected account as a number, or currentId when no account is
     * selected; a non-numeric field 0 throws NumberFormatException.
     */
    public static int getCurrentId()
    {
        int i;
        if((i = getSelectedAccount()) < 0)
            return currentId;
        else
            return Integer.parseInt(getAccountField(i, 0));
    }

    public static void setCurrentId(int i)
    {
        currentId = i;
    }

    /**
     * Starts at 300, takes the provider's column 12 when it is non-empty and caps the result at
     * 300, so a provider can only lower it. Example: "120" gives 120, "600" gives 300, and a null
     * record or unknown provider gives 300.
     */
    public static int getAccountPollInterval(String as[])
    {
        int i = 300;
        if(as != null)
        {
            String s;
            if((s = getProviderValue(Integer.parseInt(as[0]), (short)12)).length() > 0)
                i = Integer.parseInt(s);
            if(i > 300)
                i = 300;
        }
        return i;
    }

    /**
     * Column 28 of the provider row picks the rule: 0 never prompts, 1 prompts while bit i of
     * global field 5 is clear, and 2 prompts unless flag is set and field 17 of the selected
     * account is non-empty. An unknown provider or any other mode prompts. Example: field 5 = 5
     * (binary 101) gives no prompt for i = 2 and a prompt for i = 1.
     */
    public static final boolean shouldShowPrompt(int i, boolean flag)
    {
        boolean flag2 = true;
        String as[] = copyProviderRow(i);
        if(as == null)
        {
            flag2 = true;
        } else
        {
            int k = Integer.parseInt(as[28]);
            if(k == 0)
                flag2 = false;
            else
            if(k == 1)
            {
                int j = getGlobalInt((short)5);
                flag2 = (j >> i & 1) == 0;
            } else
            if(k == 2)
            {
                String s = getAccountField(getSelectedAccount(), 17);
                if(flag && !StringUtils.isEmpty(s))
                    flag2 = false;
            }
        }
        return flag2;
    }

    /**
     * Sets or clears bit i of global field 11 and writes the global record at once. The field is an
     * int of 32 bits, so ids of 32 or more are ignored.
     */
    public static void setBitFlag(int i, int j, boolean flag)
    {
        if(i >= 32)
        {
            return;
        } else
        {
            int k = getGlobalInt((short)11);
            int l;
            // Example: with field 11 = 0 and i = 3, setting gives 8; clearing bit 3 of 8 gives 0
            // again.
            if(!flag)
                l = k & ~(1 << i);
            else
                l = k | 1 << i;
            setGlobalInt((short)11, l);
            commitIfDirty();
            return;
        }
    }

    /**
     * Reads bit i of global field 11; ids of 32 or more read as false.
     */
    public static boolean getBitFlag(int i, int j)
    {
        boolean flag = false;
        if(i < 32 && (getGlobalInt((short)11) & 1 << i) != 0)
            flag = true;
        return flag;
    }

    /**
     * Maps j = 0, 1, 2 to account fields 22, 23, 24 and stores "1" or "0" in memory only;
     * saveAccount must follow to keep the value. Other j values change nothing.
     */
    public static void setTripleFlag(int i, int j, boolean flag)
    {
        if(j >= 3)
            return;
        switch(j)
        {
        case 0:
            setAccountField(i, 22, flag ? "1" : "0", false);
            break;

        case 1:
            setAccountField(i, 23, flag ? "1" : "0", false);
            break;

        case 2:
            setAccountField(i, 24, flag ? "1" : "0", false);
            break;
        }
    }

    /**
     * Any stored text other than "0" counts as set; an invalid slot or a j outside 0 to 2 gives
     * false.
     */
    public static boolean getTripleFlag(int i, int j)
    {
        boolean flag = false;
        String as[];
        if((as = getAccountRecord(i)) != null && j < 3)
            switch(j)
            {
            case 0:
                flag = as[22].compareTo("0") != 0;
                break;

            case 1:
                flag = as[23].compareTo("0") != 0;
                break;

            case 2:
                flag = as[24].compareTo("0") != 0;
                break;
            }
        return flag;
    }
}
