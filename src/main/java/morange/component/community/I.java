package morange.component.community;

import unnamed.CommunityScreens;
import unnamed.ScreenPair;
import unnamed.TabListener;

/**
 * Supplies the community screen pair from CommunityScreens' first and second screens.
 */
public class I implements ScreenPair
{
    public final TabListener getFirstScreen()
    {
        return CommunityScreens.firstScreen();
    }

    public final TabListener getSecondScreen()
    {
        return CommunityScreens.secondScreen();
    }
}
