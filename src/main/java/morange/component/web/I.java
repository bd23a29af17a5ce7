/*
 * Implements ScreenPair with WebPage: getInstance supplies the first screen and releaseInstance
 * the second.
 */
package morange.component.web;

import unnamed.ScreenPair;
import unnamed.AppComponent;
import unnamed.WebPage;

public class I implements ScreenPair
{
    public final AppComponent getFirstScreen()
    {
        return WebPage.getInstance();
    }

    public final AppComponent getSecondScreen()
    {
        return WebPage.releaseInstance();
    }
}
