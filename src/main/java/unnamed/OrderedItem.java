package unnamed;

/**
 * A home list row with a sort order (0: none); HomeScreen inserts a new item before the first row
 * whose order is not below its own.
 */
public interface OrderedItem {

  public abstract int getSortOrder();

}
