/*
 * Submenu built from an anchor command's subCommands and positioned near the bottom of its parent
 * menu. It keeps a reference to the parent so that closing it can be passed upward: dismiss closes
 * only this popup and tells the parent through onSubmenuClosed, while hideAll also calls the
 * parent's dismiss.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PopupMenu extends MenuView {
    private MenuView parentMenu;
	public MenuCommand anchor;

    public PopupMenu(ScreenHolder parent, final MenuCommand anchorCommand, final MenuView parentMenuItem) {
        super(parent);
        this.title = null;
        this.anchor = anchorCommand;
        this.parentMenu = parentMenuItem;
		
        // Open over the lower part of the parent menu, kept inside the screen
        this.top = parentMenuItem.top + parentMenuItem.height - parentMenuItem.height / 10;
        this.setItems(anchorCommand.subCommands);
        if (this.top + this.height + 4 > ScreenHolder.screenHeight) {
            this.top = ScreenHolder.screenHeight - this.height - 8 - Colors.shadow.length;
        }
        this.active = true;
        this.showTitle = false;
        // An empty submenu starts with no selection (-1).
        this.selectedIndex = (this.items.isEmpty() ? -1 : 0);
    }

    public final void paintPopup(final Graphics g, int n) {
        this.drawY = n + this.anchorOffset - this.itemHeight;
        if (n < this.drawY || n > this.drawY + this.itemHeight) {
            this.drawY = n;
        }
        this.drawY = this.drawY - ScreenHolder.menuOffset + this.itemHeight + 8;
        super.paint(g);
    }

    public final boolean handleKey(final int n, final int n2, final String s) {
        // Navigation keys are tried first; a key type of 2 closes the popup.
        if (this.active && super.handleNavigation(n)) {
            return true;
        }
        if (n2 == 2) {
            this.dismiss();
            return true;
        }
        return super.handleKey(n, n2, s);
    }

    public final void dismiss() {
        this.active = false;
        this.parentMenu.onSubmenuClosed();
        this.holder.repaint();
    }

    @Override
    public final synchronized void hideAll() {
        super.hideAll();
        this.parentMenu.dismiss();
    }
}
