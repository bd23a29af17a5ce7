package morange.component.contact;

import unnamed.ContactsScreen;
import unnamed.ScreenPair;
import unnamed.TabListener;

/**
 * Pairs the contacts screen instance with the value returned by releasing it.
 */
public class I implements ScreenPair
{
    public final TabListener getFirstScreen()
    {
        return ContactsScreen.getInstance();
    }
    
    public final TabListener getSecondScreen()
    {
        return ContactsScreen.release();
    }
}
