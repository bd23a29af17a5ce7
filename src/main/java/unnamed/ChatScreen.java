/*
 * Shows one chat session as a scrolling message list: it adds messages with colour-coded headers,
 * logs them to ChatHistory, and sends typed text, smileys and pictures through the ChatSession.
 * When BuddyListScreen holds more than one panel, a strip of peer icons is painted along the
 * bottom. Tapping that strip or pressing left/right switches chat through
 * BuddyListScreen.selectWindow. The hasMessages flag, set only by messages from a real sender,
 * decides whether End chat is offered and whether hiding discards the chat. Ending the chat sets
 * chatSession to null, after which drawTabStrip returns -1.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChatScreen extends MessageListScreen implements TextInputListener, SelectionListener, PictureReceiver {
	/**
	 * Identity marker for status lines: addMessage compares senders to it with ==, gives such
	 * lines a green ". " header and does not set hasMessages for them.
	 */
	public static final Object systemTag = new Object();
	private static Command writeCommand = new Command(Localizer.translate("Write"), Command.SCREEN, 0);
	private static Command openUrlCommand = new Command(Localizer.translate("Open URL"), Command.SCREEN, 0);
	private static Command sendPictureCommand = new Command(Localizer.translate("Send a picture"), Command.SCREEN, 1);
	private static Command smileysCommand = new Command(Localizer.translate("Smileys"), Command.SCREEN, 2);
	private static Command jumpBottomCommand = new Command(Localizer.translate("Jump to bottom"), Command.SCREEN, 3);
	private static Command separatorCommand = new Command("-", Command.SCREEN, 4);
	private static Command endChatCommand = new Command(Localizer.translate("End chat"), Command.SCREEN, 5);
	private static Command historyCommand = new Command(Localizer.translate("History"), Command.SCREEN, 6);
	private static Command participantsCommand = new Command(Localizer.translate("Participants"), Command.SCREEN, 7);
	private static Command propertiesCommand = new Command(Localizer.translate("Properties"), Command.SCREEN, 8);
	private ChatSession chatSession;
	public boolean online = true;
	/**
	 * Only ever changes from false to true. It stays false for system and null-sender lines, so a
	 * chat holding only status lines is still discarded on hide unless its peer is closable.
	 */
	private boolean hasMessages = false;
	/**
	 * Offered by sendPicture when a picture is over the size limit.
	 */
	private static Command cameraSettingsCommand = new MenuCommand(0, Localizer.translate("Camera settings"), Command.SCREEN, 0, null);

	public ChatScreen(ChatSession chatSession) {
		super(chatSession.peer.getName(), chatSession.getIcon(), true);
		this.chatSession = chatSession;
		// Sets the online flag and title icon from the peer's current state, so the first paint
		// already matches it.
		refreshOnlineState();
	}

	private void refreshOnlineState() {
		if (!chatSession.peer.isOnline()) {
			setOfflineMode();
		} else {
			setOnlineMode();
		}
	}

	private void leaveChat() {
		// The log is stored and the unread marker removed from the buddy list before the session
		// is disposed.
		chatSession.storeLog();
		BuddyListScreen.getInstance().removeUnread(chatSession);
		chatSession.dispose();
	}

	@Override
	public final void onHide() {
		// When canClose() is false the screen stays up and nothing is discarded.
		if (!canClose()) {
			return;
		}
		hideSuper();
		// A chat without messages, and whose peer is not closable, is discarded when
		// hidden, together with its pending items.
		if (!hasMessages && !chatSession.peer.isClosable()) {
			chatSession.pending.removeAllElements();
			leaveChat();
		}
	}

	private void markHasMessages() {
		if (hasMessages) {
			return;
		}
		hasMessages = true;
	}

	@Override
	public final void onResume() {
		// The unread flag is cleared before the parent resumes, so a shown chat no longer counts
		// as unread.
		chatSession.setUnread(false);
		super.onResume();
	}

	public final void onOffline() {
		addMessage(systemTag, chatSession.peer.getName() + " " + Localizer.translate("is offline."));
		setOfflineMode();
	}

	public final void onOnline() {
		addMessage(systemTag, chatSession.peer.getName() + " " + Localizer.translate("is online."));
		setOnlineMode();
	}

	private void setOfflineMode() {
		online = false;
		setTitleImage(getTitle(), chatSession.getIcon());
		requestRepaintIfAllowed();
	}

	private void setOnlineMode() {
		online = true;
		setTitleImage(getTitle(), chatSession.getIcon());
		requestRepaintIfAllowed();
	}

	public final StyledItem addText(String text, int fromIndex, int toIndex, int colorId, int color, int fontId) {
		StyledItem item = null;
		String normalized = StringUtil.nullToEmpty(text);
		// A negative fromIndex means 0 and a negative toIndex means the text length; the loop also
		// stops at the text length. Null text becomes empty, adds nothing and returns null.
		int start = fromIndex < 0 ? 0 : fromIndex;
		int end = toIndex < 0 ? normalized.length() : toIndex;
		// smiley codes are replaced by inline images cut from the smiley strip
		for (int i = start; i < end && i < normalized.length(); i++) {
			char c = normalized.charAt(i);
			// Only ':', ';' and '(' can start a smiley code. Positions where Smileys.findSmiley
			// returns a negative index stay in the text run.
			if (c == ':' || c == ';' || c == '(') {
				int smileyIndex;
				if ((smileyIndex = Smileys.findSmiley(normalized, i)) < 0) {
					continue;
				}
				// Text before a smiley becomes its own StyledItem. For example, "ab" followed by a
				// two-character code at index 2 adds "ab", then the image, and start moves to 4.
				if (i > start) {
					item = (StyledItem) addItem(new StyledItem(this, normalized.substring(start, i), colorId, color, fontId));
				}
				// After the first smiley, later text segments use colour id 0.
				colorId = 0;
				// Each smiley is a 14x14 cell of the smiley strip at x = index*14, so smiley 3 is
				// cut from x 42.
				addItem(new Body(this, Smileys.codes[smileyIndex], Resources.loadImage(Resources.SMILEY_SET), 0, null, true, smileyIndex * 14, 0, 14, 14));
				i += Smileys.codes[smileyIndex].length() - 1;
				start = i + 1;
			}
		}
		if (start < end) {
			// The whole string is reused when no smiley split it. The return value is the last
			// StyledItem added, or null if the range ended on a smiley.
			item = (StyledItem) addItem(new StyledItem(this, start == 0 && end == normalized.length() ? normalized : normalized.substring(start, end), colorId, color, -1));
		}
		return item;
	}

	public static void appendMessage(MessageListScreen form, int color, String header, String body) {
		// Suspension is lifted while items are added and restored afterwards, then a single
		// repaint is requested.
		form.setSuspended(false);
		// A body without a header gets style flag 1, and one under a header gets 0.
		int italicMask = 1;
		if (!StringUtil.isEmpty(header)) {
			form.addItem(new StyledItem(form, header, 1, color, -1));
			italicMask = 0;
		}
		form.addTextWithLinks(body, italicMask, color, -1);
		form.setSuspended(true);
		form.requestRepaintIfAllowed();
	}

	public final void addMessage(Object sender, String body) {
		String header;
		int color;
		// The sender picks colour and header: null gives grey with no header; systemTag gives
		// green ". "; the "" literal passed by onValueChanged, matched by identity, gives the
		// outgoing colour and " < "; any other String is itself the header; any other object gets
		// " > ".
		if (sender == null) {
			color = 0xCCCCCC;
			header = "";
		} else if (sender == systemTag) {
			color = 0x008800;
			header = ". ";
		} else if (sender == "") {
			color = Colors.OUTGOING_COLOR;
			header = " < ";
		} else if (sender instanceof String) {
			color = 0x0000FF;
			header = (String) sender;
		} else {
			color = 0x0000FF;
			header = " > ";
		}
		appendMessage(this, color, header, body);
		ChatHistory.getInstance();
		// The history entry is the header and body joined, e.g. " < hi".
		ChatHistory.logEntry(this.chatSession, new StringBuffer().append(header).append(body).toString());
		if (sender != null && sender != systemTag) {
			markHasMessages();
		}
	}

	@Override
	public final boolean handleCommand(Command command) {
		// The menu is reset before any command is dispatched.
		resetMenu();
		if (command == writeCommand) {
			writeMessage();
			return true;
		}
		if (command == openUrlCommand) {
			ViewItem item;
			if ((item = getFocusedItem()) != null && !StringUtil.isEmpty(item.label)) {
				super.handleLink(item.label);
			}
			return true;
		}
		if (command == endChatCommand) {
			// The index is taken before leaveChat so the neighbouring window can still be
			// selected. With no panels left, the screen hides through the parent onHide, skipping
			// this class's discard logic.
			int windowIndex = BuddyListScreen.getInstance().indexOfPanel(chatSession);
			leaveChat();
			chatSession = null;
			if (BuddyListScreen.getInstance().getPanelCount() > 0) {
				BuddyListScreen.getInstance().selectWindow(windowIndex, this, 1);
			} else {
				super.onHide();
			}
			return true;
		}
		if (command == historyCommand) {
			ChatLog chatLog;
			// History is looked up by the peer's field 0; nothing happens when no log exists.
			if ((chatLog = ChatHistory.getInstance().findLog(chatSession.peer.getField((byte) 0))) != null) {
				ChatHistory.getInstance().show(chatLog);
			}
			return true;
		}
		if (command == smileysCommand) {
			showSmileys();
			return true;
		}
		if (command == sendPictureCommand) {
			PicturePicker.pick(this);
			return true;
		}
		if (command == jumpBottomCommand) {
			scrollToFocus();
			return true;
		}
		if (command == participantsCommand) {
			// Both community actions need the "CommunityInterface" service, and populateCommands
			// only offers them when it is registered.
			if (chatSession != null && chatSession.peer != null && chatSession.peer.communityId != null) {
				((CommunityInterface) ServiceRegistry.get("CommunityInterface")).showParticipants(chatSession.peer.communityId);
			}
			return true;
		}
		if (command == propertiesCommand) {
			if (chatSession != null && chatSession.peer != null && chatSession.peer.isClosable()) {
				((CommunityInterface) ServiceRegistry.get("CommunityInterface")).showProperties(chatSession.peer.communityId);
			}
			return true;
		}
		return false;
	}

	private void writeMessage() {
		// Nothing happens unless requireOnline() returns true. An account in any state other than
		// 2 gets an offline notice instead of the input dialog.
		if (requireOnline()) {
			if (chatSession != null && chatSession.peer != null && chatSession.peer.account != null && chatSession.peer.account.state != 2) {
				showMessage(Localizer.translate("You are offline."), 1);
			} else {
				// Input is capped at 500 characters, and this screen is passed to the dialog's
				// show.
				new TextInputDialog(Localizer.translate("Write to") + " " + chatSession.peer.getName(), null, 500).show(this);
			}
		}
	}

	@Override
	public final void populateCommands(Vector commands) {
		// The menu is rebuilt from the current state each time: Send a picture appears only where
		// PicturePicker supports it, History only if a log exists, Open URL only on a focused item
		// with a label, and Jump to bottom only when the view is not at the bottom.
		if (PicturePicker.isSupported()) {
			addCommandSorted(commands, sendPictureCommand);
		}
		if (ChatHistory.getInstance().findLog(chatSession.peer.getField((byte) 0)) != null) {
			addCommandSorted(commands, historyCommand);
		}
		addCommandSorted(commands, defaultCommand);
		ViewItem item;
		if ((item = getFocusedItem()) != null && !StringUtil.isEmpty(item.label)) {
			addCommandSorted(commands, openUrlCommand);
		}
		if (!isAtBottom()) {
			addCommandSorted(commands, jumpBottomCommand);
		}
		// End chat needs a real message or a closable peer, the same condition under which onHide
		// keeps the chat.
		if (hasMessages || chatSession.peer.isClosable()) {
			addCommandSorted(commands, endChatCommand);
		}
		addCommandSorted(commands, writeCommand);
		// Smileys is hidden when the smiley strip loads as the default theme image.
		if (Resources.loadImage(Resources.SMILEY_SET) != Resources.DEFAULT_THEME) {
			addCommandSorted(commands, smileysCommand);
		}
		addCommandSorted(commands, separatorCommand);
		if (ServiceRegistry.get("CommunityInterface") != null) {
			if (chatSession.peer.communityId != null) {
				addCommandSorted(commands, participantsCommand);
			}
			if (chatSession.peer.isClosable()) {
				addCommandSorted(commands, propertiesCommand);
			}
		}
	}

	public final void sendPicture(byte[] data, Image img) {
		// A null data array or image is ignored.
		if (data != null && img != null) {
			// Pictures over 0xC3500 (800000) bytes are not sent; a menu offers camera settings or
			// cancel instead.
			if (data.length > 0x000C3500) {
				Vector menu;
				(menu = new Vector()).addElement(cameraSettingsCommand);
				menu.addElement(MenuCommand.CANCEL_COMMAND);
				showMenu(Localizer.translate("Picture is too big. Please change camera setting."), null, menu, 0);
			} else {
				chatSession.sendPicture(data, img);
			}
		}
	}

	private void handlePointer(int x, int y) {
		int selIndex;
		// drawTabStrip with a null Graphics only hit-tests. A hit switches windows when more than
		// one panel exists, passing 2 when the target is left of the current tab and 1 otherwise.
		if ((selIndex = drawTabStrip(null, x, y)) >= 0 && BuddyListScreen.getInstance().getPanelCount() > 1) {
			BuddyListScreen.getInstance().selectWindow(selIndex, this, BuddyListScreen.getInstance().indexOfPanel(chatSession) > selIndex ? 2 : 1);
		}
	}

	@Override
	public final void onPointerPressed(int x, int y) {
		handlePointer(x, y);
		// Parent handling still runs after a tab hit.
		super.onPointerPressed(x, y);
	}

	@Override
	public final void onPointerDragged(int x, int y) {
		handlePointer(x, y);
		super.onPointerDragged(x, y);
	}

	private boolean moveSelection(int index) {
		if (BuddyListScreen.getInstance().getPanelCount() > 1) {
			// Moves by offset -1 or 1 from the current panel index. It returns false when there is
			// a single panel, so the key reaches the parent.
			BuddyListScreen.getInstance().selectWindow(BuddyListScreen.getInstance().indexOfPanel(chatSession) + index, this, index < 0 ? 2 : 1);
			return true;
		}
		return false;
	}

	@Override
	public final boolean onKeyPressed(int keyCode) {
		int keyAction;
		// FIRE opens the writer. LEFT and RIGHT switch chats, and otherwise the key falls through
		// to the parent.
		if ((keyAction = toGameAction(keyCode)) == Canvas.FIRE) {
			writeMessage();
			return true;
		}
		if (keyAction == Canvas.LEFT) {
			if (moveSelection(-1)) {
				return true;
			}
		} else if (keyAction == Canvas.RIGHT && moveSelection(1)) {
			return true;
		}
		return super.onKeyPressed(keyCode);
	}

	@Override
	public final void onValueChanged(String text, Object id) {
		// Empty input is dropped; any other input is shown as an outgoing line, logged and sent.
		if (StringUtil.isEmpty(text)) {
			return;
		}
		markHasMessages();
		addMessage("", text);
		chatSession.sendText(text);
	}

	public final void onResults(Vector items) {
		// Handles the selection from the smiley picker: the first item's code is sent like typed
		// text.
		if (items.isEmpty()) {
			return;
		}
		onValueChanged(((Smileys) items.elementAt(0)).code, null);
	}

	private void showSmileys() {
		Vector items = new Vector();
		for (int i = 0; i < Smileys.codes.length; i++) {
			// Picker items use the same 14-pixel cells as addText.
			items.addElement(new Smileys(Smileys.codes[i], Resources.loadImage(Resources.SMILEY_SET), i * 14, 0, 14, 14));
		}
		new SearchScreen(this, Localizer.translate("Select a smiley"), items, false, false).onShow();
	}

	@Override
	public final void paintAll(Graphics g) {
		super.paintAll(g);
		// The strip is painted after the parent content so it stays on top.
		drawTabStrip(g, -1, -1);
	}

	// draws one icon per open chat (when g is not null) and returns the index of the icon under the pointer
	private int drawTabStrip(Graphics g, int pointerX, int pointerY) {
		// There is no strip for an ended chat or when only one panel is open.
		if (chatSession == null) {
			return -1;
		}
		BuddyListScreen manager;
		int numChats;
		if ((numChats = (manager = BuddyListScreen.getInstance()).getPanelCount()) <= 1) {
			return -1;
		}
		int currentIndex = manager.indexOfPanel(chatSession);
		int screenW = ChatScreen.screenWidth;
		int screenH = ChatScreen.screenHeight;
		Image avatar;
		int avatarW = (avatar = chatSession.getIcon()).getWidth();
		int avatarH = avatar.getHeight();
		// The strip is centred with tabs 2 pixels apart. For example, a width of 240, a 16-pixel
		// icon and three chats give startX (240 - 18*3)/2 = 93. Every tab uses this session's icon
		// size.
		int startX = (screenW - (avatarW + 2) * numChats) / 2;
		int startY = screenH - avatarH - navigator.bottomBarHeight() - 2;
		int baseX;
		// If the current tab would start left of x 2 or end past the right margin, the whole strip
		// shifts so that tab stays visible.
		if ((baseX = startX + currentIndex * (avatarW + 2)) < 2) {
			startX += 2 - baseX;
		}
		if (baseX > screenW - 2 - avatarW) {
			startX -= baseX - (screenW - 2 - avatarW);
		}
		int resultIndex = -1;
		for (int i = 0; i < numChats; i++) {
			Image icon = manager.getPanel(i).getIcon();
			// Drawing subtracts the Graphics translation so icons land at screen positions, while
			// hit tests with a null g use untranslated screen coordinates.
			int tabX = startX + i * (avatarW + 2) - (g == null ? 0 : g.getTranslateX());
			// A later tab overrides an earlier hit, so the last containing tab wins.
			if (CommonUtils.containsPoint(pointerX, pointerY, tabX, startY, avatarW, avatarH)) {
				resultIndex = i;
			}
			if (g != null) {
				g.drawImage(icon, tabX, startY, 0);
				if (i == currentIndex) {
					g.setColor(Colors.selectionColor);
					// The current chat's tab is outlined one pixel outside its icon in the
					// selection colour.
					g.drawRect(tabX - 1, startY - 1, avatarW + 1, avatarH + 1);
				}
			}
		}
		return resultIndex;
	}

}
