package unnamed;

/**
 * accept takes each picture receiver, and onFinish is called once they are done.
 */
public interface EventHandler
{

	public abstract boolean accept(PictureReceiver receiver);

	public abstract void onFinish();

}
