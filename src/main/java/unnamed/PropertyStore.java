package unnamed;

/**
 * Property store.
 */
public final class PropertyStore {
    /**
     * String values
     */
    public String[] strings;

    /**
     * Int values
     */
    public int[] ints;

    /**
     * Long values
     */
    public long[] longs;

    /**
     * Byte values
     */
    public byte[] bytes;

    /**
     * Boolean values
     */
    public boolean[] bools;

    /**
     * String mask: one bit for each slot that was set
     */
    public int stringMask;

    /**
     * Int mask: one bit for each slot that was set
     */
    public int intMask;

    /**
     * Long mask: one bit for each slot that was set
     */
    public int longMask;

    /**
     * Byte mask: one bit for each slot that was set
     */
    public int byteMask;

    /**
     * Boolean mask: one bit for each slot that was set
     */
    public int boolMask;

    /**
     * Reference count
     */
    public int refCount;

    /**
     * Lifecycle hooks on the owner: reset() runs on the first acquire and advance() whenever the
     * count drops to zero.
     */
    private PropertyOwner owner;

    /**
     * Creates the property store for an owner.
     * @param owner the owner of the property store
     */
    public PropertyStore(PropertyOwner owner) {
        // Array sizes come from the owner's counts. Indices are bytes and mask bits are ints, so
        // each array should hold at most 32 entries if every slot is to get its own mask bit.
        strings = new String[owner.getStringCount()];
        ints = new int[owner.getIntCount()];
        longs = new long[owner.getLongCount()];
        bytes = new byte[owner.getByteCount()];
        bools = new boolean[owner.getBoolCount()];
        // Fills the new arrays with defaults and zeroes every mask, so no slot counts as set until
        // a setter or copy marks it.
        clear();
        refCount = 0;
        this.owner = owner;
    }

    /**
     * Increments the reference count.
     */
    public synchronized final void increment() {
        // Unlike acquire(), this never calls owner.reset(), even when the count goes from 0 to 1.
        ++refCount;
    }

    /**
     * Acquires the property store.
     */
    public synchronized final void acquire() {
        // Only the caller that takes the count from 0 to 1 triggers owner.reset(); later acquirers
        // share the existing state.
        if (++refCount == 1) {
            owner.reset();
        }
    }

    /**
     * Releases the property store.
     */
    public synchronized final void release() {
        // Extra releases are clamped at zero rather than going negative.
        if (--refCount < 0) {
            refCount = 0;
        }
        // This runs on every release that leaves the count at zero, including a surplus release
        // when it was already zero, so owner.advance() can run more than once.
        if (refCount == 0) {
            owner.advance();
        }
    }

    /**
     * Clears the property store.
     */
    public final void clear() {
        for (byte i = 0; i < strings.length; ++i) {
            strings[i] = null;
        }
        for (byte i = 0; i < ints.length; ++i) {
            ints[i] = 0;
        }
        for (byte i = 0; i < longs.length; ++i) {
            longs[i] = 0L;
        }
        for (byte i = 0; i < bytes.length; ++i) {
            bytes[i] = 0;
        }
        for (byte i = 0; i < bools.length; ++i) {
            bools[i] = false;
        }
        stringMask = intMask = longMask = byteMask = boolMask = 0;
    }

    /**
     * Copies all properties from another property store.
     * @param src the property store to copy from
     */
    public final void copyFrom(PropertyStore src) {
        // Loops use this store's lengths, so src needs arrays at least as long. String references
        // are shared, not duplicated, and the masks are replaced rather than combined.
        for (byte i = 0; i < strings.length; ++i) {
            strings[i] = src.strings[i];
        }
        for (byte i = 0; i < ints.length; ++i) {
            ints[i] = src.ints[i];
        }
        for (byte i = 0; i < longs.length; ++i) {
            longs[i] = src.longs[i];
        }
        for (byte i = 0; i < bytes.length; ++i) {
            bytes[i] = src.bytes[i];
        }
        for (byte i = 0; i < bools.length; ++i) {
            bools[i] = src.bools[i];
        }
        stringMask = src.stringMask;
        intMask = src.intMask;
        longMask = src.longMask;
        byteMask = src.byteMask;
        boolMask = src.boolMask;
    }

    /**
     * Merges the properties set in another property store.
     * @param src the property store to merge from
     */
    public final void mergeFrom(PropertyStore src) {
        // Only slots whose bit is set in src's mask overwrite this store. Example: intMask 0b0101
        // merged with a src intMask of 0b0011 takes ints[0] and ints[1] from src, keeps ints[2],
        // and leaves intMask at 0b0111.
        for (byte i = 0; i < strings.length; ++i) {
            if ((src.stringMask & (1 << i)) != 0) {
                strings[i] = src.strings[i];
            }
        }
        for (byte i = 0; i < ints.length; ++i) {
            if ((src.intMask & (1 << i)) != 0) {
                ints[i] = src.ints[i];
            }
        }
        for (byte i = 0; i < longs.length; ++i) {
            if ((src.longMask & (1 << i)) != 0) {
                longs[i] = src.longs[i];
            }
        }
        for (byte i = 0; i < bytes.length; ++i) {
            if ((src.byteMask & (1 << i)) != 0) {
                bytes[i] = src.bytes[i];
            }
        }
        for (byte i = 0; i < bools.length; ++i) {
            if ((src.boolMask & (1 << i)) != 0) {
                bools[i] = src.bools[i];
            }
        }
        stringMask |= src.stringMask;
        intMask |= src.intMask;
        longMask |= src.longMask;
        byteMask |= src.byteMask;
        boolMask |= src.boolMask;
    }

    /**
     * Returns the string at the index.
     * @param index index of the string
     * @return the string at the index
     */
    public final String getString(byte index) {
        // Values are normalized on read as well as on write, so a slot filled directly through the
        // public array is still normalized here.
        return StringUtil.nullToEmpty(strings[index]);
    }

    /**
     * Sets the string at the index.
     * @param index index of the string
     * @param value the string to set
     */
    public final void setString(byte index, String value) {
        strings[index] = StringUtil.nullToEmpty(value);
        // Marks the slot as set so mergeFrom() will carry it over. Java uses only the low five
        // bits of the shift count, so index 32 would mark bit 0.
        stringMask |= 1 << index;
    }

    /**
     * Returns the int at the index.
     * @param index index of the int
     * @return the int at the index
     */
    public final int getInt(byte index) {
        return ints[index];
    }

    /**
     * Sets the int at the index.
     * @param index index of the int
     * @param value the int to set
     */
    public final void setInt(byte index, int value) {
        ints[index] = value;
        intMask |= 1 << index;
    }

    /**
     * Returns the long at the index.
     * @param index index of the long
     * @return the long at the index
     */
    public final long getLong(byte index) {
        return longs[index];
    }

    /**
     * Sets the long at the index.
     * @param index index of the long
     * @param value the long to set
     */
    public final void setLong(byte index, long value) {
        longs[index] = value;
        longMask |= 1 << index;
    }

    /**
     * Returns the byte at the index.
     * @param index index of the byte
     * @return the byte at the index
     */
    public final byte getByte(byte index) {
        return bytes[index];
    }

    /**
     * Sets the byte at the index.
     * @param index index of the byte
     * @param value the byte to set
     */
    public final void setByte(byte index, byte value) {
        bytes[index] = value;
        byteMask |= 1 << index;
    }

    /**
     * Returns the boolean at the index.
     * @param index index of the boolean
     * @return the boolean at the index
     */
    public final boolean getBool(byte index) {
        return bools[index];
    }

    /**
     * Sets the boolean at the index.
     * @param index index of the boolean
     * @param value the boolean to set
     */
    public final void setBool(byte index, boolean value) {
        bools[index] = value;
        boolMask |= 1 << index;
    }

}
