package unnamed;

/**
 * A change to the home screen's rows waiting its turn: the item, its kind (1 add, 2 remove) and its
 * row index.
 */
public final class PendingChange {

  public ViewItem item;

  public byte kind;

  public int index;

  public PendingChange(ViewItem item, byte kind, int index) {
    this.item = item;
    this.kind = kind;
    this.index = index;
  }

}
