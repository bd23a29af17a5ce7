package unnamed;

/**
 * accept takes each callback, and onFinish is called once they are done.
 */
public interface EventHandler
{

	public abstract boolean accept(Callback o);

	public abstract void onFinish();

}
