package unnamed;

import java.util.Vector;

/** Finds the element of a list that stands for another (ListItem.matches, else equals). */
public final class ListLookup {
    private ListLookup() {
    }

    public static Object find(Vector list, Object item) {
        synchronized (list) {
            for (int i = 0; i < list.size(); i++) {
                Object element = list.elementAt(i);
                if (element == item || (item instanceof ListItem && element instanceof ListItem
                        ? ((ListItem) item).matches((ListItem) element) : item != null && item.equals(element))) {
                    return element;
                }
            }
        }
        return null;
    }
}
