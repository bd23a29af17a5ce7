/*
 * Shows a modal message box over a Screen. show() wraps the message, builds buttons from a bit
 * mask plus any extra commands, sorts them by priority, installs itself as the owner's menu and
 * starts itself as a 50 ms repeating task on the shared timer. Each run() tick animates the
 * selected button's border and repaints the owner, and closes the box once the owner stops being
 * the active screen or a timed box is two seconds old. paintDialog() paints and hit-tests from one
 * layout pass, so key and pointer handlers pick a button and activateSelected() hands it to the
 * listener. show(), dismiss(), setMessage() and paintDialog() share the instance lock with run().
 */
package unnamed;

import Main.MORANGE;

import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AlertDialog extends TimerTask implements InputHandler {
	/**
	 * Text metrics are copied from Resources once, when the class loads; later changes there are
	 * not seen here.
	 */
	public static Font menuFont = Resources.font;
	public static int lineHeight = Resources.lineHeight;
	public static int textOffsetY = Resources.textOffsetY;
	/**
	 * Border colour of the selected button, shared by every dialog; run() steps it through
	 * Colors.borderCycle two entries per frame.
	 */
	public static int borderColor;
	public static int animIndex = 0;
	/**
	 * True while this task is on the timer; show() schedules only when it is false.
	 */
	private boolean scheduled;
	private long lastFrameTime;
	/**
	 * Start of the two-second lifetime checked in run(); -1 means the box stays until a button or
	 * dismiss() closes it.
	 */
	private long expireTime;
	/**
	 * When true, activateSelected() closes the box after the listener has returned.
	 */
	public boolean autoDismiss;
	public String message;
	public Screen owner;
	public Vector commands;
	public Vector messageLines;
	/**
	 * One plus the message lines plus the buttons; paintDialog() sizes the box from lineCount - 1.
	 */
	public int lineCount;
	public int messageWidth;
	/**
	 * Set by flag 0x1 in show() and kept until reset(): the box never expires, plain keys don't
	 * close it, and a progress or busy bar is drawn.
	 */
	public boolean forced;
	/**
	 * Above zero picks the progress bar image, otherwise the busy bar; also passed on to the bar's
	 * scrolling draw.
	 */
	public int iconType;
	public int selectedIndex;
	public int buttonWidth;
	public MenuCommand okButton;
	public MenuCommand yesButton;
	public MenuCommand noButton;
	public MenuCommand cancelButton;
	public MenuCommand hideButton;
	public MenuCommand upgradeButton;
	public CommandListener listener;

	static {
		borderColor = Colors.borderCycle[0];
	}

	public AlertDialog(final Screen owner) {
		this.scheduled = false;
		this.lastFrameTime = System.currentTimeMillis();
		this.autoDismiss = true;
		this.commands = new Vector();
		this.messageLines = new Vector();
		this.forced = false;
		this.iconType = -1;
		this.selectedIndex = 0;
		this.owner = owner;
	}

	/**
	 * Button bits: 0x1 OK, 0x2 Cancel, 0x4 Yes, 0x8 No, 0x20 Hide, 0x40 Upgrade Now, each carrying
	 * data; extraCommands are appended after them. Returns at once when owner is null, which is
	 * the state dismiss() leaves through reset().
	 */
	public final synchronized void show(final String message, final int flags, final int buttons, final Object data, final CommandListener listener, final Vector extraCommands) {
		if (this.owner == null) {
			return;
		}
		Screen owner;
		// Showing again while already installed clears the old message, buttons and flags first;
		// reset() nulls owner, so it is put back right after.
		if ((owner = this.owner).menu == this) {
			this.reset();
		}
		this.owner = owner;
		this.listener = listener;
		// Without a listener, button presses go to the owner when it implements CommandListener.
		if (this.listener == null && owner instanceof CommandListener) {
			this.listener = (CommandListener) owner;
		}
		// This starting line is the one paintDialog() leaves out with lineCount - 1; setMessage()
		// then adds the message lines.
		this.lineCount = 0;
		++this.lineCount;
		this.setMessage(message);
		this.selectedIndex = 0;
		this.commands.removeAllElements();
		if ((buttons & 0x1) != 0x0) {
			this.okButton = new MenuCommand(1, Localizer.translate("OK"), 1, 0, data);
			this.commands.addElement(this.okButton);
		}
		if ((buttons & 0x2) != 0x0) {
			this.cancelButton = new MenuCommand(4, Localizer.translate("Cancel"), 1, 2, data);
			this.commands.addElement(this.cancelButton);
		}
		if ((buttons & 0x4) != 0x0) {
			this.yesButton = new MenuCommand(2, Localizer.translate("Yes"), 1, 0, data);
			this.commands.addElement(this.yesButton);
		}
		if ((buttons & 0x8) != 0x0) {
			this.noButton = new MenuCommand(3, Localizer.translate("No"), 1, 1, data);
			this.commands.addElement(this.noButton);
		}
		if ((buttons & 0x20) != 0x0) {
			this.hideButton = new MenuCommand(6, Localizer.translate("Hide"), 1, 1, data);
			this.commands.addElement(this.hideButton);
		}
		if ((buttons & 0x40) != 0x0) {
			this.upgradeButton = new MenuCommand(7, Localizer.translate("Upgrade Now"), 1, 0, data);
			this.commands.addElement(this.upgradeButton);
		}
		if (extraCommands != null) {
			for (int i = 0; i < extraCommands.size(); ++i) {
				this.commands.addElement(extraCommands.elementAt(i));
			}
		}
		// Exchange sort by ascending priority: OK, Yes and Upgrade (0) precede No and Hide (1),
		// then Cancel (2). Buttons OK|Cancel|No end up OK, No, Cancel. Equal priorities can swap
		// places, e.g. 1a, 1b, 0 becomes 0, 1b, 1a.
		if (this.commands.size() > 0) {
			for (int j = 0; j < this.commands.size() - 1; ++j) {
				for (int k = j + 1; k < this.commands.size(); ++k) {
					final Command command = (Command) this.commands.elementAt(j);
					final Command command2 = (Command) this.commands.elementAt(k);
					if (command.getPriority() > command2.getPriority()) {
						this.commands.setElementAt(command2, j);
						this.commands.setElementAt(command, k);
					}
				}
			}
		}
		this.lineCount += this.commands.size();
		// Widest label plus its icon, at least 30 px; drawButton() uses it as the inner width of
		// every button.
		this.buttonWidth = 0;
		for (int l = 0; l < this.commands.size(); ++l) {
			final MenuCommand menuCommand = asMenuCommand(this.commands.elementAt(l));
			final int width;
			if ((width = AlertDialog.menuFont.stringWidth(menuCommand.label) + menuCommand.getIcon().getWidth()) > this.buttonWidth) {
				this.buttonWidth = width;
			}
		}
		if (this.buttonWidth < 30) {
			this.buttonWidth = 30;
		}
		// setMessage() ran before buttonWidth was recomputed, so the box is widened here to the
		// button plus 10 px on each side when needed.
		if (this.messageWidth < this.buttonWidth) {
			this.messageWidth = 10 + this.buttonWidth + 10;
		}
		boolean needsTimer = false;
		if ((flags & 0x1) != 0x0) {
			this.forced = true;
			needsTimer = true;
		}
		if (!this.commands.isEmpty()) {
			needsTimer = true;
		}
		// Boxes with buttons or the forced flag never expire; any other box gets the current time
		// and run() closes it 2000 ms later. In every case needsTimer ends up true.
		long currentTimeMillis;
		if (this.forced || !this.commands.isEmpty()) {
			currentTimeMillis = -1L;
		} else {
			currentTimeMillis = System.currentTimeMillis();
		}
		if ((this.expireTime = currentTimeMillis) > 0L) {
			needsTimer = true;
		}
		if (needsTimer && !this.scheduled) {
			this.scheduled = true;
			// First tick at once, then every 50 ms.
			MORANGE.instance.timer.schedule(this, 0L, 50L);
		}
		owner.setMenu(this);
		owner.refresh();
	}

	/**
	 * TimerTask.cancel() stops further runs of this task instance.
	 */
	private void stopTimer() {
		this.scheduled = false;
		this.cancel();
	}

	/**
	 * Clears what show() and setMessage() built; a null owner is what run() and show() treat as
	 * detached.
	 */
	private void reset() {
		this.owner = null;
		this.message = null;
		this.messageLines.removeAllElements();
		this.commands.removeAllElements();
		this.listener = null;
		this.messageWidth = 0;
		this.forced = false;
		this.expireTime = -1L;
	}

	public final synchronized void dismiss() {
		// Only the dialog currently installed as its owner's menu detaches; a second or stale call
		// does nothing.
		if (this.owner == null || this.owner.menu != this) {
			return;
		}
		final Screen owner;
		if ((owner = this.owner) != null) {
			// The owner is detached, resumed and repainted before this dialog clears its state and
			// stops its timer.
			owner.setMenu((AlertDialog) null);
			owner.resume();
			owner.refresh();
		}
		this.reset();
		this.stopTimer();
	}

	public final synchronized void setIconType(final int iconType) {
		this.iconType = iconType;
	}

	/**
	 * Wraps to the screen width less 10 px and sizes the box to the widest line plus 10, at least
	 * buttonWidth and at least 100 px: a 60 px widest line gives 70, then 100.
	 */
	public final synchronized void setMessage(final String message) {
		this.message = message;
		// Only the old message lines leave lineCount, so the starting line and the button count
		// stay.
		this.lineCount -= this.messageLines.size();
		this.messageLines.removeAllElements();
		TextWrapper.getInstance().wrap(message, this.messageLines, AlertDialog.menuFont, 0, Screen.screenWidth - 10, -1, -1, -1);
		// A leading empty span from the wrapper would show as a blank line, so it is dropped.
		if (!this.messageLines.isEmpty() && this.messageLines.firstElement() == Span.EMPTY) {
			this.messageLines.removeElementAt(0);
		}
		this.lineCount += this.messageLines.size();
		this.messageWidth = 0;
		for (int i = 0; i < this.messageLines.size(); ++i) {
			final Span span = (Span) this.messageLines.elementAt(i);
			final int width;
			if ((width = AlertDialog.menuFont.substringWidth(message, span.start, span.length())) > this.messageWidth) {
				this.messageWidth = width;
			}
		}
		this.messageWidth += 10;
		this.messageWidth = Math.max(this.buttonWidth, this.messageWidth);
		if (this.messageWidth < 100) {
			this.messageWidth = 100;
		}
		final Screen owner;
		if ((owner = this.owner) != null) {
			owner.refresh();
		}
	}

	public final void run() {
		// The tick goes on after stopTimer(). With owner null, the check below fails and dismiss()
		// then returns at once. The owner is read once, under the lock: a dismiss() on another
		// thread cannot null it between the check and refresh(), and a show() re-attaching this
		// dialog is not seen half-way, with no owner, which would cancel the task it keeps.
		final Screen owner;
		synchronized (this) {
			if ((owner = this.owner) == null) {
				this.stopTimer();
			}
		}
		// The box stays while its owner is the active screen and, for a timed box, under 2000 ms
		// have passed since show(); otherwise it dismisses itself.
		if (Screen.navigator.activeScreen == owner && (this.expireTime <= 0L || System.currentTimeMillis() - this.expireTime < 2000L)) {
			// Border colour and the shared scrollOffset advance at most once per 50 ms even when
			// ticks bunch up; the owner is repainted on every tick.
			if (System.currentTimeMillis() - this.lastFrameTime > 50L) {
				AlertDialog.borderColor = Colors.borderCycle[AlertDialog.animIndex = (AlertDialog.animIndex + 2) % Colors.borderCycle.length];
				this.lastFrameTime = System.currentTimeMillis();
				CommonUtils.scrollOffset++;
			}
			owner.refresh();
			return;
		}
		this.dismiss();
	}

	/**
	 * Game actions 1 (up) and 6 (down) move by one and clamp to the button range; other actions
	 * return false. With no buttons the index ends at -1, so getSelectedCommand() returns null.
	 */
	private boolean moveSelection(final int action) {
		if (action == 1) {
			--this.selectedIndex;
		} else {
			if (action != 6) {
				return false;
			}
			++this.selectedIndex;
		}
		if (this.selectedIndex < 0) {
			this.selectedIndex = 0;
		}
		if (this.selectedIndex >= this.commands.size()) {
			this.selectedIndex = this.commands.size() - 1;
		}
		this.owner.refresh();
		return true;
	}

	private Command getSelectedCommand() {
		if (this.selectedIndex >= 0 && this.selectedIndex < this.commands.size()) {
			return (Command) this.commands.elementAt(this.selectedIndex);
		}
		return null;
	}

	/**
	 * A press only selects the button under the point, found by running the layout with no
	 * Graphics. Pointer events are always consumed.
	 */
	@Override
	public final boolean onPointerPressed(final int x, final int y) {
		final int hitIndex;
		if ((hitIndex = this.paintDialog(null, x, y)) >= 0) {
			this.selectedIndex = hitIndex;
			this.owner.refresh();
		}
		return true;
	}

	/**
	 * A release on a button selects and activates it, so a tap fires on release.
	 */
	@Override
	public final boolean onPointerReleased(final int x, final int y) {
		final int hitIndex;
		if ((hitIndex = this.paintDialog(null, x, y)) >= 0) {
			this.selectedIndex = hitIndex;
			this.owner.refresh();
			this.activateSelected();
		}
		return true;
	}

	/**
	 * The listener gets the command with Screen.navigator as its source; with autoDismiss the box
	 * closes after the listener returns.
	 */
	private void activateSelected() {
		if (this.getSelectedCommand() == null) {
			return;
		}
		if (this.listener != null) {
			this.listener.commandAction(this.getSelectedCommand(), Screen.navigator);
		}
		if (this.autoDismiss) {
			this.dismiss();
		}
	}

	@Override
	public final boolean onKeyPressed(final int keyCode) {
		// A box with no buttons that is not forced closes on any key; otherwise fire (8) activates
		// and other keys move the selection.
		if (this.commands.isEmpty() && !this.forced) {
			this.dismiss();
		} else {
			final int action;
			if ((action = Screen.toGameAction(keyCode)) == 8) {
				this.activateSelected();
			} else {
				this.moveSelection(action);
			}
		}
		return true;
	}

	/**
	 * The box is buttonWidth + 10 wide and centred in width: with width 100 and buttonWidth 40, x
	 * moves by 30 and the box spans 25 to 75. The label starts 5 px inside it and any icon sits at
	 * its right edge.
	 */
	private void drawButton(final String label, final Graphics graphics, final Font font, int x, final int y, final int width, final int height, final boolean selected, final Image image) {
		final int top = y + 0;
		final int innerWidth;
		final int boxWidth = (innerWidth = this.buttonWidth) + 10 + 0;
		final int boxHeight = height + 0;
		font.stringWidth(label);
		x += (width - innerWidth) / 2 - 5 + 5;
		final int textY = top + 1;
		if (selected) {
			CommonUtils.drawCachedGradientBar(graphics, x - 5, top, boxWidth, boxHeight, Colors.selectionColor, false);
		} else {
			graphics.setColor(selected ? Colors.selectionColor : 16777215);
			graphics.fillRect(x - 5, top, boxWidth, boxHeight);
		}
		graphics.setColor(selected ? AlertDialog.borderColor : 13421772);
		graphics.drawRect(x - 5, top, boxWidth, boxHeight);
		graphics.setColor(0);
		graphics.drawString(label, x, textY + AlertDialog.textOffsetY, 0);
		// The shared empty image stands for no icon and is not drawn.
		if (image != null && image != Resources.emptyImage) {
			graphics.drawImage(image, x - 5 + innerWidth - 5 + 3, textY + (height - image.getHeight()) / 2, 0);
		}
	}

	// Paints the dialog when graphics is given; in any case returns the index of the button under the point, or -1.
	private synchronized int paintDialog(final Graphics graphics, final int pointerX, final int pointerY) {
		if (this.owner == null) {
			return -1;
		}
		final Image icon;
		// Only forced boxes get a bar image; iconHeight keeps 2 px of spacing even without one.
		final int iconHeight = (((icon = this.forced ? ((this.iconType > 0) ? Resources.getImage(Resources.PROGRESS_BAR) : Resources.getImage(Resources.BUSY_BAR)) : null) == null) ? 0 : icon.getHeight()) + 2;
		// Without Graphics the whole screen is the layout area, so hit-testing matches the painted
		// layout only when the clip covers the screen.
		final int areaWidth = (graphics == null) ? Screen.screenWidth : graphics.getClipWidth();
		final int areaHeight = (graphics == null) ? Screen.screenHeight : graphics.getClipHeight();
		final int dialogWidth = Math.min(this.messageWidth, areaWidth - 10);
		// Example: 2 message lines, 2 buttons, lineHeight 20, no bar: 20 * 4 + 2 + 2 + 2 * 2 + 10
		// = 98.
		final int dialogHeight = AlertDialog.lineHeight * (this.lineCount - 1) + 2 + iconHeight + this.commands.size() * 2 + 10;
		final int top = (areaHeight - dialogHeight) / 2;
		final int left = 5 + (areaWidth - 10 - dialogWidth) / 2;
		if (graphics != null) {
			final int boxX = left;
			final int boxY = top;
			final int length = Colors.shadow.length;
			graphics.setColor(15658734);
			graphics.fillRect(boxX, boxY, dialogWidth, dialogHeight);
			graphics.setColor(8947848);
			graphics.drawRect(boxX, boxY - 1, dialogWidth, dialogHeight + 1);
			// Shadow strips run along the right and bottom edges, offset by the shadow length.
			CommonUtils.drawGradientLines(graphics, Colors.shadow, boxX + dialogWidth, boxY + length, dialogHeight, true, true);
			CommonUtils.drawGradientLines(graphics, Colors.shadow, boxX + length, boxY + dialogHeight, dialogWidth, false, true);
		}
		if (graphics != null) {
			graphics.setFont(AlertDialog.menuFont);
		}
		int lineY = top + 5;
		if (graphics != null) {
			graphics.setColor(0);
			final int textX = left + 1;
			for (int i = 0; i < this.messageLines.size(); ++i) {
				final Span span = (Span) this.messageLines.elementAt(i);
				final String message = this.message;
				final int start = span.start;
				final int length = span.length();
				// Each wrapped line is centred in the dialog width; anchor 20 is TOP | LEFT.
				graphics.drawSubstring(message, start, length, textX + (dialogWidth - AlertDialog.menuFont.substringWidth(message, start, length)) / 2, lineY, 20);
				lineY += AlertDialog.lineHeight;
			}
		} else {
			// Hit-testing draws nothing but still steps past the message lines, so button rows
			// land where they are painted.
			lineY += AlertDialog.lineHeight * this.messageLines.size();
		}
		if (this.forced && icon != null) {
			lineY += 2;
			if (graphics != null) {
				final int width = icon.getWidth();
				final int barWidth = dialogWidth - 10;
				// The bar is dialogWidth - 10 wide, rounded down to whole tiles of the image and
				// centred.
				CommonUtils.drawScrollingImage(graphics, left + 1 + (dialogWidth - width * (barWidth / width)) / 2, lineY, barWidth, icon, iconHeight, this.iconType, 100);
			}
			lineY += iconHeight;
		}
		lineY += 2;
		int selection = -1;
		final int buttonHeight = AlertDialog.lineHeight;
		final int buttonX = left + 1;
		for (int index = 0; index < this.commands.size(); ++index) {
			final MenuCommand menuCommand;
			final String label;
			// Commands without a label take no row and cannot be hit, while selectedIndex still
			// counts them.
			if ((label = (menuCommand = asMenuCommand(this.commands.elementAt(index))).label) != null) {
				if (graphics != null) {
					this.drawButton(label, graphics, AlertDialog.menuFont, buttonX, lineY, dialogWidth, buttonHeight, index == this.selectedIndex, menuCommand.getIcon());
				}
				// The hit area is the full dialog width of the row, wider than the drawn button.
				if (CommonUtils.containsPoint(pointerX, pointerY, buttonX, lineY, dialogWidth, buttonHeight)) {
					selection = index;
				}
				lineY += buttonHeight + 0 + 2;
			}
		}
		return selection;
	}

	/**
	 * Painting needs no hit index, so -1, -1 is passed as the point.
	 */
	public final void paint(final Graphics graphics) {
		this.paintDialog(graphics, -1, -1);
	}

	/**
	 * The entry as a menu entry: a plain Command (a screen's own command in a submenu) is shown by
	 * its label, with no icon.
	 */
	private static MenuCommand asMenuCommand(Object command) {
		return command instanceof MenuCommand ? (MenuCommand) command
				: new MenuCommand(0, ((Command) command).getLabel(), ((Command) command).getCommandType(), ((Command) command).getPriority(), null);
	}
}
