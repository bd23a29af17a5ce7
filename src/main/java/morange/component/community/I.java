package morange.component.community;

import unnamed.CommunityScreens;
import unnamed.ScreenPair;
import unnamed.TabListener;

/**
 * Pairs the community component instance with the result of detaching that instance.
 */
public class I implements ScreenPair
{
    public final TabListener getFirstScreen()
    {
        return CommunityScreens.getInstance();
    }

    public final TabListener getSecondScreen()
    {
        return CommunityScreens.detachInstance();
    }
}
