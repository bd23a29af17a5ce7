package unnamed;

/**
 * Holds a byte array by reference; the constructor stores it without copying.
 */
public final class ByteHolder 
{
    public byte bytes[];
    public ByteHolder(byte data[])
    {
        bytes=data;
    }
}
