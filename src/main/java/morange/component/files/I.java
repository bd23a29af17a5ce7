package morange.component.files;

import unnamed.FilesScreens;
import unnamed.ScreenPair;
import unnamed.AppComponent;

/**
 * Supplies the local files screen first and the remote one second.
 */
public class I implements ScreenPair
{
    public final AppComponent getFirstScreen()
    {
        return FilesScreens.localScreen();
    }

    public final AppComponent getSecondScreen()
    {
        return FilesScreens.remoteScreen();
    }
}
