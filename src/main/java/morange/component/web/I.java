package morange.component.web;

import unnamed.ScreenPair;
import unnamed.TabListener;
import unnamed.WebPage;

/**
 * Pairs the web page instance with the value returned by releasing it.
 */
public class I implements ScreenPair
{
    public final TabListener getFirstScreen()
    {
        return WebPage.getInstance();
    }

    public final TabListener getSecondScreen()
    {
        return WebPage.releaseInstance();
    }
}
