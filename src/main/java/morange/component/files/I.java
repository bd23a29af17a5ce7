package morange.component.files;

import unnamed.FilesScreens;
import unnamed.ScreenPair;
import unnamed.TabListener;

/**
 * Supplies the files screen first; the second releases it.
 */
public class I implements ScreenPair
{
    public final TabListener getFirstScreen()
    {
        return FilesScreens.getScreen();
    }

    public final TabListener getSecondScreen()
    {
        return FilesScreens.release();
    }
}
