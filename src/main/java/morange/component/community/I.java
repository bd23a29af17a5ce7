package morange.component.community;

import unnamed.CommunityScreens;
import unnamed.ScreenPair;
import unnamed.AppComponent;

/**
 * Supplies the community screen pair from CommunityScreens' first and second screens.
 */
public class I implements ScreenPair
{
    public final AppComponent getFirstScreen()
    {
        return CommunityScreens.firstScreen();
    }

    public final AppComponent getSecondScreen()
    {
        return CommunityScreens.secondScreen();
    }
}
