package morange.component.home;

import unnamed.HomeScreen;
import unnamed.ScreenPair;
import unnamed.TabListener;

/**
 * Pairs the home screen instance with the value returned by releasing it.
 */
public class I implements ScreenPair
{
    public final TabListener getFirstScreen()
    {
        return HomeScreen.getInstance();
    }
    
    public final TabListener getSecondScreen()
    {
        return HomeScreen.releaseInstance();
    }
}
