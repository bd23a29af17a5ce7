/*
 * Account entry for the chat accounts list. Its output depends on whether it is the shared
 * ChatAccountsScreen.placeholderItem: the placeholder shows an add icon when selected and two
 * translated titles, while every other instance shows empty titles and no selected icon.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class AccountItem
extends ChatAccount {
    public AccountItem() {
        super(-1);
    }

    public final Image getIcon() {
        return (this == ChatAccountsScreen.placeholderItem) ? Resources.genericIcon : Resources.genericIcon;
    }

    public final Image getSelectedIcon() {
        if (this == ChatAccountsScreen.placeholderItem) {
            return Resources.getImage(Resources.addIconId);
        }
        return null;
    }

    /**
     * Only the placeholder answers index 0 and 1. Any other index, or any non-placeholder item,
     * gets the empty string.
     */
    public final String getItemTitle(int index) {
        if (this == ChatAccountsScreen.placeholderItem) {
            if (index == 0) {
                return Localizer.translate("Add account");
            }
            if (index == 1) {
                return Localizer.translate("Add a new chat account");
            }
        }
        return "";
    }

    public final int getDisplayCount() {
        return this == ChatAccountsScreen.placeholderItem ? 2 : 1000;
    }

    public final boolean isEditable() {
        return false;
    }

    /**
     * Two AccountItems compare by ChatAccount's ordering. Any other Orderable makes this item sort
     * before it.
     */
    public final int compareTo(Orderable other) {
        if (other instanceof AccountItem) {
            return super.compareTo(other);
        }
        return -1;
    }
}
