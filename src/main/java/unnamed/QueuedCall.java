package unnamed;

/**
 * A call waiting in a WorkQueue: the handler and the value it is given; matches compares both
 * null-safely.
 */
public final class QueuedCall 
{
    public ActionHandler handler;
    public Object value;
    public QueuedCall(ActionHandler handler, Object value)
    {
        this.handler=handler;
        this.value=value;
    }

    public final boolean matches(ActionHandler otherHandler, Object otherValue)
    {
        return CommonUtils.safeEquals(handler, otherHandler) && CommonUtils.safeEquals(value, otherValue);
    }
}
