package unnamed;

/**
 * Publishes the six shared resources under shorter names; each field is copied once when the class
 * is initialised.
 */
public final class Defaults extends Resources {
    public static Object first = Resources.sharedFirst;
    public static Object second = Resources.sharedSecond;
    public static Object third = Resources.sharedThird;
    public static Object fourth = Resources.sharedFourth;
    public static Object fifth = Resources.sharedFifth;
    public static Object sixth = Resources.sharedSixth;
}
