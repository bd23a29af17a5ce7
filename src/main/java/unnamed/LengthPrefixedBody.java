package unnamed;

/**
 * A request body that HttpClient sends with a 4-byte length prefix; the constructor stores the
 * byte array without copying.
 */
public final class LengthPrefixedBody 
{
    public byte bytes[];
    public LengthPrefixedBody(byte data[])
    {
        bytes=data;
    }
}
