/*
 * Implements ScreenPair with ContactsScreen: getInstance supplies the first screen and release
 * supplies the second.
 */
package morange.component.contact;

import unnamed.ContactsScreen;
import unnamed.ScreenPair;
import unnamed.AppComponent;

public class I implements ScreenPair
{
    public final AppComponent getFirstScreen()
    {
        return ContactsScreen.getInstance();
    }
    
    public final AppComponent getSecondScreen()
    {
        return ContactsScreen.release();
    }
}
