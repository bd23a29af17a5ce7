/*
 * Shows a vertically scrolling list of ViewItem objects, lays them out, paints them, and turns
 * key, pointer and link input into focus, scroll and navigation actions. The items vector is the
 * shared state. Its monitor guards every read and change, and lockCount makes add and remove calls
 * wait while a layout or paint pass is running. Layout runs through the static layoutToken queue:
 * handle calls refreshLayout, which calls layoutItems. That pass positions each visible item,
 * opens or skips collapsible groups, then fixes total height, focus and scroll. paintContent draws
 * through a static back buffer that is shifted on scroll, so only newly exposed strips are
 * repainted. Content is loaded by loadFromStream: header fields arrive through readField, then the
 * elements follow.
 */
package unnamed;

import Main.MORANGE;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MessageListScreen extends Screen implements CommandListener, PageNavigator, FieldReader, ScrollListener, ActionHandler
{
   /**
    * Static and shared by every instance, so each pointer handler retargets it to this screen
    * before forwarding the event.
    */
   private static PointerTracker pointerTracker;
   /**
    * A single shared runnable: handlePointerTap sets its item and then queues it on the display
    * thread with callSerially.
    */
   private static ClickRunnable clickRunnable;
   public static final Command okCommand = new Command(Localizer.translate("OK"), 4, 1);

   static
   {
      new Command(Localizer.translate("Cancel"), 3, 10);
   }

   public static final Command saveCommand = new Command(Localizer.translate("Save"), 4, 1);
   public static final Command backCommand = new Command(Localizer.translate("Back"), 2, 1001);
   private static MenuCommand openInBrowserCommand = new MenuCommand(0, Localizer.translate("Open in browser"), 1, 0, null);
   /**
    * The monitor of this vector guards all item access, and waitForUnlock also waits on it. Items
    * are expected in ascending y order, because painting and tapping stop at the first item below
    * the viewport.
    */
   public Vector items = null;
   public Vector specialItems = null;
   /**
    * Count of layout and paint passes in progress. Add and remove methods block in waitForUnlock
    * until it falls back to zero.
    */
   private int lockCount = 0;
   public int sortOrder = -1;
   public int groupId = -1;
   public int parentId = -1;
   public String nameKey = null;
   public String valueKey = null;
   public int colorIndex = 0;
   /**
    * Height in pixels of the content viewport, not a row count. updateVisibleRows derives it.
    */
   public int visibleRows = 0;
   /**
    * Index into items of the focused item. -1 means nothing is focused, and setFocusIndex only
    * accepts selectable items.
    */
   public int focusIndex = -1;
   /**
    * Vertical pixel offset of the viewport into the laid-out content.
    */
   public int scrollY = 0;
   public Command defaultCommand = backCommand;
   private boolean showHeader = false;
   /**
    * While true, moveFocus always scrolls by maxRows instead of moving focus, and pointer taps are
    * ignored. FIRE clears it in onKeyPressed.
    */
   private boolean keyMode = false;
   public String baseUrl = null;
   private String pageUrl = null;
   public int flags = 0;
   public ScrollAnimator scrollBar = null;
   public Vector extraCommands = null;
   /**
    * Cached content height. A value of zero or less makes getTotalHeight recompute it.
    */
   private int totalHeight = 0;
   /**
    * The pending values are taken during a layout pass, and only while scrollY is still 0.
    * pendingScrollIndex is compared with a pixel position, and pendingFocusIndex with an item
    * index.
    */
   public int pendingScrollIndex = -1;
   public int pendingFocusIndex = -1;
   public int pendingSelectIndex = -1;
   public byte[] rawData = null;
   /**
    * The layout loop runs only while this is true. stopLayout clears it to abort a pass from
    * another thread.
    */
   private volatile boolean running = false;
   /**
    * The item being laid out right now. It is volatile because getLoadPercent and paintScrollBar
    * read it from the paint thread.
    */
   private volatile ViewItem currentItem = null;
   private volatile int doneWork = 0;
   private volatile int totalWork = 0;
   /**
    * Net count of setSuspended(true) minus setSuspended(false) calls. Refresh is allowed while it
    * is zero or more.
    */
   private int suspendCount = 0;
   public volatile boolean loading = false;
   public boolean refreshing = false;
   private boolean canRefresh = true;
   private Object suspendLock = new Object();
   /**
    * The focused item whose tooltip is shown, together with the time in seconds when it was first
    * drawn.
    */
   private ViewItem tooltipItem = null;
   private int tooltipShownAt = -1;
   /**
    * The back buffer and its scroll position are static, so every instance shares one image. That
    * is why markRedraw only forces a full redraw for the current screen.
    */
   private static Image backBuffer;
   private static Graphics backGraphics;
   private static int bufferScrollY;
   private static boolean fullRedraw;
   /**
    * Horizontal slide offset for the enter and exit animation. While it is nonzero, items are
    * drawn pushed away from the screen centre in proportion to it, and the back buffer is
    * bypassed.
    */
   private int slideOffset;
   /**
    * Read and cleared under paintLock in paintContent. When set, it forces one pass of item
    * painting even if the buffer is clean.
    */
   public static boolean skipPaint = false;
   public static Object paintLock = new Object();
   /**
    * Pixel step used when a key press scrolls instead of moving focus.
    */
   private static final int maxRows = rowHeight;
   /**
    * One shared queue token for every instance. handle only reacts to dispatches that carry this
    * token.
    */
   private static WorkQueue layoutToken;
   /**
    * Maps a URL scheme, the text before the first colon, to its SchemeHandler.
    */
   public static Hashtable handlers = new Hashtable();

   static
   {
      pointerTracker = new PointerTracker();
      clickRunnable = new ClickRunnable();
      fullRedraw = true;
      layoutToken = new WorkQueue();
   }

   /**
    * Installs the title first so that updateVisibleRows can subtract the resulting header height.
    */
   public MessageListScreen(String prefix, Image bar, boolean showHeader)
   {
      super.setTitleImage(prefix, bar);
      this.items = new Vector();
      this.specialItems = new Vector();
      this.showHeader = showHeader;
      this.setCommandListener(this);
      this.scrollY = 0;
      this.updateVisibleRows();
   }

   public MessageListScreen()
   {
      this(null, null, false);
   }

   /**
    * Callers must not hold the items monitor while a pass they are waiting for needs it. wait()
    * releases the monitor, so a pass on another thread can finish and call notifyAll.
    */
   public final void waitForUnlock()
   {
      synchronized (items)
      {
         while (lockCount > 0)
         {
            try
            {
               items.wait();
            }
            catch (Exception e)
            {
               continue;
            }
         }
      }
   }

   /**
    * Every lockItems call must be matched by unlockItems, or writers stay blocked in
    * waitForUnlock.
    */
   private void lockItems()
   {
      synchronized (items)
      {
         lockCount++;
      }
   }

   private void unlockItems()
   {
      synchronized (items)
      {
         lockCount--;
         // Clamped at zero so that an extra unlock cannot make a later lock count as released.
         if (lockCount < 0)
         {
            lockCount = 0;
         }
         if (lockCount == 0)
         {
            items.notifyAll();
         }
      }
   }

   /**
    * Example: screenHeight 320, header 20 and bottom bar 30 give 320 - 2 - 20 - 30 = 268 pixels of
    * viewport.
    */
   public final void updateVisibleRows()
   {
      visibleRows = screenHeight - 2 - this.getHeaderHeight() - navigator.bottomBarHeight();
   }

   public String getBaseUrl()
   {
      return baseUrl;
   }

   public final String getPageUrl()
   {
      return StringUtil.nullToEmpty(pageUrl);
   }

   public final MessageListScreen setPageUrl(String url)
   {
      this.pageUrl = url;
      return this;
   }

   private static String getHostRoot(String url)
   {
      int slashPos = 0;
      int schemePos;
      if ((schemePos = url.indexOf("://")) < 0)
      {
         return null;
      }
      if ((slashPos = url.indexOf(47, schemePos + "://".length())) >= 0)
      {
         return url.substring(0, slashPos + 1);
      }
      return url + "/";
   }

   private static String getDirectoryRoot(String url)
   {
      int schemePos = url.indexOf("://");
      int slashPos = 0;
      if ((slashPos = url.lastIndexOf(47)) >= schemePos + "://".length())
      {
         return url.substring(0, slashPos + 1);
      }
      return url + "/";
   }

   public final String resolveUrl(String url)
   {
      if (StringUtil.startsWithIgnoreCase(StringUtil.nullToEmpty(url), "mailto:"))
      {
         return url;
      }
      if ((StringUtil.isEmpty(url) || StringUtil.startsWithIgnoreCase(url, "http://") || StringUtil.startsWithIgnoreCase(url, "https://")))
      {
         return url;
      }
      String root
              = url.startsWith("/") ? getHostRoot(this.getPageUrl())
              : getDirectoryRoot(this.getPageUrl());
      if (StringUtil.isEmpty(root) || root.equals(url))
      {
         return url;
      }
      // Joins root and URL with exactly one slash between them, whether the root ends with one,
      // the URL starts with one, or both.
      return (root.endsWith("/") && url.startsWith("/")) ? (root
              + url.substring(1))
              : root.endsWith("/") ? (root + url)
              : root + "/" + url;
   }

   /**
    * Lazy: recomputes the height only while the cached value is zero or less, as it is after
    * clearItems.
    */
   public final int getTotalHeight()
   {
      if (totalHeight <= 0)
      {
         this.updateTotalHeight();
      }
      return totalHeight;
   }

   /**
    * Scans backwards for the last visible item that is not a ListRow. Its bottom edge plus
    * bottomPadding is the content height, and an empty or all-hidden list gives just the padding.
    */
   public final void updateTotalHeight()
   {
      synchronized (items)
      {
         int bottom = 0;
         for (int index = items.size() - 1; index >= 0; index--)
         {
            ViewItem item = (ViewItem) items.elementAt(index);
            if (item.visible && !(item instanceof ListRow))
            {
               bottom = item.y + item.getVisibleHeight();
               break;
            }
         }
         totalHeight = bottom + Resources.bottomPadding;
      }
   }

   public final void setScrollY(int value)
   {
      this.scrollY = value;
      this.refresh();
   }

   /**
    * An index that is out of range or points to an item that is not selectable clears focus to -1,
    * so focusIndex never points to an unfocusable item.
    */
   public final void setFocusIndex(int idx)
   {
      synchronized (items)
      {
         if (idx >= 0 && idx < items.size() && this.getItem(idx).isSelectable())
         {
            this.focusIndex = idx;
         }
         else
         {
            this.focusIndex = -1;
         }
      }
   }

   /**
    * Clamps the target to the range 0 to totalHeight - visibleRows. With total 1000 and viewport
    * 268, a target of 900 becomes 732. Content shorter than the viewport clamps to 0. A refresh
    * happens only when scrollY really changes.
    */
   public final void scrollTo(int targetScrollY)
   {
      int i = this.getTotalHeight();
      if (targetScrollY + this.visibleRows > i)
      {
         targetScrollY = i - this.visibleRows;
      }
      if (targetScrollY < 0)
      {
         targetScrollY = 0;
      }
      if (targetScrollY != this.scrollY)
      {
         this.scrollY = targetScrollY;
         this.refresh();
      }
   }

   /**
    * Scrolls to the very end of the content, the last visibleRows pixels, by going through
    * scrollTo's clamping.
    */
   public final void scrollToFocus()
   {
      this.scrollTo(this.getTotalHeight() - this.visibleRows);
   }

   /**
    * Clearing loading ends a loadFromStream loop that may be running on another thread. stopLayout
    * runs before the removal so that the layout loop does not keep reading items that are gone.
    */
   public void clearItems()
   {
      this.loading = false;
      this.stopLayout();
      this.rawData = null;
      synchronized (items)
      {
         this.waitForUnlock();
         items.removeAllElements();
      }
      synchronized (specialItems)
      {
         specialItems.removeAllElements();
      }
      totalHeight = 0;
      this.refresh();
   }

   public final SeparatorItem addSeparator()
   {
      SeparatorItem separator = new SeparatorItem(this, 0);
      this.addItem(separator);
      return separator;
   }

   /**
    * When the last element is removed and focus pointed past the new end, focus moves to the new
    * last item, or to -1 if that item is not selectable.
    */
   public void removeItem(ViewItem item)
   {
      if (item == null)
      {
         return;
      }
      synchronized (items)
      {
         this.waitForUnlock();
         items.removeElement(item);
         if (focusIndex >= items.size())
         {
            this.setFocusIndex(items.size() - 1);
         }
      }
      if (this.isCurrent())
      {
         this.requestRepaintIfAllowed();
      }
   }

   /**
    * Waits for any layout or paint pass to finish before changing the vector, then schedules a
    * relayout only if this screen is showing.
    */
   public final ViewItem addItem(ViewItem item)
   {
      synchronized (items)
      {
         this.waitForUnlock();
         items.addElement(item);
      }
      if (this.isCurrent())
      {
         this.requestRepaintIfAllowed();
      }
      return item;
   }

   /**
    * On an empty list the index is ignored and the item is appended, so index 0 and any other
    * value give the same result.
    */
   public final ViewItem insertItem(ViewItem item, int index)
   {
      synchronized (items)
      {
         this.waitForUnlock();
         if (items.isEmpty())
         {
            items.addElement(item);
         }
         else
         {
            items.insertElementAt(item, index);
         }
      }
      if (this.isCurrent())
      {
         this.requestRepaintIfAllowed();
      }
      return item;
   }

   /**
    * If item is not in the list, nothing changes, but newItem is still returned and a relayout is
    * still requested.
    */
   public final ViewItem replaceItem(ViewItem item, ViewItem newItem)
   {
      synchronized (items)
      {
         this.waitForUnlock();
         int i;
         if ((i = items.indexOf(item)) >= 0)
         {
            items.setElementAt(newItem, i);
         }
      }
      if (this.isCurrent())
      {
         this.requestRepaintIfAllowed();
      }
      return newItem;
   }

   public final ViewItem addLinkItem(String url, String text, int start, int end)
   {
      return this.addItem(new StyledItem(this, text, start, end, 0, -1, -1, url));
   }

   public final StyledItem addLinkItem(String label)
   {
      return this.addLinkItem(label, -1, -1);
   }

   public StyledItem addText(String text, int start, int end, int style, int lineHeight, int spacing)
   {
      return (StyledItem) this.addItem(new StyledItem(this, text, start,
              end, style, lineHeight,
              spacing, null));
   }

   public final StyledItem addLinkItem(String label, int color, int fontStyle)
   {
      return (StyledItem) this.addItem(new StyledItem(this, label, color,
              fontStyle));
   }

   public final StyledItem addTextItem(String text, int fontStyle)
   {
      return (StyledItem) this.addItem(new StyledItem(this, text, fontStyle));
   }

   public final StyledItem addTextItem(String text, int color, int fontStyle, int lineHeight)
   {
      return (StyledItem) this.addItem(new StyledItem(this, text, color,
              fontStyle, lineHeight));
   }

   public final void addTextWithLinks(String text, int style, int lineHeight, int spacing)
   {
      int startPos = 0;
      // Masking with -4 clears the two lowest style bits before any run is added.
      style &= -4;
      int linkPos;
      while ((linkPos = StringUtil.indexOf(text, "http://", startPos)) >= 0)
      {
         if (linkPos > startPos)
         {
            this.addText(text, startPos, linkPos, style, lineHeight, spacing);
         }
         startPos = linkPos;
         // the link runs up to the first delimiter character
         while (startPos < text.length()
                 && " \n\r>)}]".indexOf(text.charAt(startPos)) < 0)
         {
            startPos++;
         }
         this.addLinkItem(text.substring(linkPos, startPos), text, linkPos,
                 startPos);
      }
      // startPos still 0 means no link was found, so the whole string is added as one text item
      // with the -1, -1 range.
      if (startPos == 0)
      {
         this.addText(text, -1, -1, style, lineHeight, spacing);
      }
      else if (startPos < text.length())
      {
         this.addText(text, startPos, text.length(), style, lineHeight,
                 spacing);
      }
      this.addTextItem(" ", 2);
   }

   public final boolean isAtBottom()
   {
      return scrollY >= this.getTotalHeight() - visibleRows;
   }

   /**
    * Only a kind-1 row opens a group. Each item after it, up to the next kind-2 row, is shown when
    * isIconOn() is true and hidden otherwise. With the header at 3, members at 4 to 6 and the
    * closer at 7, the method returns 7 when the members are hidden (or the header is hidden), so
    * the caller skips them and the closer. Otherwise it returns 3 and the members are laid out.
    */
   private int previousSibling(ListRow view, int i)
   {
      if (view.kind != 1)
      {
         return i;
      }
      int result = i;
      synchronized (items)
      {
         boolean collapsed = view.isIconOn();
         while (i < items.size() - 1)
         {
            i++;
            ViewItem item;
            if ((item = (ViewItem) items.elementAt(i)) instanceof ListRow
                    && ((ListRow) item).kind == 2)
            {
               break;
            }
            item.setVisibleRedraw(collapsed, false);
         }
         if (!collapsed || !view.visible)
         {
            result = i;
         }
         return result;
      }
   }

   /**
    * A two-state item shows or hides the run of ListItemView items that follows it, according to
    * isToggledOn(). With the item at 2, followers at 3 and 4 and another kind at 5, toggled off
    * returns 4, so the caller's next index++ resumes at 5.
    */
   private int previousSibling(ListItemView view, int i)
   {
      if (!view.isTwoState())
      {
         return i;
      }
      int result = i;
      synchronized (items)
      {
         boolean toggled = view.isToggledOn();
         while (i < items.size() - 1)
         {
            i++;
            ViewItem item;
            if (!((item = (ViewItem) items.elementAt(i))
                    instanceof ListItemView))
            {
               break;
            }
            item.setVisibleRedraw(toggled, false);
         }
         if (!toggled || !view.visible)
         {
            result = i - 1;
         }
         return result;
      }
   }

   /**
    * Only a kind-1 grid group is handled. It collects the group's Body items and gives each one a
    * fixed-size cell, so the members tile into columns instead of stacking.
    */
   private void layoutHeaderGroup(ListRow view, int i)
   {
      if (view.kind != 1 || !view.isGridGroup())
      {
         return;
      }
      Vector items = new Vector();
      synchronized (this.items)
      {
         while (i < this.items.size() - 1)
         {
            i++;
            ViewItem item;
            if ((item = (ViewItem) this.items.elementAt(i)) instanceof ListRow
                    && ((ListRow) item).kind == 2)
            {
               break;
            }
            if (item instanceof Body)
            {
               items.addElement(item);
            }
         }
      }
      if (items.isEmpty())
      {
         return;
      }
      Body firstItem = (Body) items.elementAt(0);
      int rowHeight = firstItem.regionHeight;
      int itemWidth = firstItem.getVisibleWidth();
      Image image;
      int imageWidth = (image = firstItem.image) == null ? 1 : image.getWidth();
      int imageHeight = image == null ? 1 : image.getHeight();
      int availWidth;
      int columns;
      // getViewHeight returns the screen's usable width. Example: width 236, padding 4 and item
      // width 50 give (236 - 8 + 2) / 50 = 4 columns, and at least 4 are always used.
      if ((columns = ((availWidth = getViewHeight())
              - ListRow.getPadding() * 2 + 2) / itemWidth) < 4)
      {
         columns = 4;
      }
      // Adds columns while the leftover width still fits another image. With 4 columns of 50 and
      // an image 40 wide, 236 - 200 = 36 is less than 40, so the count stays at 4.
      if (image != null)
      {
         while (availWidth - columns * itemWidth >= imageWidth)
         {
            columns++;
         }
      }
      int cellWidth = availWidth / columns - 4;
      // For a divider group, columns are removed until each cell is at least as wide as the image.
      if (view.isDivider())
      {
         while ((cellWidth = availWidth / columns - 4) < imageWidth)
         {
            columns--;
         }
      }
      // Without a preset region height, the cell keeps the image's aspect ratio: a 40x30 image in
      // a cell 55 wide gives 30 * 55 / 40 = 41. Otherwise the cell is square.
      int cellHeight = rowHeight <= 0 ? imageHeight * cellWidth / imageWidth : cellWidth;
      for (int index = 0; index < items.size(); index++)
      {
         Body gridItem;
         (gridItem = (Body) items.elementAt(index)).setWrapping(false);
         int width = image == null ? 1 : image.getWidth();
         int height = image == null ? 1 : image.getHeight();
         // The offsets centre a cell-sized window on an image the size of the first item's image,
         // and are 0 on any axis where that image is smaller than the cell.
         gridItem.setRegion(width < cellWidth ? 0 : (width - cellWidth) / 2,
                 height < cellHeight ? 0 : (height - cellHeight) / 2, cellWidth, cellHeight);
      }
   }

   /**
    * Entry point on the queue's worker. Dispatches carrying a different token are ignored.
    */
   public void handle(WorkQueue token, Object param)
   {
      if (token == layoutToken)
      {
         this.refreshLayout();
      }
   }

   /**
    * Unlike requestRepaintIfAllowed, this queues a layout even while refresh is suspended.
    */
   public final void requestRepaint()
   {
      this.running = true;
      layoutToken.dispatch(this, null, true);
   }

   public final void refreshLayout()
   {
      // One pass at a time (the paint thread and the layout worker both start passes), taken in
      // the same order as the callers that already hold the items.
      synchronized (items)
      {
         layoutItems();
      }
   }

   /**
    * Positions every visible item. Each item's paint call sets width, bottomY and baseY, and these
    * feed the next item's position. Afterwards the method fixes focus, height and scroll. The lock
    * count is raised for the whole pass and lowered at its end.
    */
   private void layoutItems()
   {
      this.lockItems();
      this.markRedraw();
      // Sampled before layout changes any heights, so that a header screen already scrolled to the
      // bottom can follow content that grows.
      boolean atBottom = this.isAtBottom();
      ViewItem viewItem;
      // A focused item that has just been hidden loses focus before the pass starts.
      if ((viewItem = this.getFocusedItem()) != null && !viewItem.visible)
      {
         this.setFocusIndex(-1);
      }
      try
      {
         // Total work is the sum of the items' minimum heights. It is computed only for animated
         // screens, where getLoadPercent drives the progress strip.
         this.totalWork = 0;
         if (this.isAnimated())
         {
            synchronized (items)
            {
               for (int i = 0; i < items.size() && this.running; i++)
               {
                  this.totalWork += ((ViewItem) items.elementAt(i)).getMinHeight();
               }
            }
         }
         this.doneWork = 0;
         int baseY = 0;
         int x = 0;
         int y = 0;
         int paintWidth = screenWidth - 2 - getColorCount();
         int lastPercent = 0;
         int index = -1;
         int indent = 0;
         boolean trackHeight;
         // While refreshing, totalHeight grows item by item, so scrolling during a load already
         // sees the content built so far.
         if (trackHeight = this.refreshing)
         {
            this.totalHeight = Resources.bottomPadding;
         }
         ListRow currentHeader = null;
         ListItemView prevListItem = null;
         while (this.running)
         {
            index++;
            if (index >= items.size())
            {
               break;
            }
            this.currentItem = (ViewItem) items.elementAt(index);
            if (!this.currentItem.visible)
            {
               continue;
            }
            // For each unbroken run of ListItemView items, only the first gets highlighted and
            // only the last gets pressed. The last item is marked when a different item type ends
            // the run, or after the loop.
            if (this.currentItem instanceof ListItemView)
            {
               if (prevListItem == null)
               {
                  ((ListItemView) this.currentItem).highlighted = true;
                  ((ListItemView) this.currentItem).pressed = false;
               }
               else
               {
                  ((ListItemView) this.currentItem).highlighted = false;
                  ((ListItemView) this.currentItem).pressed = false;
               }
               prevListItem = (ListItemView) this.currentItem;
            }
            else if (prevListItem != null)
            {
               prevListItem.pressed = true;
               prevListItem = null;
            }
            // Flag bit 1 starts a new line, so x returns to the current indent and y to the
            // baseline of the previous line.
            if ((this.currentItem.flags & 1) != 0)
            {
               x = indent;
               y = baseY;
            }
            this.currentItem.paint(x, y, indent, baseY, paintWidth
                    - indent * 2);
            x = this.currentItem.width;
            y = this.currentItem.bottomY;
            baseY = this.currentItem.baseY;
            if (this.isAnimated())
            {
               this.doneWork += this.currentItem.getMinHeight();
               int loadPct;
               // Repaints only at 10% steps, to avoid a repaint per item: once the gap from the
               // last repaint is ten or more.
               if ((loadPct = this.getLoadPercent()) > lastPercent
                       && loadPct - lastPercent >= 10)
               {
                  lastPercent = loadPct;
                  this.refresh();
               }
            }
            // Hidden items are skipped earlier, so the height always follows the bottom of the
            // last visible item placed.
            if (trackHeight && this.currentItem.visible)
            {
               this.totalHeight = this.currentItem.y
                       + this.currentItem.getVisibleHeight();
            }
            // The returned index makes the loop jump over followers that the toggle hid.
            if (this.currentItem instanceof ListItemView
                    && ((ListItemView) this.currentItem).isTwoState())
            {
               index = this.previousSibling((ListItemView) this.currentItem,
                       index);
            }
            // A kind-1 header is remembered until the next kind-2 row. That row takes the header's
            // rowFlags, and the header's height is set to span its whole group, which paintContent
            // uses to keep it drawn.
            if (this.currentItem instanceof ListRow)
            {
               int next = this.previousSibling((ListRow) this.currentItem,
                       index);
               if (((ListRow) this.currentItem).kind == 1)
               {
                  currentHeader = (ListRow) this.currentItem;
               }
               else if (currentHeader != null)
               {
                  ((ListRow) this.currentItem).setFlags(currentHeader.rowFlags);
                  currentHeader.height = this.currentItem.y
                          - currentHeader.y;
                  currentHeader = null;
               }
               // Indent changes only when the group's members are actually laid out. A hidden
               // group jumps to its closer, so indent stays balanced.
               if (next == index)
               {
                  this.layoutHeaderGroup((ListRow) this.currentItem,
                          index);
                  if (((ListRow) this.currentItem).kind == 1)
                  {
                     indent += ListRow.getPadding();
                     if (x == 0)
                     {
                        x = indent;
                     }
                  }
                  else if (((ListRow) this.currentItem).kind == 2)
                  {
                     indent -= ListRow.getPadding();
                  }
               }
               index = next;
            }
            // Pending jumps apply only while the view is still at the top, so a scroll by the user
            // during loading is not overridden. With pendingScrollIndex 400, the scroll happens
            // once the laid-out baseline reaches 400 pixels.
            if (this.scrollY == 0)
            {
               if (this.pendingFocusIndex >= 0
                       && index == this.pendingFocusIndex)
               {
                  this.focusItem(this.pendingFocusIndex);
                  this.pendingFocusIndex = -1;
                  continue;
               }
               if (this.pendingScrollIndex >= 0
                       && baseY >= this.pendingScrollIndex)
               {
                  this.setScrollY(this.pendingScrollIndex);
                  this.pendingScrollIndex = -1;
               }
            }
         }
         if (prevListItem != null)
         {
            prevListItem.pressed = true;
         }
         // Zeroing the work counters makes getLoadPercent report 100 once the pass is finished.
         this.totalWork = 0;
         this.doneWork = 0;
         this.currentItem = null;
      }
      catch (Exception e)
      {
         // A failed pass is logged. Focus, height and scroll are still fixed up below, and the
         // lock is released.
         MORANGE.instance.logger.log("SV_P: " + e);
      }
      // A requested selection wins. Otherwise, if nothing visible is focused, the first selectable
      // item on screen gets focus.
      if (this.pendingSelectIndex >= 0)
      {
         this.setFocusIndex(this.pendingSelectIndex);
         this.pendingSelectIndex = -1;
      }
      else if (!items.isEmpty()
              && (this.focusIndex < 0
              || !this.isItemVisible(this.focusIndex)))
      {
         this.setFocusIndex(this.findFirstSelectable(true));
      }
      // The height is recomputed before any scrolling so the clamps use the final content size.
      // scrollTo(scrollY) then pulls the view back if the content shrank.
      this.updateTotalHeight();
      if (!this.isItemVisible(this.focusIndex))
      {
         this.scrollToFocusedItem();
      }
      if (this.showHeader && atBottom)
      {
         this.scrollToFocus();
      }
      this.scrollTo(this.scrollY);
      this.refresh();
      this.unlockItems();
      this.refreshing = false;
      this.markRedraw();
   }

   public final void setSuspended(boolean enabled)
   {
      this.setSuspended(enabled, true);
   }

   /**
    * Holds nest: false holds refresh and each false is matched by a later true, as every caller
    * does. Refresh resumes only once the count returns to zero or above, and a surplus of trues
    * keeps it enabled.
    */
   public final void setSuspended(boolean enabled, boolean repaint)
   {
      synchronized (suspendLock)
      {
         // Example: starting at 0, a false call gives -1 and blocks refresh, and the matching true
         // call brings the count back to 0 and resumes it.
         this.suspendCount = enabled ? this.suspendCount + 1 : this.suspendCount - 1;
         this.canRefresh = this.suspendCount >= 0;
         if (this.canRefresh && repaint && this.isCurrent())
         {
            this.requestRepaintIfAllowed();
         }
      }
   }

   /**
    * Suspended screens drop the request; nothing is queued for later.
    */
   public final void requestRepaintIfAllowed()
   {
      if (!this.canRefresh)
      {
         return;
      }
      this.running = true;
      layoutToken.dispatch(this, null);
   }

   /**
    * Cancels any dispatch still queued for this screen and resets the item that was halfway
    * through layout.
    */
   private void stopLayout()
   {
      this.running = false;
      layoutToken.cancel(this, null);
      ViewItem item;
      if ((item = this.currentItem) != null)
      {
         item.reset();
      }
   }

   /**
    * Progress as a percentage of totalWork, counting a fraction of the current item as well. With
    * totalWork 200, doneWork 100 and a current item with minWidth 5 and minHeight 10 (fraction
    * 50), the result is (10000 + 50) / 200 = 50. With no work recorded, the result is 100.
    */
   public int getLoadPercent()
   {
      int total = this.totalWork;
      if (total == 0)
      {
         return 100;
      }
      ViewItem item = this.currentItem;
      int pct = item == null
              ? 0
              : item.getMinWidth() * 100 / CommonUtils.firstNonZero(item.getMinHeight(), 1);
      return (this.doneWork * 100 + pct) / total;
   }

   /**
    * Puts the item's top at the viewport top through setScrollY, which does not clamp. If the
    * focused item then leaves the viewport, focus is cleared.
    */
   public final void focusItem(int idx)
   {
      synchronized (items)
      {
         if (idx >= 0 && idx < items.size())
         {
            ViewItem item = (ViewItem) items.elementAt(idx);
            this.setScrollY(item.y);
            if (!this.isItemVisible(this.focusIndex))
            {
               this.setFocusIndex(-1);
               return;
            }
         }
      }
   }

   private void scrollToFocusedItem()
   {
      ViewItem item;
      if ((item = this.getFocusedItem()) == null)
      {
         return;
      }
      this.scrollTo(item.y);
   }

   public final ViewItem getFocusedItem()
   {
      ViewItem result = null;
      synchronized (items)
      {
         if (this.focusIndex >= 0 && this.focusIndex < items.size())
         {
            result = (ViewItem) items.elementAt(this.focusIndex);
         }
         return result;
      }
   }

   /**
    * Gives focus to the item's index. An item that is absent or not selectable clears focus.
    */
   public final void removeItemObject(ViewItem item)
   {
      synchronized (items)
      {
         this.setFocusIndex(items.indexOf(item));
      }
      this.refresh();
   }

   /**
    * With required false, the first item on screen is returned even if it cannot take focus. The
    * result is -1 when none qualifies.
    */
   public final int findFirstSelectable(boolean required)
   {
      synchronized (items)
      {
         for (int i = 0; i < items.size(); i++)
         {
            if (this.isItemVisible(i)
                    && (!required || this.getItem(i).isSelectable()))
            {
               return i;
            }
         }
         return -1;
      }
   }

   public final int findLastSelectable(boolean required)
   {
      synchronized (items)
      {
         for (int i = items.size() - 1; i >= 0; i--)
         {
            if (this.isItemVisible(i)
                    && (!required || this.getItem(i).isSelectable()))
            {
               return i;
            }
         }
         return -1;
      }
   }

   public final ViewItem getItem(int i)
   {
      synchronized (items)
      {
         return (i >= 0 && i < items.size())
                 ? (ViewItem) items.elementAt(i)
                 : null;
      }
   }

   private int getItemY(int idx)
   {
      synchronized (items)
      {
         if (idx < 0 || idx >= items.size())
         {
            return 0;
         }
         return ((ViewItem) items.elementAt(idx)).y;
      }
   }

   /**
    * Keys 6 and 5 search forward and the others backward, which matches the DOWN and RIGHT versus
    * UP and LEFT values of MIDP Canvas game actions. Keys 2 and 5 stay on the current row. With no
    * focus, the search starts from the first or last selectable item. When nothing qualifies, the
    * current focus is returned.
    */
   private int findNextFocus(int key)
   {
      int idx = this.focusIndex;
      if (idx < 0)
      {
         return key != 6 && key != 5
                 ? this.findLastSelectable(true)
                 : this.findFirstSelectable(true);
      }
      int startY = this.getFocusedItem() == null
              ? -1
              : this.getFocusedItem().y;
      int dir = key == 6 || key == 5 ? 1 : -1;
      boolean sameRow = key == 2 || key == 5;
      synchronized (items)
      {
         // A locked screen ignores rows and simply takes the next visible selectable item in the
         // chosen direction.
         if (this.isLocked())
         {
            for (int i = idx + dir; i >= 0 && i < items.size(); i += dir)
            {
               if (this.isItemVisible(i)
                       && ((ViewItem) items.elementAt(i)).isSelectable())
               {
                  return i;
               }
            }
            return this.focusIndex;
         }
         if (sameRow)
         {
            // look for the next selectable item on the same row
            int index = idx + dir;
            while (index >= 0 && index < items.size())
            {
               ViewItem item = (ViewItem) items.elementAt(index);
               if (this.isItemVisible(index)
                       && item.isSelectable()
                       && (startY < 0 || item.y == startY))
               {
                  return index;
               }
               index += dir;
            }
            return this.focusIndex;
         }
         // pick the item on the adjacent row that is closest horizontally
         int bestDelta = Integer.MAX_VALUE;
         int bestIndex = this.focusIndex;
         int startX = this.getFocusedItem() == null
                 ? 0
                 : this.getFocusedItem().x;
         int rowDelta = 0;
         int index;
         for (int i = idx; (index = i + dir) >= 0 && index < items.size(); i = index)
         {
            ViewItem curItem = (ViewItem) items.elementAt(index);
            if (this.isItemVisible(index) && curItem.isSelectable()
                    && curItem.y != startY)
            {
               if (rowDelta == 0)
               {
                  rowDelta = curItem.y - startY;
               }
               else if (curItem.y - startY != rowDelta)
               {
                  return bestIndex;
               }
               if (Math.abs(curItem.x - startX) < bestDelta)
               {
                  bestDelta = Math.abs(curItem.x - startX);
                  bestIndex = index;
               }
            }
         }
         return bestIndex;
      }
   }

   public final int getItemScreenY(int i)
   {
      return this.getItemY(i) - this.scrollY;
   }

   public final int getItemHeight(int index)
   {
      ViewItem item;
      if ((item = this.getItem(index)) == null)
      {
         return 0;
      }
      return item.getVisibleHeight();
   }

   /**
    * Half-open ranges, so ranges that only touch do not overlap. An item at y 268 does not overlap
    * a viewport from 0 to 268, but one at 260 with height 20 does.
    */
   private static boolean overlaps(int y1, int h1, int y2, int h2)
   {
      return y1 + h1 > y2 && y1 < y2 + h2;
   }

   /**
    * An item counts as visible only if it is shown and at least one pixel of it is inside the
    * viewport.
    */
   public final boolean isItemVisible(int index)
   {
      synchronized (items)
      {
         if (index < 0 || index >= items.size())
         {
            return false;
         }
         if (!((ViewItem) items.elementAt(index)).visible)
         {
            return false;
         }
      }
      return overlaps(this.getItemScreenY(index), this.getItemHeight(index), 0,
              this.visibleRows);
   }

   /**
    * The focused item's resolveScroll decides the step. A negative result means focus moves, a
    * positive result is a scroll amount in pixels, and zero does nothing. In keyMode the screen
    * always scrolls by maxRows.
    */
   private void moveFocus(int key)
   {
      ViewItem focusedItem = this.getItem(this.focusIndex);
      int oldFocus = this.focusIndex;
      int delta = this.keyMode
              ? maxRows
              : focusedItem == null
              ? -1
              : focusedItem.resolveScroll(key, this
                      .getItemScreenY(this.focusIndex), this.visibleRows, maxRows);
      if (delta < 0)
      {
         this.setFocusIndex(this.findNextFocus(key));
         int screenY = this.getItemScreenY(this.focusIndex);
         // The screen scrolls by maxRows instead when the new focus is off screen, lies partly
         // above the top when moving up, reaches past the bottom when moving forward, or did not
         // change at all.
         if (!this.isItemVisible(this.focusIndex)
                 || (key == 1 && screenY < 0)
                 || ((key == 6 || key == 5)
                 && screenY + this.getItemHeight(this.focusIndex) >= this.visibleRows)
                 || oldFocus == this.focusIndex)
         {
            delta = maxRows;
         }
      }
      if (delta > 0)
      {
         // The scroll direction follows the key: 6 and 5 scroll down, everything else scrolls up.
         this.scrollTo(this.scrollY
                 + (key != 6 && key != 5 ? -delta : delta));
      }
      else if (oldFocus != this.focusIndex)
      {
         this.refresh();
      }
   }

   /**
    * Keys 6 and 1 move focus one step. Keys 5 and 2 page through the content. Any other key
    * returns false so the caller can handle it, as onKeyPressed does for FIRE.
    */
   public final boolean moveByKey(int key)
   {
      if (key == 6)
      {
         this.moveFocus(6);
      }
      else if (key == 1)
      {
         this.moveFocus(1);
      }
      else if (key == 5)
      {
         // In touch mode, focus moves to the last item from the current focus onward that still
         // fits fully in the viewport. If focus is already there, the view scrolls so the focused
         // item sits at the top, or pages when nothing is focused.
         if (this.isTouchMode())
         {
            int curFocus = -1;
            synchronized (items)
            {
               int i = this.focusIndex;
               while (i >= 0 && i < items.size())
               {
                  ViewItem item;
                  if ((item = (ViewItem) items.elementAt(i)).visible)
                  {
                     if (this.getItemScreenY(i)
                             + this.getItemHeight(i) > this.visibleRows)
                     {
                        break;
                     }
                     curFocus = i;
                  }
                  i++;
               }
            }
            if (curFocus == this.focusIndex)
            {
               ViewItem item;
               if ((item = this.getFocusedItem()) == null)
               {
                  this.previousPage();
               }
               else
               {
                  this.scrollTo(item.y);
               }
            }
            this.setFocusIndex(curFocus);
            this.refresh();
         }
         else
         {
            // Paging happens only while flag bit 16 is clear. If the next item on the right shares
            // the current row, focus moves sideways instead.
            boolean scrollable = this.canScrollUp();
            ViewItem curItem = this.getItem(this.focusIndex);
            ViewItem nextItem = this.getItem(this.findNextFocus(5));
            if (curItem != null && nextItem != null
                    && curItem != nextItem && curItem.y == nextItem.y)
            {
               scrollable = false;
               this.moveFocus(5);
            }
            if (scrollable)
            {
               // getPageSize returns scrollY, so a changed value means the page move really
               // scrolled. Only then does focus get moved back onto something visible.
               int pageSize = this.getPageSize();
               this.previousPage();
               if (this.getPageSize() != pageSize)
               {
                  if (!this.isItemVisible(this.focusIndex))
                  {
                     this.setFocusIndex(this.findNextFocus(5));
                     this.refresh();
                  }
               }
            }
         }
      }
      else
      {
         if (key != 2)
         {
            return false;
         }
         // In touch mode, focus moves up to the highest item, from the focus backwards, whose top
         // is not above the viewport. If focus is already there, the view scrolls so the focused
         // item's bottom meets the viewport bottom.
         if (this.isTouchMode())
         {
            int curFocus = -1;
            synchronized (items)
            {
               int i = this.focusIndex;
               while (i >= 0 && i < items.size())
               {
                  ViewItem item;
                  if ((item = (ViewItem) items.elementAt(i)).visible)
                  {
                     int screenY;
                     if ((screenY = this.getItemScreenY(i)) < 0)
                     {
                        break;
                     }
                     curFocus = i;
                  }
                  i--;
               }
            }
            if (curFocus == this.focusIndex)
            {
               ViewItem item;
               if ((item = this.getFocusedItem()) == null)
               {
                  this.nextPage();
               }
               else
               {
                  this.scrollTo(item.y - this.visibleRows
                          + item.getVisibleHeight());
               }
            }
            this.setFocusIndex(curFocus);
            this.refresh();
         }
         else
         {
            boolean scrollable = this.canScrollUp();
            ViewItem curItem = this.getItem(this.focusIndex);
            ViewItem nextItem = this.getItem(this.findNextFocus(2));
            if (curItem != null && nextItem != null
                    && curItem != nextItem && curItem.y == nextItem.y)
            {
               scrollable = false;
               this.moveFocus(2);
            }
            if (scrollable)
            {
               int pageSize = this.getPageSize();
               this.nextPage();
               if (this.getPageSize() != pageSize)
               {
                  if (!this.isItemVisible(this.focusIndex))
                  {
                     this.setFocusIndex(this.findNextFocus(2));
                     this.refresh();
                  }
               }
            }
         }
      }
      return true;
   }

   public boolean canScrollUp()
   {
      return (this.flags & 16) == 0;
   }

   /**
    * The header height can change with the title, so the viewport height is recomputed before the
    * repaint.
    */
   public final void setTitleImage(String title, Image bar)
   {
      super.setTitleImage(title, bar);
      this.updateVisibleRows();
      this.refresh();
   }

   /**
    * Scales the clip width by the load percentage: a 240-pixel clip at 50% gives 120. The strip is
    * drawn only while loading is incomplete, and the return value tells whether it was drawn.
    */
   public final boolean paintScrollBar(Graphics g)
   {
      int w = g.getClipWidth();
      int loaded = w;
      if (this.currentItem != null)
      {
         loaded = this.getLoadPercent() * loaded / 100;
      }
      if (loaded < w)
      {
         fillScrollBackground(g, 0, w, loaded);
         return true;
      }
      return false;
   }

   /**
    * Paints a black strip one row high directly above the bottom bar, then covers loadWidth pixels
    * of it with the progress colour.
    */
   public static void fillScrollBackground(Graphics g, int x, int width, int loadWidth)
   {
      g.setColor(0);
      g.fillRect(x, screenHeight - rowHeight - navigator.bottomBarHeight(), width,
              rowHeight);
      g.setColor(13886206);
      g.fillRect(x, screenHeight - rowHeight - navigator.bottomBarHeight(),
              loadWidth, rowHeight);
   }

   /**
    * Usable content width: screen width minus 2 and minus getColorCount(). layoutItems uses the
    * same value as its paint width.
    */
   public static int getViewHeight()
   {
      return screenWidth - 2 - getColorCount();
   }

   /**
    * Hook that adds a per-item vertical offset during painting. The base class adds none.
    */
   public int getItemGap(int y)
   {
      return 0;
   }

   /**
    * Returning true makes paintContent draw directly to the screen instead of into the shared
    * buffer.
    */
   public boolean hasBackBuffer()
   {
      return false;
   }

   public final void markRedraw()
   {
      if (this.isCurrent())
      {
         fullRedraw = true;
      }
   }

   /**
    * Paints the items into the shared back buffer when possible and reuses the part that is still
    * valid after a scroll. It then copies the buffer to the screen and draws the focused item and
    * its tooltip on top.
    */
   private void paintContent(Graphics g)
   {
      this.lockItems();
      // The buffer is recreated whenever the clip is larger than it. The old references are
      // dropped and gc is run before allocating, so two large images are not held at once.
      if (backBuffer == null || backBuffer.getWidth() < g.getClipWidth()
              || backBuffer.getHeight() < g.getClipHeight())
      {
         backGraphics = null;
         backBuffer = null;
         System.gc();
         backBuffer = Image.createImage(g.getClipWidth(), g.getClipHeight());
         backGraphics = backBuffer.getGraphics();
      }
      // The buffer is used only for the current screen, when it has no buffer of its own, is not
      // sliding, and the navigator is ready. Direct drawing always repaints all items.
      Graphics g2 = this.isCurrent() && !this.hasBackBuffer() && this.slideOffset == 0
              && navigator.isReady() ? backGraphics : g;
      int scrollY = this.scrollY;
      int viewRows = this.visibleRows;
      int offset = 0;
      boolean dirty = g2 == g;
      if (g2 != g)
      {
         // A buffer that no longer overlaps the viewport cannot be reused. With bufferScrollY 100,
         // clip 300 and scrollY 450, 450 >= 400 forces a full redraw.
         if (!fullRedraw)
         {
            fullRedraw = scrollY + viewRows <= bufferScrollY
                    || scrollY >= bufferScrollY + g2.getClipHeight();
         }
         if (fullRedraw)
         {
            dirty = true;
            bufferScrollY = scrollY;
            g2.setColor(this.getBackgroundColor());
            g2.fillRect(0, 0, g2.getClipWidth(), g2.getClipHeight());
            fullRedraw = false;
         }
         else if (bufferScrollY < scrollY)
         {
            // reuse the buffered content and only paint the newly exposed bottom strip
            int shift;
            // Example: bufferScrollY 100, scrollY 130, clip 300. Pixels 30 to 300 move up to 0,
            // offset becomes 270, the local scrollY becomes 400 and viewRows 30, so only the strip
            // from 270 to 300 is cleared and repainted.
            if ((shift = scrollY - bufferScrollY) <= g2.getClipHeight())
            {
               g2.copyArea(0, shift, g2.getClipWidth(),
                       g2.getClipHeight() - shift, 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            bufferScrollY = scrollY;
            offset = g2.getClipHeight() - shift;
            scrollY += offset;
            viewRows = shift;
            dirty = true;
            g2.setColor(this.getBackgroundColor());
            g2.fillRect(0, offset, g2.getClipWidth(), viewRows);
         }
         else if (bufferScrollY > scrollY)
         {
            // reuse the buffered content and only paint the newly exposed top strip
            int shift;
            // Example: bufferScrollY 130, scrollY 100. Pixels 0 to 270 move down by 30, and only
            // the top 30 pixels are cleared and repainted, with viewRows 270 limiting the item
            // loop.
            if ((shift = bufferScrollY - scrollY) <= g2.getClipHeight())
            {
               g2.copyArea(0, 0, g2.getClipWidth(),
                       g2.getClipHeight() - shift, 0, shift, Graphics.TOP | Graphics.LEFT);
            }
            bufferScrollY = scrollY;
            viewRows = g2.getClipHeight() - shift;
            dirty = true;
            g2.setColor(this.getBackgroundColor());
            g2.fillRect(0, 0, g2.getClipWidth(), shift);
         }
      }
      boolean paintItems;
      synchronized (paintLock)
      {
         // Items are painted when the buffer is dirty or skipPaint was set, unless
         // navigator.skipRedraw is on. skipPaint is cleared under the lock so each request forces
         // only one pass.
         paintItems = !skipPaint && !dirty || navigator.skipRedraw ? false : true;
         skipPaint = false;
      }
      g2.setFont(titleFont);
      g2.getClipX();
      g2.getClipY();
      g2.getClipWidth();
      int clipHeight = g2.getClipHeight();
      int top = 1 + this.getHeaderHeight();
      int drawY = top + offset;
      int viewWidth = getViewHeight();
      int drawHeight = clipHeight - drawY;
      int centerX = screenWidth / 2;
      int centerY = screenHeight / 2;
      if (paintItems)
      {
         int indent = 0;
         int stripe = 0;
         int index = -1;
         while (true)
         {
            index++;
            if (index >= this.items.size())
            {
               break;
            }
            Object element;
            ViewItem item;
            if (!((element = this.items.elementAt(index)) instanceof ViewItem)
                    || this.pendingFocusIndex >= 0 && index < this.pendingFocusIndex
                    || !(item = (ViewItem) element).visible)
            {
               continue;
            }
            // The stripe counter advances before the off-screen checks, so each menu item keeps
            // the same colour however far the list is scrolled.
            if (item instanceof MenuItem)
            {
               ((MenuItem) item).setColor(Colors.stripes[stripe % 2]);
               stripe++;
            }
            // Items are in y order, so the first one below the painted range ends the loop.
            if (item.y > scrollY + viewRows)
            {
               break;
            }
            // A ListRow is tested with its group height, so a header stays painted while any part
            // of its group is on screen.
            if (item.y + (item instanceof ListRow
                    ? ((ListRow) item).height
                    : item.getVisibleHeight()) < this.scrollY)
            {
               continue;
            }
            int itemY = item.y - scrollY + this.getItemGap(index);
            // At slide offset 0 items draw in place. With offset 240 and centerX 120, an item at x
            // 0 is drawn at 1 + 240 * (0 - 120) / 120 = -239, so items spread out from the centre.
            item.render(g2, 1 + this.slideOffset * (item.x - centerX)
                    / centerX, drawY + this.slideOffset
                    * (itemY - centerY) / centerY, viewWidth,
                    drawHeight, itemY, false, indent);
            if (item instanceof ListRow)
            {
               int next;
               // Uses the same group skipping and indent rules as layoutItems, so hidden group
               // members are not painted and indents match the layout.
               if ((next = this.previousSibling((ListRow) item, index)) == index)
               {
                  if (((ListRow) item).kind == 1)
                  {
                     indent += ListRow.getPadding();
                  }
                  else if (((ListRow) item).kind == 2)
                  {
                     indent -= ListRow.getPadding();
                  }
               }
               index = next;
            }
         }
      }
      if (g2 != g)
      {
         // The buffer is blitted before the focused item is drawn, so the buffer always holds the
         // unfocused look and a focus change needs no buffer repaint.
         g.drawImage(backBuffer, 0, 0, 0);
         g2 = g;
      }
      ViewItem focused;
      // A focus change drops the tooltip state, so the new item gets a fresh display period.
      if ((focused = this.getFocusedItem()) != this.tooltipItem)
      {
         this.tooltipItem = null;
         this.tooltipShownAt = -1;
      }
      if (focused != null)
      {
         int itemY = focused.y - scrollY
                 + this.getItemGap(this.focusIndex);
         // The focus highlight is drawn only outside keyMode.
         focused.render(g2, 1 + this.slideOffset
                 * (focused.x - centerX) / centerX, drawY + this.slideOffset
                 * (itemY - centerY) / centerY, viewWidth,
                 drawHeight, itemY, !this.keyMode, focused.state);
         // the tooltip stays for about five seconds after the item got focus
         if (focused != this.tooltipItem
                 || (int) (System.currentTimeMillis() / 1000L) - this.tooltipShownAt <= 5)
         {
            String tooltip;
            if (!StringUtil.isEmpty(tooltip = focused.label))
            {
               g2.setFont(Resources.font);
               int tipWidth = g2.getFont().stringWidth(tooltip) + 4;
               int tipHeight = g2.getFont().getHeight() + 4;
               int tipX = focused.x;
               int tipY = drawY + itemY
                       + focused.getVisibleHeight();
               // Keeps the tooltip and its shadow inside the content width by moving it left when
               // it would overflow.
               if (tipX + tipWidth
                       + Colors.shadow.length > getViewHeight())
               {
                  tipX = getViewHeight() - tipWidth
                          - Colors.shadow.length;
               }
               CommonUtils.drawBorderedBox(g2, tipX, tipY, tipWidth, tipHeight,
                       16777130, -1, Colors.shadow);
               g2.setColor(0);
               g2.drawString(tooltip, tipX + 2, tipY
                       + Resources.textOffsetY + 2, 0);
            }
            // On the first display, the time is recorded and a refresh is scheduled after 7000 ms.
            // That later repaint falls outside the five-second window and so removes the tooltip.
            if (this.tooltipItem == null)
            {
               this.tooltipItem = focused;
               this.tooltipShownAt = (int) (System.currentTimeMillis() / 1000L);
               TimerTask timertask = new TimerTask()
               {
                  public final void run()
                  {
                     Screen.navigator.refreshScreen();
                  }
               };
               MORANGE.instance.timer.schedule(timertask, 7000L);
            }
         }
      }
      this.unlockItems();
   }

   public void onItemActivated(ViewItem item)
   {
   }

   public boolean isAnimated()
   {
      return false;
   }

   /**
    * The progress strip is drawn over the title only while an animated screen is refreshing.
    */
   public void paintAll(Graphics g)
   {
      this.paintContent(g);
      this.drawTitle(g, 0, g.getClipWidth());
      if (this.isAnimated() && this.refreshing)
      {
         this.paintScrollBar(g);
      }
   }

   /**
    * Compares the pattern without its first character, case-insensitively, against the start of
    * the label. The pattern "#top" matches the label "TOP section". An empty label never matches.
    */
   private static boolean matchesPrefix(String label, String pattern)
   {
      if (StringUtil.isEmpty(label))
      {
         return false;
      }
      return pattern.regionMatches(true, 1, label, 0, pattern.length() - 1)
              ? true
              : false;
   }

   /**
    * Checks both an item's text and its body text, and returns the first index that matches, or
    * -1.
    */
   private int findItemIndex(String pattern)
   {
      synchronized (items)
      {
         for (int i = 0; i < items.size(); i++)
         {
            ViewItem item = (ViewItem) items.elementAt(i);
            if ((items != null && matchesPrefix(item.getText(), pattern))
                    || matchesPrefix(item.bodyText, pattern))
            {
               return i;
            }
         }
         return -1;
      }
   }

   /**
    * A later registration for the same scheme replaces the earlier one.
    */
   public static void registerHandler(String key, SchemeHandler handler)
   {
      if (StringUtil.isEmpty(key))
      {
         return;
      }
      handlers.put(key, handler);
   }

   /**
    * Removes the entry only if it still maps to this handler, so a handler cannot remove a
    * replacement that another caller registered.
    */
   public static void unregisterHandler(String key, SchemeHandler handler)
   {
      if (StringUtil.isEmpty(key))
      {
         return;
      }
      if (handlers.get(key) == handler)
      {
         handlers.remove(key);
      }
   }

   /**
    * "tel:123" looks up "tel". A URL with no colon, or with a colon at position 0, has no scheme
    * and returns null. The lookup is case-sensitive.
    */
   public static SchemeHandler getHandler(String url)
   {
      int i = 0;
      if ((i = url.indexOf(":")) < 1)
      {
         return null;
      }
      String scheme = url.substring(0, i);
      return (SchemeHandler) handlers.get(scheme);
   }

   public static boolean dispatchHandler(String url)
   {
      SchemeHandler handler;
      if ((handler = getHandler(url)) == null)
      {
         return false;
      }
      handler.handleSchemeUrl(url);
      return true;
   }

   /**
    * For a URL with '#', when the page URL starts with the part before the '#', only the fragment
    * "#sec" is searched. Otherwise the whole URL is the pattern. Because matchesPrefix skips the
    * first character, "#sec" finds the first item whose text starts with "sec", which is then
    * scrolled to and focused.
    */
   public final boolean jumpToAnchor(String url)
   {
      int hashPos = 0;
      String anchor = null;
      if ((hashPos = url.indexOf("#")) >= 0 && url.length() > 1)
      {
         anchor = StringUtil.startsWithIgnoreCase(this.getPageUrl(), url
                 .substring(0, hashPos))
                         ? url.substring(hashPos)
                         : url;
      }
      if (!StringUtil.isEmpty(anchor))
      {
         int found = this.findItemIndex(anchor);
         if (found >= 0)
         {
            this.focusItem(found);
            this.refresh();
            return true;
         }
      }
      return false;
   }

   public final boolean handleLink(String url)
   {
      return this.handleUrl(null, url);
   }

   /**
    * Tried in order: an in-page anchor, then a handler registered for the scheme, then a menu
    * offering to open the URL in the browser. A URL without a colon that matches no anchor returns
    * false.
    */
   public boolean handleUrl(String base, String url)
   {
      if (StringUtil.isEmpty(url))
      {
         return false;
      }
      if (this.jumpToAnchor(url))
      {
         return true;
      }
      if (url.indexOf(":") > 0)
      {
         if (dispatchHandler(url))
         {
            return true;
         }
         Vector commands = new Vector();
         // The URL is kept on the shared static command, and commandAction reads it back when the
         // command is chosen.
         openInBrowserCommand.payload = url;
         commands.addElement(openInBrowserCommand);
         commands.addElement(MenuCommand.CANCEL_COMMAND);
         this.showMenu(Localizer.translate("Select an action")
                 + "\n[" + url + "]", null, commands, 0);
         return true;
      }
      return false;
   }

   /**
    * An attached command goes to the command listener, mode 1 hides the screen, and mode 2 opens
    * the label as a URL. Any other case returns false so handleItemAction falls back to the item's
    * own link.
    */
   public final boolean handleSpecialItem(ButtonItem item)
   {
      if (item == null)
      {
         return false;
      }
      if (item.command != null)
      {
         this.getCommandListener().commandAction(item.command, navigator);
      }
      else if (item.mode == 1)
      {
         this.onHide();
      }
      else
      {
         if (item.mode != 2 || StringUtil.isEmpty(item.label))
         {
            return false;
         }
         this.handleUrl(item.subtitle, item.label);
      }
      return true;
   }

   public boolean handleItemAction(ViewItem item)
   {
      if (item instanceof ButtonItem
              && this.handleSpecialItem((ButtonItem) item))
      {
         return true;
      }
      return this.handleUrl(item.subtitle, item.label);
   }

   /**
    * Opening in the browser does not return early, so the defaultCommand and MenuCommand checks
    * still run for that command. handleCommand lets a subclass take over any other command.
    */
   public void commandAction(Command c, Displayable d)
   {
      this.resetMenu();
      if (c == openInBrowserCommand)
      {
         this.openUrl((String) openInBrowserCommand.payload);
      }
      else if (this.handleCommand(c))
      {
         return;
      }
      if (c == this.defaultCommand)
      {
         this.onHide();
         return;
      }
      if (c instanceof MenuCommand)
      {
         MenuCommand menuCommand;
         switch ((menuCommand = (MenuCommand) c).kind)
         {
            default:
               break;
            // Kind 4 closes the menu, keeps the screen open, and wakes any thread waiting on the
            // command's payload object.
            case 4:
               this.dismissMenu();
               this.keepOpen = true;
               Object payload;
               if ((payload = menuCommand.payload) != null)
               {
                  synchronized (payload)
                  {
                     payload.notifyAll();
                  }
               }
         }
      }
   }

   /**
    * Extra commands replace the default one. The default is removed here and comes back with them,
    * because readField appends a separator and the default to extraCommands.
    */
   public Vector buildCommandList()
   {
      Vector commands = new Vector();
      addCommandSorted(commands, this.defaultCommand);
      this.populateCommands(commands);
      if (this.extraCommands != null && !this.extraCommands.isEmpty())
      {
         commands.removeElement(this.defaultCommand);
         synchronized (this.extraCommands)
         {
            for (int i = 0; i < this.extraCommands.size(); i++)
            {
               addCommandSorted(commands,
                       (Command) this.extraCommands.elementAt(i));
            }
         }
      }
      return commands;
   }

   public void onResume()
   {
      this.requestRepaintIfAllowed();
   }

   public void onShow()
   {
      super.onShow();
      this.requestRepaintIfAllowed();
   }

   /**
    * The layout is stopped before the items are cleared, so a pass that is still running does not
    * lay out emptied content.
    */
   public void onHide()
   {
      super.onHide();
      this.scrollY = 0;
      if (this.running)
      {
         this.stopLayout();
      }
      this.clearItems();
   }

   public final void hideSuper()
   {
      super.onHide();
   }

   public void onPointerPressed(int x, int y)
   {
      this.refresh();
      pointerTracker.setTarget(this);
      pointerTracker.pointerPressed(x, y);
   }

   public void onPointerDragged(int x, int y)
   {
      pointerTracker.setTarget(this);
      pointerTracker.pointerDragged(x, y);
   }

   public void onPointerReleased(int x, int y)
   {
      this.refresh();
      pointerTracker.setTarget(this);
      pointerTracker.pointerReleased(x, y);
   }

   /**
    * Converts a screen y into a content y: with header 20 and scrollY 100, a tap at y 50 becomes
    * 130. Action bit 1 focuses the hit item, and bit 2 runs its click on the display thread with
    * callSerially. The search stops at the first item below the viewport.
    */
   public final void handlePointerTap(int x, int y, int action)
   {
      if (this.keyMode)
      {
         return;
      }
      int absY = y + (this.scrollY - this.getHeaderHeight());
      synchronized (items)
      {
         for (int i = 0; i < items.size(); i++)
         {
            ViewItem item;
            if ((item = (ViewItem) items.elementAt(i)).visible)
            {
               if (item.y > this.scrollY + this.visibleRows)
               {
                  return;
               }
               if (item.y + item.getVisibleHeight() >= this.scrollY)
               {
                  if (item.containsPoint(x, absY))
                  {
                     if ((action & 1) != 0 && item.isSelectable())
                     {
                        this.setFocusIndex(i);
                        this.refresh();
                     }
                     if ((action & 2) != 0)
                     {
                        clickRunnable.item = item;
                        this.refresh();
                        MORANGE.instance.display.callSerially(clickRunnable);
                     }
                     return;
                  }
               }
            }
         }
         return;
      }
   }

   /**
    * FIRE (8) only takes effect when moveByKey did not handle the key. It first leaves keyMode;
    * otherwise it notifies the focused item if that item is on screen.
    */
   public boolean onKeyPressed(int key)
   {
      key = toGameAction(key);
      boolean result;
      if (!(result = this.moveByKey(key)) && key == 8)
      {
         ViewItem item;
         if (this.keyMode)
         {
            this.keyMode = false;
            result = true;
            this.refresh();
         }
         else if ((item = this.getItem(this.focusIndex)) != null
                 && this.isItemVisible(this.focusIndex))
         {
            item.notifyChanged();
            result = true;
         }
      }
      return result;
   }

   public final void refreshHomeSettings()
   {
      this.updateVisibleRows();
      this.refresh();
   }

   /**
    * Flag bit 32 switches moveByKey's paging keys to touch behaviour.
    */
   public boolean isTouchMode()
   {
      return (this.flags & 32) != 0;
   }

   public void onItemSelected(ViewItem item)
   {
   }

   public boolean handleCommand(Command c)
   {
      return false;
   }

   public void populateCommands(Vector commands)
   {
   }

   public void onDestroyItems()
   {
   }

   public boolean isLocked()
   {
      return false;
   }

   public final void buildDefaultItems()
   {
      // drop the block appended by an earlier call, delimited by the two marker separators
      synchronized (items)
      {
         this.waitForUnlock();
         // The removal runs from the start marker through the end marker inclusive. The end--
         // after each removal keeps the index on the element that moved into the freed slot.
         for (int index = items.size() - 1; index >= 0; index--)
         {
            ViewItem item;
            if ((item = (ViewItem) items.elementAt(index)) instanceof SeparatorItem && StringUtil.equalsIgnoreCase("DD028407A73542eeB6B79D6641364290", item.label
            ))
            {
               for (int end = index; end < items.size(); end++)
               {
                  ViewItem item2 = (ViewItem) items.elementAt(end);
                  items.removeElementAt(end);
                  end--;
                  if (StringUtil.equalsIgnoreCase("9A584C354A83493dB036C9E8B8567226", item2
                          .label
                  ))
                  {
                     break;
                  }
               }
               break;
            }
         }
      }
      // The new block is a start marker, one ButtonItem per superclass command except backCommand,
      // and a kind-4 end marker. The first button gets position code 1, the last 2, and those in
      // between 0.
      SeparatorItem topSeparator = (SeparatorItem) this.addItem(new SeparatorItem(this, 0));
      topSeparator.setLabel("DD028407A73542eeB6B79D6641364290");
      Vector commands;
      if ((commands = super.getCommands()) != null)
      {
         for (int i = 0; i < commands.size(); i++)
         {
            Command command = (Command) commands.elementAt(i);
            ButtonItem button;
            (button = new ButtonItem(this, command, (i == 0 ? 1 : i == commands
                    .size() - 1 ? 2 : 0))).addFlags((byte) 2);
            if (command != backCommand)
            {
               this.addItem(button);
            }
         }
      }
      this.addItem(new SeparatorItem(this, 4)).setLabel("9A584C354A83493dB036C9E8B8567226");
   }

   /**
    * count acts as an exclusive end index. removeRange(2, 5) removes the items at 2, 3 and 4, and
    * an end not above idx removes nothing.
    */
   public final void removeRange(int idx, int count)
   {
      if (count <= idx || idx < 0)
      {
         return;
      }
      synchronized (items)
      {
         this.waitForUnlock();
         for (int i = count - idx; i > 0; i--)
         {
            items.removeElementAt(idx);
         }
      }
   }

   public final boolean hasFlag4()
   {
      return (this.flags & 4) != 0;
   }

   public final boolean hasFlag2()
   {
      return (this.flags & 2) != 0;
   }

   public final boolean hasFlag8()
   {
      return (this.flags & 8) != 0;
   }

   /**
    * The page methods report pixel values: total height, viewport height and scrollY.
    */
   public final int getPageCount()
   {
      return this.getTotalHeight();
   }

   public final int getPageIndex()
   {
      return this.visibleRows;
   }

   public final int getPageSize()
   {
      return this.scrollY;
   }

   /**
    * Scrolls forward by one viewport height. Focus is cleared if the focused item leaves the
    * screen.
    */
   public final void previousPage()
   {
      this.scrollTo(this.scrollY + this.visibleRows);
      if (!this.isItemVisible(this.focusIndex))
      {
         this.setFocusIndex(-1);
      }
   }

   /**
    * Scrolls back by one viewport height and clears focus in the same way.
    */
   public final void nextPage()
   {
      this.scrollTo(this.scrollY - this.visibleRows);
      if (!this.isItemVisible(this.focusIndex))
      {
         this.setFocusIndex(-1);
      }
   }

   /**
    * Maps a position on the scroll track to scrollY. With index 120, header 20, total 0, content
    * height 1000 and track height 250, the result is (120 - 20 - 0) * 1000 / 250 = 400, then
    * clamped.
    */
   public final void setPage(int index, int total)
   {
      this.scrollTo((index - this.getHeaderHeight() - total)
              * this.getTotalHeight() / (super.getScrollHeight() ));
   }

   /**
    * Stores one tagged header field read from the stream. Tags that are not handled below are
    * ignored.
    */
   public final void readField(byte type, byte[] data)
   {
      switch (type)
      {
         default:
            break;
         case 1:
            this.baseUrl = StringUtil.fromBytes(data);
            break;
         case 2:
         {
            this.setTitle(StringUtil.fromBytes(data));
            break;
         }
         case 3:
            // The raw bytes are kept, and the image decoded from them becomes the title image.
            this.rawData = data;
            if (data != null)
            {
               this.setTitleImage(ImageLoader.createImage(data, 0, data.length));
            }
            break;
         case 4:
            this.setPageUrl(StringUtil.fromBytes(data));
            break;
         case 5:
            this.flags = CommonUtils.bytesToInt(data);
            break;
         case 6:
            this.sortOrder = CommonUtils.bytesToInt(data);
            break;
         case 7:
            this.groupId = CommonUtils.bytesToInt(data);
            break;
         case 8:
            this.parentId = CommonUtils.bytesToInt(data);
            break;
         case 9:
            this.nameKey = StringUtil.fromBytes(data);
            break;
         case 10:
            this.valueKey = StringUtil.fromBytes(data);
            break;
         case 11:
            this.colorIndex = CommonUtils.bytesToInt(data);
            break;
         case 12:
         {
            Vector commands = new Vector();
            try
            {
               MenuCommand.readSubCommands(this, new ByteArrayInputStream(
                       data), commands, -1000);
            }
            catch (Exception e)
            {
               MORANGE.instance.logger.log("SCPC: " + e);
            }
            // An empty list stays null, which makes buildCommandList keep only the default
            // command. A non-empty list gets a "-" entry one priority after the last parsed
            // command, followed by the default command.
            this.extraCommands = !commands.isEmpty() ? commands : null;
            if (this.extraCommands != null)
            {
               this.extraCommands
                       .addElement(new MenuCommand(0, "-", 1,
                               ((MenuCommand) this.extraCommands
                               .lastElement()).getPriority() + 1,
                               null));
               this.extraCommands.addElement(this.defaultCommand);
            }
            break;
         }
      }
   }

   /**
    * Clears the screen, reads the header fields through readField, then, if loadAll is set, reads
    * elements until the stream reports no more bytes or clearItems resets loading. The refreshing
    * flag makes the following layout pass track the height as it goes.
    */
   public final synchronized void loadFromStream(InputStream in, boolean loadAll) throws IOException
   {
      this.refreshing = true;
      this.setFocusIndex(-1);
      this.scrollY = 0;
      this.clearItems();
      CommonUtils.readEntries(in, this);
      if (!loadAll)
      {
         return;
      }
      this.loading = true;
      while (in.available() > 0 && this.loading)
      {
         ViewItem item;
         if ((item = ViewItem.readElement(this, in)) != null)
         {
            // A styled item without its own colour takes parentId if it has a label, and groupId
            // otherwise, provided those values are not negative.
            if (item instanceof StyledItem
                    && ((StyledItem) item).fgColor < 0)
            {
               if (this.parentId >= 0 && !StringUtil.isEmpty(item.label))
               {
                  ((StyledItem) item).fgColor = this.parentId;
               }
               else if (this.groupId >= 0)
               {
                  ((StyledItem) item).fgColor = this.groupId;
               }
            }
            if (item instanceof InfoItem)
            {
               this.specialItems.addElement(item);
            }
            else
            {
               // Kind-2 rows are wrapped in kind-5 separators before and after, and the loop
               // continues so the row is not added a second time.
               if (item instanceof ListRow
                       && ((ListRow) item).kind == 2)
               {
                  this.addItem(new SeparatorItem(this, 5));
                  this.addItem(item);
                  this.addItem(new SeparatorItem(this, 5));
                  continue;
               }
               this.addItem(item);
            }
         }
      }
      // A final kind-5 separator always ends the loaded content.
      this.addItem(new SeparatorItem(this, 5));
   }

   /**
    * Starts the exit slide from offset 0 by flinging the animator a full screen width.
    */
   public final void handleScrollOut()
   {
      if (this.scrollBar == null)
      {
         return;
      }
      this.slideOffset = 0;
      this.scrollBar.fling(-screenWidth);
   }

   /**
    * Starts the entry slide at a full screen width. onScrolled then reduces the offset to 0.
    */
   public final void handleScrollIn()
   {
      if (this.scrollBar == null)
      {
         return;
      }
      this.slideOffset = screenWidth;
      this.scrollBar.fling(screenWidth);
   }

   /**
    * Each animator step reduces the offset, clamped at 0, where drawing returns to the normal
    * buffered path.
    */
   public void onScrolled(int pixelValue, Object animator)
   {
      if (animator == this.scrollBar)
      {
         this.slideOffset -= pixelValue;
         if (this.slideOffset < 0)
         {
            this.slideOffset = 0;
         }
         this.refresh();
      }
   }
}
