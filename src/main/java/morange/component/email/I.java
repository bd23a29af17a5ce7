package morange.component.email;

import unnamed.EmailScreens;
import unnamed.ScreenPair;
import unnamed.TabListener;

/**
 * Supplies the inbox as first screen; the second releases it.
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
