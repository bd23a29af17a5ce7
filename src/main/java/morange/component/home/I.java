package morange.component.home;

import unnamed.HomeScreen2;
import unnamed.ScreenPair;
import unnamed.TabListener;

/**
 * Pairs the home screen instance with the value returned by releasing it.
 */
public class I implements ScreenPair
{
    public final TabListener getFirstScreen()
    {
        return HomeScreen2.getInstance();
    }
    
    public final TabListener getSecondScreen()
    {
        return HomeScreen2.releaseInstance();
    }
}
