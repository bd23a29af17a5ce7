package unnamed;

/** A stored list entry: a row of a list screen that is also one record of that screen's store. */
public abstract class Peer extends ViewItem {

    public Peer(MessageListScreen parent) {
        super(parent, 3);
    }
}
