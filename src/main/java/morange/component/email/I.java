package morange.component.email;

import unnamed.EmailScreens;
import unnamed.ScreenPair;
import unnamed.AppComponent;

/**
 * Supplies the inbox as first screen; the second releases it.
 */
public class I implements ScreenPair
{
    public final AppComponent getFirstScreen()
    {
        return EmailScreens.inbox();
    }

    public final AppComponent getSecondScreen()
    {
        return EmailScreens.release();
    }
}
