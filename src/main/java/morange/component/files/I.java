package morange.component.files;

import unnamed.FilesScreens;
import unnamed.ScreenPair;
import unnamed.TabListener;

/**
 * Supplies the local files screen first and the remote one second.
 */
public class I implements ScreenPair
{
    public final TabListener getFirstScreen()
    {
        return FilesScreens.localScreen();
    }

    public final TabListener getSecondScreen()
    {
        return FilesScreens.remoteScreen();
    }
}
