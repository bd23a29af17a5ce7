package morange.component.community;

import unnamed.CommunityScreens;
import unnamed.ScreenPair;
import unnamed.AppComponent;

/**
 * Pairs the community component instance with the result of detaching that instance.
 */
public class I implements ScreenPair
{
    public final AppComponent getFirstScreen()
    {
        return CommunityScreens.getInstance();
    }

    public final AppComponent getSecondScreen()
    {
        return CommunityScreens.detachInstance();
    }
}
