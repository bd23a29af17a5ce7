/*
 * Implements ScreenPair with HomeScreen: getInstance supplies the first screen and releaseInstance
 * supplies the second.
 */
package morange.component.home;

import unnamed.HomeScreen;
import unnamed.ScreenPair;
import unnamed.AppComponent;

public class I implements ScreenPair
{
    public final AppComponent getFirstScreen()
    {
        return HomeScreen.getInstance();
    }
    
    public final AppComponent getSecondScreen()
    {
        return HomeScreen.releaseInstance();
    }
}
