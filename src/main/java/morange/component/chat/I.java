/*
 * Implements ScreenPair for chat: the first screen comes from ChatAccountsScreen.getInstance and
 * the second from ChatAccountsScreen.detachInstance.
 */
package morange.component.chat;

import unnamed.ChatAccountsScreen;
import unnamed.ScreenPair;
import unnamed.AppComponent;

public class I implements ScreenPair
{
    public final AppComponent getFirstScreen()
    {
        return ChatAccountsScreen.getInstance();
    }
    
    public final AppComponent getSecondScreen()
    {
        return ChatAccountsScreen.detachInstance();
    }
}
