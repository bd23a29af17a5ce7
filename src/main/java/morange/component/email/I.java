package morange.component.email;

import unnamed.EmailScreens;
import unnamed.ScreenPair;
import unnamed.TabListener;

/**
 * Supplies the inbox as first screen and compose as second.
 */
public class I implements ScreenPair
{
    public final TabListener getFirstScreen()
    {
        return EmailScreens.inbox();
    }

    public final TabListener getSecondScreen()
    {
        return EmailScreens.release();
    }
}
