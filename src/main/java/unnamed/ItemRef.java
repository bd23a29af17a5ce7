package unnamed;

/**
 * Points at a view item with a kind byte and an index.
 */
public final class ItemRef {

  public ViewItem item;

  public byte kind;

  public int index;

  public ItemRef(ViewItem item, byte kind, int index) {
    this.item = item;
    this.kind = kind;
    this.index = index;
  }

}
