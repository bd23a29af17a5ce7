/*
 * Email service that registers itself with ServiceRegistry and handles the mailto and moemail URL
 * schemes for MessageListScreen. register and unregister manage one static instance, and register
 * does nothing once an instance exists. compose and sendEmail each open a new EmailComposer.
 * Scheme URLs either start a message to the address after "mailto:" or open email menus and
 * account screens by command name.
 */
package unnamed;

import Main.MORANGE;

import java.util.Vector;

public final class EmailBridge
implements EmailInterface,
SchemeHandler {
    public static EmailBridge instance;

    public EmailBridge() {
        ServiceRegistry.register(this);
        MessageListScreen.registerHandler("mailto", this);
        MessageListScreen.registerHandler("moemail", this);
    }

    public static void unregister() {
        ServiceRegistry.unregister(instance);
        MessageListScreen.unregisterHandler("mailto", instance);
        MessageListScreen.unregisterHandler("moemail", instance);
        instance = null;
    }

    public static void register() {
        if (instance != null) {
            return;
        }
        instance = new EmailBridge();
    }

    public final String getName() {
        return "EmailInterface";
    }

    /**
     * Available only while the email accounts screen has at least one account.
     */
    public final boolean isAvailable() {
        return EmailAccountsScreen.getInstance().hasItems();
    }

    public final void compose(String to, String name, String subject, String body, byte[] attachment, String attachmentName) {
        new EmailComposer().compose(to, name, subject, body, attachment, attachmentName);
    }

    public final void sendEmail(String to, String subject, String message, String filename, Vector filepaths, Object callback) {
        // The subject is passed in the composer's second position with null after it. The callback
        // must be a SendCallback, or the cast throws ClassCastException.
        new EmailComposer().compose(to, subject, null, message, filename, filepaths, (SendCallback)callback);
    }

    /**
     * A mailto URL with nothing after the colon is rejected with false. Unknown moemail commands
     * and other schemes also return false, so callers can try other handlers.
     */
    public final boolean handleSchemeUrl(String url) {
        if (StringUtil.startsWith(url, "mailto:")) {
            String to = url.substring("mailto:".length());
            if (StringUtil.isEmpty(to)) {
                return false;
            }
            MORANGE.updateHomeStatus();
            this.sendEmail(to, null, null, null, null, null);
            return true;
        }
        if (StringUtil.startsWith(url, "moemail:")) {
            String args = url.substring("moemail:".length());
            if (StringUtil.startsWith(args, "ShowEmailList")) {
                EmailMenu.getInstance().onShow();
                return true;
            }
            if (StringUtil.startsWith(args, "_ShowEmailList")) {
                EmailScreens.getInstance().show();
                return true;
            }
            if (StringUtil.startsWith(args, "ShowAccountList")) {
                // The menu is made first, as Back from the accounts list may lead to it.
                EmailMenu.getInstance();
                EmailAccountsScreen.getInstance().onShow();
                return true;
            }
            if (StringUtil.startsWith(args, "RefreshAccountList")) {
                EmailAccountsScreen.getInstance().reconnectAll();
                return true;
            }
        }
        return false;
    }
}
