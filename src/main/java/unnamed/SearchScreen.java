/*
 * Lets the user pick from a list of MenuItems and hands the choice to a SelectionListener. Done or
 * an item action calls submitResults, which passes either the focused item or every item to the
 * owner. Closing through onHide while a default command exists discards the choice instead. filter
 * checks each item that matches a query and counts the matches, and isSearchable reports true.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class SearchScreen extends MessageListScreen implements Searchable {
    private Command searchCommand;
    private Command doneCommand;
    private SelectionListener owner;
    private Vector results;
    private boolean allItems;
    /**
     * Number of items that matched the last filter; read through getMatchCount.
     */
    public int matchCount = 0;

    public SearchScreen(SelectionListener owner, String title, Vector items, boolean allowEmpty, boolean showAll, int selectedIndex) {
        setTitle(title);
        this.owner = owner;
        // Its priority is 100 below the back command's, so addCommandSorted lists it ahead of
        // back.
        searchCommand = new Command(Localizer.translate("Search"), Command.SCREEN, backCommand.getPriority() - 100);
        doneCommand = okCommand;
        // Without a default command, populateCommands offers none and onHide does nothing.
        if (allowEmpty) {
            defaultCommand = null;
        }
        allItems = showAll;
        // In show-all mode items are made checkable, and submitting returns every item rather than
        // the focused one.
        boolean addCheckboxes = showAll;
        for (int i = 0; i < items.size(); i++) {
            MenuItem item = (MenuItem) items.elementAt(i);
            item.parent = this;
            item.checkable = addCheckboxes;
            addItem(item);
        }
        pendingSelectIndex = selectedIndex;
    }

    public SearchScreen(SelectionListener owner, String title, Vector items, boolean allowEmpty, boolean showAll) {
        this(owner, title, items, allowEmpty, showAll, 0);
    }

    private void submitResults() {
        results = new Vector();
        if (allItems) {
            for (int i = 0; i < items.size(); i++) {
                MenuItem item = (MenuItem) items.elementAt(i);
                results.addElement(item);
            }
        } else {
            results.addElement(getFocusedItem());
        }

        // The return target is read first because super.onHide clears returnTo. It is unsuspended
        // while the screen closes and the owner is called, then suspended again.
        Object returnTarget = returnTo;
        if (returnTarget instanceof MessageListScreen) {
            MessageListScreen listScreen = (MessageListScreen) returnTarget;
            listScreen.setSuspended(false);
        }
        super.onHide();
        // The owner is called after the screen has closed. Afterwards the owner reference and the
        // item list are dropped.
        owner.onResults(results);
        owner = null;
        super.clearItems();
        if (returnTarget instanceof MessageListScreen) {
            MessageListScreen listScreen = (MessageListScreen) returnTarget;
            listScreen.setSuspended(true);
        }
    }

    private void cancelSearch() {
        // As in submitResults, the return target is read before super.onHide clears it.
        Object returnTarget = returnTo;
        if (returnTarget instanceof MessageListScreen) {
            MessageListScreen listScreen = (MessageListScreen) returnTarget;
            listScreen.setSuspended(false);
        }
        super.onHide();
        owner = null;
        super.clearItems();
        if (returnTarget instanceof MessageListScreen) {
            MessageListScreen listScreen = (MessageListScreen) returnTarget;
            listScreen.setSuspended(true);
        }
    }

    public final void onHide() {
        // Closing counts as cancelling only when a default command exists; when allowEmpty was
        // set, the call is ignored.
        if (defaultCommand != null) {
            cancelSearch();
        }
    }

    public final void populateCommands(Vector commands) {
        addCommandSorted(commands, defaultCommand);
        // Done and Search are offered only when there are items.
        if (!items.isEmpty()) {
            addCommandSorted(commands, doneCommand);
            addCommandSorted(commands, searchCommand);
        }
    }

    public final boolean handleCommand(Command cmd) {
        boolean handled = false;
        // Search opens the navigator's search but still reports the command as not handled.
        if (cmd == doneCommand) {
            submitResults();
            handled = true;
        } else if (cmd == searchCommand) {
            navigator.showSearch();
        }
        return handled;
    }

    public final boolean handleItemAction(ViewItem item) {
        submitResults();
        return true;
    }

    public final boolean isSearchable() {
        return true;
    }

    /**
     * A match is a substring hit in the first text line, in the second line when there is one, or
     * in the item value.
     */
    private static boolean matches(MenuItem item, String query) {
        if (item.getLineCount() >= 1 && StringUtil.indexOf(item.getText(0), query, 0) >= 0) {
            return true;
        }
        if (item.getLineCount() >= 2 && StringUtil.indexOf(item.getText(1), query, 0) >= 0) {
            return true;
        }
        return StringUtil.indexOf(item.getValue(), query, 0) >= 0;
    }

    public final void filter(String query) {
        setSuspended(false);
        pendingScrollIndex = 0;
        // Counting and checking run under the items lock. Elements that are not MenuItems are
        // skipped and not counted.
        synchronized (items) {
            matchCount = 0;
            for (int i = 0; i < items.size(); i++) {
                Object element = items.elementAt(i);
                if (element instanceof MenuItem) {
                    MenuItem item;
                    boolean isMatch;
                    if (matches((MenuItem) element, query)) {
                        matchCount++;
                        item = (MenuItem) element;
                        isMatch = true;
                    } else {
                        item = (MenuItem) element;
                        isMatch = false;
                    }
                    // Each MenuItem's check mark is set to whether it matches, so marks left from
                    // an earlier filter are cleared on non-matches.
                    item.setChecked(isMatch);
                }
            }
        }
        setSuspended(true);
    }

    public final int getMatchCount() {
        return matchCount;
    }

    public final boolean isSelectable() {
        return true;
    }
}
