/*
 * A lazily created singleton list screen. It holds a fixed input row, a version line and a
 * trailing row, plus one row for each AppComponent registered through addLink. openedLinks mirrors
 * those rows so a component is added only once, and removeLink drops both the entry and its row.
 * The Open command and item activation both call open() on the AppComponent stored as the focused
 * row's data.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class SettingsScreen extends MessageListScreen
{
    public static SettingsScreen instance;
    private Command openCommand;
    private ListRow inputItem;
    public Vector openedLinks;

    private SettingsScreen()
    {
        super(Localizer.translate("Settings"), Resources.getImage(Resources.SETTINGS_ICON), false);
        openedLinks=new Vector();
        // instance is set before the rows are built, so any getInstance call reached from the
        // steps below returns this object instead of constructing another.
        instance=this;
        openCommand=new Command(Localizer.translate("Open"), 8, 0);
        // inputItem marks where links go. Each new link is inserted at its current index, which
        // pushes inputItem down, so links keep the order they were added in.
        inputItem=(ListRow)addItem(new ListRow(this, "", -1, true, (byte) 1));
        inputItem.setFlags(8);
        addLinkItem("\n");     
        StyledItem versionItem=addTextItem((new StringBuffer()).append(Localizer.translate("Version")).append(": ").append(Localizer.fullVersion).toString(), 8);
        // 8421504 is 0x808080, a mid grey for the version line.
        versionItem.fgColor=8421504;
        addItem(new ListRow(this, "", -1, true, (byte) 2));
    }

    public final boolean isBackEnabled()
    {
        return false;
    }

    public static synchronized SettingsScreen getInstance()
    {
        // The method is synchronized, so two threads calling it at the same time get one shared
        // screen.
        if(instance==null)
            instance=new SettingsScreen();
        return instance;
    }

    public final void onShow()
    {
        super.onShow();
        // Each show moves the focus back to the first row.
        setFocusIndex(0);
    }

    public final void addLink(AppComponent component, String title)
    {
        // contains compares with equals, so an equal component already listed adds no second row.
        if(!openedLinks.contains(component))
        {
            openedLinks.addElement(component);
            insertItem(new ListItemView(this, title, null, null, 1, null, null), items.indexOf(inputItem)).setData(component).setLabel("URL");
        }
    }

    public final void removeLink(AppComponent component)
    {
        openedLinks.removeElement(component);
        synchronized(items)
        {
            // The items lock is held and waitForUnlock returns before the Vector is changed. Only
            // the first row whose data is this same object, compared by identity, is removed.
            waitForUnlock();
            for(int i=0;i<items.size();i++)
            {
                if(((ListItemView)items.elementAt(i)).data!=component)
                    continue;
                items.removeElementAt(i);
                break;
            }

        }
    }

    public final boolean isSelectable()
    {
        return true;
    }

    public final Vector buildCommandList()
    {
        Vector vector=super.buildCommandList();
        addCommandSorted(vector, openCommand);
        return vector;
    }

    private void openSelected()
    {
        ViewItem focused;
        // With nothing focused the call does nothing.
        if((focused=getFocusedItem())!=null)
            ((AppComponent)focused.data).open();
    }

    public final boolean handleItemAction(ViewItem viewitem)
    {
        openSelected();
        return true;
    }

    public final boolean handleCommand(Command command)
    {
        if(command==openCommand)
        {
            openSelected();
            return true;
        } else
        {
            return false;
        }
    }

    public final String getBaseUrl()
    {
        return Localizer.translate("Settings");
    }

    public final void onHide()
    {
        super.hideSuper();
    }
}
