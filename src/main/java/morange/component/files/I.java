package morange.component.files;

import unnamed.FilesScreens;
import unnamed.ScreenPair;
import unnamed.AppComponent;

/**
 * Supplies the files screen first; the second releases it.
 */
public class I implements ScreenPair
{
    public final AppComponent getFirstScreen()
    {
        return FilesScreens.getScreen();
    }

    public final AppComponent getSecondScreen()
    {
        return FilesScreens.release();
    }
}
