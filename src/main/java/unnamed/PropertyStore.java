package unnamed;

/**
 * 属性存储
 */
public final class PropertyStore {
    /**
     * 字符串数组
     */
    public String[] strings;

    /**
     * 整数数组
     */
    public int[] ints;

    /**
     * 长整数数组
     */
    public long[] longs;

    /**
     * 字节数组
     */
    public byte[] bytes;

    /**
     * 布尔值数组
     */
    public boolean[] bools;

    /**
     * 字符串掩码
     */
    public int stringMask;

    /**
     * 整数掩码
     */
    public int intMask;

    /**
     * 长整数掩码
     */
    public int longMask;

    /**
     * 字节数组掩码
     */
    public int byteMask;

    /**
     * 布尔值数组掩码
     */
    public int boolMask;

    /**
     * 引用计数
     */
    public int refCount;

    /**
     * Lifecycle hooks on the owner: reset() runs on the first acquire and advance() whenever the
     * count drops to zero.
     */
    private PropertyOwner owner;

    /**
     * 构造函数，创建属性存储对象
     * @param owner 属性存储的所有者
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
     * 增加引用计数
     */
    public synchronized final void increment() {
        // Unlike acquire(), this never calls owner.reset(), even when the count goes from 0 to 1.
        ++refCount;
    }

    /**
     * 申请属性存储
     */
    public synchronized final void acquire() {
        // Only the caller that takes the count from 0 to 1 triggers owner.reset(); later acquirers
        // share the existing state.
        if (++refCount == 1) {
            owner.reset();
        }
    }

    /**
     * 释放属性存储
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
     * 清空属性存储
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
     * 从另一个属性存储复制属性
     * @param src 待复制的另一个属性存储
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
     * 合并另一个属性存储的属性
     * @param src 待合并的另一个属性存储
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
     * 获取指定索引位置的字符串
     * @param index 字符串索引位置
     * @return 指定索引位置的字符串
     */
    public final String getString(byte index) {
        // Values are normalized on read as well as on write, so a slot filled directly through the
        // public array is still normalized here.
        return StringUtil.nullToEmpty(strings[index]);
    }

    /**
     * 设置指定索引位置的字符串
     * @param index 字符串索引位置
     * @param value 待设置的字符串值
     */
    public final void setString(byte index, String value) {
        strings[index] = StringUtil.nullToEmpty(value);
        // Marks the slot as set so mergeFrom() will carry it over. Java uses only the low five
        // bits of the shift count, so index 32 would mark bit 0.
        stringMask |= 1 << index;
    }

    /**
     * 获取指定索引位置的整数
     * @param index 整数索引位置
     * @return 指定索引位置的整数
     */
    public final int getInt(byte index) {
        return ints[index];
    }

    /**
     * 设置指定索引位置的整数
     * @param index 整数索引位置
     * @param value 待设置的整数值
     */
    public final void setInt(byte index, int value) {
        ints[index] = value;
        intMask |= 1 << index;
    }

    /**
     * 获取指定索引位置的长整数
     * @param index 长整数索引位置
     * @return 指定索引位置的长整数
     */
    public final long getLong(byte index) {
        return longs[index];
    }

    /**
     * 设置指定索引位置的长整数
     * @param index 长整数索引位置
     * @param value 待设置的长整数值
     */
    public final void setLong(byte index, long value) {
        longs[index] = value;
        longMask |= 1 << index;
    }

    /**
     * 获取指定索引位置的字节
     * @param index 字节索引位置
     * @return 指定索引位置的字节
     */
    public final byte getByte(byte index) {
        return bytes[index];
    }

    /**
     * 设置指定索引位置的字节
     * @param index 字节索引位置
     * @param value 待设置的字节值
     */
    public final void setByte(byte index, byte value) {
        bytes[index] = value;
        byteMask |= 1 << index;
    }

    /**
     * 获取指定索引位置的布尔值
     * @param index 布尔值索引位置
     * @return 指定索引位置的布尔值
     */
    public final boolean getBool(byte index) {
        return bools[index];
    }

    /**
     * 设置指定索引位置的布尔值
     * @param index 布尔值索引位置
     * @param value 待设置的布尔值
     */
    public final void setBool(byte index, boolean value) {
        bools[index] = value;
        boolMask |= 1 << index;
    }

}
