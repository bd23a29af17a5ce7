package unnamed;

/**
 * Pairs a callback with a value; matches compares both null-safely.
 */
public final class KeyPair 
{
    public ActionHandler key;
    public Object value;
    public KeyPair(ActionHandler callbacks, Object obj)
    {
        key=callbacks;
        value=obj;
    }

    public final boolean matches(ActionHandler other, Object obj)
    {
        return CommonUtils.safeEquals(key, other) && CommonUtils.safeEquals(value, obj);
    }
}
