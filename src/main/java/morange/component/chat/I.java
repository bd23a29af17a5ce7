package morange.component.chat;

import unnamed.ChatAccountsScreen;
import unnamed.ScreenPair;
import unnamed.TabListener;

/**
 * Pairs the chat accounts screen instance with the result of detaching that instance.
 */
public class I implements ScreenPair
{
    public final TabListener getFirstScreen()
    {
        return ChatAccountsScreen.getInstance();
    }
    
    public final TabListener getSecondScreen()
    {
        return ChatAccountsScreen.detachInstance();
    }
}
