/*
 * A bookmark record stored as "WebBookmarks". It holds URL, title, icon bytes and image, a
 * timestamp, a home-page flag and a note. getHeaderBytes and setHeaderBytes write and read these
 * fields with Data streams in one fixed order. The data part is always StoredRecord.SINGLE_BYTE,
 * and setDataBytes ignores its input. The record id and an optional server id share getId, and
 * sameAs treats bookmarks with equal URLs as the same.
 */
package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;

public class WebBookmark extends StoredItem
    implements StoredRecord
{
    public static String getStoreName()
    {
        return "WebBookmarks";
    }

    public String url;
    public String title;
    public byte iconBytes[];
    public Image icon;
    public long timestamp;
    public boolean onHomePage;
    public String note;
    public int index;
    /**
     * The value -1 means no server id is set, so getId falls back to index.
     */
    private int overrideIndex;

    public WebBookmark(int recordId)
    {
        super(BookmarksScreen.getInstance());
        index=-1;
        overrideIndex=-1;
        // This constructor leaves url, title and note null until setHeaderBytes fills them.
        index=recordId;
    }

    public WebBookmark(String pageUrl, String pageTitle, byte iconData[], Image image, long time, boolean showInHome)
    {
        this(pageUrl, pageTitle, iconData, image, time, showInHome, null);
    }

    public WebBookmark(String pageUrl, String pageTitle, byte iconData[], Image image, long time, boolean showInHome, String comment)
    {
        super(BookmarksScreen.getInstance());
        index=-1;
        overrideIndex=-1;
        url=pageUrl;
        // Title and note are made non-null so writeUTF can write them, while url is kept as given.
        title=StringUtil.nullToEmpty(pageTitle);
        iconBytes=iconData;
        icon=image;
        timestamp=time;
        onHomePage=showInHome;
        note=StringUtil.nullToEmpty(comment);
    }

    public final void copyFrom(WebBookmark webbookmark)
    {
        // Only the content is copied: index and overrideIndex stay, so the copy keeps its own
        // record identity. Unlike the constructor, a null note is copied as null.
        url=webbookmark.url;
        title=StringUtil.nullToEmpty(webbookmark.title);
        iconBytes=webbookmark.iconBytes;
        timestamp=webbookmark.timestamp;
        onHomePage=webbookmark.onHomePage;
        icon=webbookmark.icon;
        note=webbookmark.note;
    }

    public final void clearIconBytes()
    {
        iconBytes=null;
    }

    public final void setRecordId(int i)
    {
        index=i;
    }

    public final int getRecordId()
    {
        return index;
    }

    public final void setServerId(int i)
    {
        overrideIndex=i;
    }

    /**
     * A limit set by setServerId wins over the stored index; -1 means none was set.
     */
    public final int getId()
    {
        if(overrideIndex==-1)
            return index;
        else
            return overrideIndex;
    }

    public void setHeaderBytes(byte data[])
    {
        if(data==null)
            return;
        DataInputStream datainputstream=new DataInputStream(new ByteArrayInputStream(data));
        try
        {
            // Each field is read only while bytes remain, so a record holding just url and title
            // loads those two and leaves timestamp, flag and note at their current values.
            if(datainputstream.available()>0)
                url=datainputstream.readUTF();
            if(datainputstream.available()>0)
                title=datainputstream.readUTF();

            if(datainputstream.available()>0)
            {
                // Icon bytes carry a short length prefix, matching writeShortPrefixedBytes in
                // getHeaderBytes.
                iconBytes=CommonUtils.readShortPrefixedBytes(datainputstream);
                // A null or empty icon block keeps whatever icon was already set.
                if(iconBytes!=null && iconBytes.length>0)
                    icon=ImageLoader.createImage(iconBytes, 0, iconBytes.length);
                // A failed decode yields Resources.defaultImage, which is replaced by the web default
                // icon.
                if(icon==Resources.defaultImage)
                    icon=WebIcons.getImage(WebIcons.defaultIcon);
            }

            if(datainputstream.available()>0)
                timestamp=datainputstream.readLong();
            if(datainputstream.available()>0)
                onHomePage=datainputstream.readBoolean();
            if(datainputstream.available()>0)
                note=datainputstream.readUTF();
        }

        catch(Exception exception)
        {
            // Fields read before the failure keep their new values and later ones stay unchanged.
            // The error is only logged.
            MORANGE.instance.logger.log((new StringBuffer()).append("WebBookmark.setHeaderBytes: ").append(exception).toString());
        }
    }

    public final void setDataBytes(byte data[])
    {
    }

    /**
     * Field order here must match setHeaderBytes: url, title, icon, timestamp, flag, note.
     */
    public final byte[] getHeaderBytes()
    {
        ByteArrayOutputStream bytearrayoutputstream=new ByteArrayOutputStream();
        DataOutputStream dataoutputstream=new DataOutputStream(bytearrayoutputstream);
        try
        {
            // writeUTF throws on null, so a null url, title or note aborts the rest and is only
            // logged.
            dataoutputstream.writeUTF(url);
            dataoutputstream.writeUTF(title);
            CommonUtils.writeShortPrefixedBytes(dataoutputstream, iconBytes);
            // The icon bytes are dropped after they are written, while icon keeps the image. A
            // later call therefore passes null to writeShortPrefixedBytes in their place.
            clearIconBytes();
            dataoutputstream.writeLong(timestamp);
            dataoutputstream.writeBoolean(onHomePage);
            dataoutputstream.writeUTF(note);
            dataoutputstream.flush();
            dataoutputstream.close();
        }

        catch(Exception exception)
        {
            MORANGE.instance.logger.log((new StringBuffer()).append("WebBookmark.getHeaderBytes: ").append(exception).toString());
        }
        // After a caught error, the bytes written up to that point are returned.
        return bytearrayoutputstream.toByteArray();
    }

    public final byte[] getDataBytes()
    {
        // Paired with the empty setDataBytes, so the record content lives only in the header
        // bytes.
        return StoredRecord.SINGLE_BYTE;
    }

    public final int getSeconds()
    {
        // Milliseconds are truncated to seconds, so a timestamp of 90,500 gives 90.
        return (int)(timestamp/1000L);
    }

    public final Image getIconOrDefault()
    {
        if(icon==null)
            return WebIcons.getImage(WebIcons.defaultIcon);
        else
            return icon;
    }

    public final String getTitle()
    {
        return title;
    }

    public final String getSubtitle()
    {
        return "";
    }

    public final byte getKind()
    {
        return 1;
    }

    /**
     * Two bookmarks count as the same when their URLs match by StringUtil.isEqual, ignoring
     * title.
     */
    public final boolean sameAs(StoredItem storeditem)
    {
        // A null argument or one of another type fails the instanceof test and gives false.
        if(!(storeditem instanceof WebBookmark))
            return false;
        else
            return StringUtil.isEqual(url, ((WebBookmark)storeditem).url);
    }
}
