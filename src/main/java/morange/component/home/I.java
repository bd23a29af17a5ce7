package morange.component.home;

import unnamed.HomeScreen2;
import unnamed.ScreenPair;
import unnamed.AppComponent;

/**
 * Pairs the home screen instance with the value returned by releasing it.
 */
public class I implements ScreenPair
{
    public final AppComponent getFirstScreen()
    {
        return HomeScreen2.getInstance();
    }
    
    public final AppComponent getSecondScreen()
    {
        return HomeScreen2.releaseInstance();
    }
}
