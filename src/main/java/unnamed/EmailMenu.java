/*
 * Builds the top email menu once and keeps it as a singleton. Each resume shows the compose entry
 * only while email accounts exist and adds the unread count to the email list label. Showing the
 * menu with no email screens and no accounts jumps straight to the account list. A selected entry
 * is matched by identity and forwarded to the email screens, the contact interface, the account
 * list or the settings.
 */
package unnamed;

public final class EmailMenu extends MessageListScreen {
    private static EmailMenu instance;
    private ListItemView composeItem;
    private ListItemView emailListItem;
    private ListItemView contactListItem;
    private ListItemView accountsItem;
    private ListItemView settingsItem;

    /**
     * composeItem is created here but never added; onResume inserts or removes it depending on
     * whether accounts exist. The other entries are added between setSuspended(false) and
     * setSuspended(true).
     */
    private EmailMenu() {
        this.setTitle(Localizer.translate("Email"));
        this.setSuspended(false);
        this.addTextItem(new StringBuffer().append(Localizer.translate("Please select")).append(":").toString(), 391, 4473924, -1);
        this.composeItem = new ListItemView(this, Localizer.translate("Compose Email"), "", "", "", 2, null, null);
        this.composeItem.setLabel("URL");
        this.composeItem.addListFlags(2);
        this.emailListItem = (ListItemView) this.addItem(new ListItemView(this, Localizer.translate("Email List"), "", "", "", 2, null, null)).setLabel("URL");
        this.emailListItem.addListFlags(2);
        this.addItem(new SeparatorItem(this, 4));
        this.contactListItem = (ListItemView) this.addItem(new ListItemView(this, Localizer.translate("Contact List"), "", "", "", 2, null, null)).setLabel("URL");
        this.contactListItem.addListFlags(2);
        this.accountsItem = (ListItemView) this.addItem(new ListItemView(this, Localizer.translate("Email Accounts"), "", "", "", 2, null, null)).setLabel("URL");
        this.accountsItem.addListFlags(2);
        this.addItem(new SeparatorItem(this, 4));
        this.settingsItem = (ListItemView) this.addItem(new ListItemView(this, Localizer.translate("Settings"), "", "", "", 2, null, null)).setLabel("URL");
        this.settingsItem.addListFlags(2);
        this.setSuspended(true);
    }

    /**
     * Lazy and synchronized, so concurrent first calls still build only one menu.
     */
    public static synchronized EmailMenu getInstance() {
        if (instance == null) {
            instance = new EmailMenu();
        }
        return instance;
    }

    private static void openContacts() {
        // If no contact interface is registered, choosing Contact List does nothing.
        ContactInterface contacts = (ContactInterface) ServiceRegistry.get("ContactInterface");
        if (contacts != null) {
            contacts.onRefresh();
        }
    }

    /**
     * Opens the account list by passing a moapp URL to the web interface.
     */
    public static void openAccounts() {
        ((WebInterface) ServiceRegistry.get("WebInterface")).load(null, "moapp:moemail:ShowAccountList", false);
    }

    public final void onShow() {
        super.onShow();
        // The jump to the account list needs both lists to be empty; a user with accounts but no
        // email screens stays on the menu.
        if (EmailScreens.getInstance().items.isEmpty()) {
            if (!EmailAccountsScreen.getInstance().hasItems()) {
                EmailMenu.openAccounts();
            }
        }
    }

    @Override
    public final void onResume() {
        if (EmailAccountsScreen.getInstance().hasItems()) {
            if (!this.items.contains(this.composeItem)) {
                // Inserted at the email list's index, so it sits directly above Email List; the
                // contains check keeps it from being added twice.
                this.insertItem(this.composeItem, this.items.indexOf(this.emailListItem));
            }
        } else {
            this.removeItem(this.composeItem);
        }
        int unread = EmailScreens.getInstance().unreadCount;
        // With 3 unread the label becomes "Email List (3)"; at 0 or below, the count is left off.
        this.emailListItem.rightText = new StringBuffer().append(Localizer.translate("Email List")).append(unread > 0 ? new StringBuffer().append(" (").append(unread).append(")").toString() : "").toString();
        super.onResume();
    }

    @Override
    public final void onHide() {
        super.hideSuper();
    }

    @Override
    public final boolean handleItemAction(ViewItem entry) {
        // Entries are compared by identity. Each of the five known entries returns true, and
        // anything else returns the superclass's answer.
        if (entry == this.composeItem) {
            EmailScreens.getInstance().compose();
        } else if (entry == this.emailListItem) {
            EmailScreens.getInstance().show();
        } else if (entry == this.contactListItem) {
            EmailMenu.openContacts();
        } else if (entry == this.accountsItem) {
            EmailMenu.openAccounts();
        } else if (entry == this.settingsItem) {
            EmailScreens.getInstance().openSettings();
        } else {
            return super.handleItemAction(entry);
        }
        return true;
    }
}
