package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChatScreen extends MessageListScreen implements LinkHandler, ListCallback2, PictureReceiver {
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
	private boolean hasSentMessage = false;
	private static Command cameraSettingsCommand = new MenuCommand(0, Localizer.translate("Camera settings"), Command.SCREEN, 0, null);

	public ChatScreen(ChatSession chatSession) {
		super(chatSession.session.getName(), chatSession.getIcon(), true);
		this.chatSession = chatSession;
		refreshOnlineState();
	}

	private void refreshOnlineState() {
		if (!chatSession.session.isOnline()) {
			setOfflineMode();
		} else {
			setOnlineMode();
		}
	}

	private void leaveChat() {
		chatSession.open();
		ChatScreen2.getInstance().removeWindow(chatSession);
		chatSession.dispose();
	}

	@Override
	public final void onHide() {
		if (!canClose()) {
			return;
		}
		hideSuper();
		// A chat in which nothing was sent, and whose session is not closable, is discarded when
		// hidden, together with its pending items.
		if (!hasSentMessage && !chatSession.session.isClosable()) {
			chatSession.pending.removeAllElements();
			leaveChat();
		}
	}

	private void scrollToFocusedItem() {
		if (hasSentMessage) {
			return;
		}
		hasSentMessage = true;
	}

	@Override
	public final void onResume() {
		// The session is marked inactive before the base class resumes, so any redraw triggered by
		// the resume already sees the updated state.
		chatSession.setActive(false);
		super.onResume();
	}

	public final void onOffline() {
		addMessage(systemTag, chatSession.session.getName() + " " + Localizer.translate("is offline."));
		setOfflineMode();
	}

	public final void onOnline() {
		addMessage(systemTag, chatSession.session.getName() + " " + Localizer.translate("is online."));
		setOnlineMode();
	}

	private void setOfflineMode() {
		online = false;
		setTitleImage(getTitle(), chatSession.getIcon());
		requestRepaint2();
	}

	private void setOnlineMode() {
		online = true;
		setTitleImage(getTitle(), chatSession.getIcon());
		requestRepaint2();
	}

	public final StyledItem addText(String text, int fromIndex, int toIndex, int colorId, int color, int fontId) {
		StyledItem item = null;
		String text2 = StringUtil.nullToEmpty(text);
		int fromIndex2 = fromIndex < 0 ? 0 : fromIndex;
		// A negative bound means "from the start" or "to the end of the normalized text".
		int toIndex2 = toIndex < 0 ? text2.length() : toIndex;
		// smiley codes are replaced by inline images cut from the smiley strip
		for (int i = fromIndex2; i < toIndex2 && i < text2.length(); i++) {
			char c = text2.charAt(i);
			if (c == ':' || c == ';' || c == '(') {
				int smileyIndex;
				if ((smileyIndex = Smileys.findSmiley(text2, i)) < 0) {
					continue;
				}
				if (i > fromIndex2) {
					item = (StyledItem) (StyledItem) addItem(new StyledItem(this, text2.substring(fromIndex2, i), colorId, color, fontId));
				}
				// After the first smiley, later text segments are added with colorId 0.
				colorId = 0;
				// Each smiley is a 14x14 cell of one image strip, so index 3 is cut from x = 42 to
				// 56.
				addItem(new Body(this, Smileys.codes[smileyIndex], Resources.loadImage(Resources.SMILEY_SET), 0, null, true, smileyIndex * 14, 0, 14, 14));
				// Skips the rest of the matched code; a three-character code at i = 5 moves i to
				// 7, and the loop increment continues at 8.
				i += Smileys.codes[smileyIndex].length() - 1;
				fromIndex2 = i + 1;
			}
		}
		if (fromIndex2 < toIndex2) {
			// The whole normalized string is reused when nothing was split off; the trailing
			// segment always uses font -1, not the fontId passed in.
			item = (StyledItem) (StyledItem) addItem(new StyledItem(this, fromIndex2 == 0 && toIndex2 == text2.length() ? text2 : text2.substring(fromIndex2, toIndex2), colorId, color, -1));
		}
		return item;
	}

	public static void appendMessage(MessageListScreen form, int color, String header, String body) {
		form.setSuspended(false);
		int italicMask = 1;
		if (!StringUtil.isEmpty(header)) {
			form.addItem(new StyledItem(form, header, 1, color, -1));
			italicMask = 0;
		}
		form.addTextWithLinks(body, italicMask, color, -1);
		form.setSuspended(true);
		form.requestRepaint2();
	}

	public final void addMessage(Object sender, String body) {
		String header;
		int color;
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
		ChatHistory.logEntry(this.chatSession, new StringBuffer().append(header).append(body).toString());
		// Messages with no sender and system notices are not counted as chat activity.
		if (sender != null && sender != systemTag) {
			scrollToFocusedItem();
		}
	}

	@Override
	public final boolean handleCommand(Command command) {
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
			// The index is read before leaveChat removes the window, so the neighbour that takes
			// its place can be selected afterwards.
			int windowIndex = ChatScreen2.getInstance().indexOfPanel(chatSession);
			leaveChat();
			// Cleared so drawTabStrip stops drawing tabs for this screen; after this point the
			// screen must not touch chatSession.
			chatSession = null;
			if (ChatScreen2.getInstance().getPanelCount() > 0) {
				ChatScreen2.getInstance().selectWindow(windowIndex, this, 1);
			} else {
				// With no chats left, the base hide is called directly, bypassing this class's
				// onHide and its cleanup of a session that is already gone.
				super.onHide();
			}
			return true;
		}
		if (command == historyCommand) {
			ChatLog chatLog;
			if ((chatLog = ChatHistory.getInstance().findLog(chatSession.session.getField((byte) 0))) != null) {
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
			if (chatSession != null && chatSession.session != null && chatSession.session.communityId != null) {
				((DataSink) (DataSink) ServiceRegistry.get("CommunityInterface")).deleteItem(chatSession.session.communityId);
			}
			return true;
		}
		if (command == propertiesCommand) {
			if (chatSession != null && chatSession.session != null && chatSession.session.isClosable()) {
				((DataSink) (DataSink) ServiceRegistry.get("CommunityInterface")).openItem(chatSession.session.communityId);
			}
			return true;
		}
		return false;
	}

	private void writeMessage() {
		if (requireOnline()) {
			// Only an account whose state is not 2 blocks writing; a missing session or account
			// falls through to the input dialog.
			if (chatSession != null && chatSession.session != null && chatSession.session.account != null && chatSession.session.account.state != 2) {
				showMessage(Localizer.translate("You are offline."), 1);
			} else {
				new TextInputDialog(Localizer.translate("Write to") + " " + chatSession.session.getName(), null, 500).show(this);
			}
		}
	}

	@Override
	public final void populateCommands(Vector commands) {
		if (PicturePicker.isSupported()) {
			addCommandSorted(commands, sendPictureCommand);
		}
		if (ChatHistory.getInstance().findLog(chatSession.session.getField((byte) 0)) != null) {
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
		if (hasSentMessage || chatSession.session.isClosable()) {
			addCommandSorted(commands, endChatCommand);
		}
		addCommandSorted(commands, writeCommand);
		if (Resources.loadImage(Resources.SMILEY_SET) != Resources.DEFAULT_THEME) {
			addCommandSorted(commands, smileysCommand);
		}
		addCommandSorted(commands, separatorCommand);
		if (ServiceRegistry.get("CommunityInterface") != null) {
			if (chatSession.session.communityId != null) {
				addCommandSorted(commands, participantsCommand);
			}
			if (chatSession.session.isClosable()) {
				addCommandSorted(commands, propertiesCommand);
			}
		}
	}

	public final void sendPicture(byte[] data, Image img) {
		if (data != null && img != null) {
			// Pictures above 0xC3500 bytes (800,000) are refused, and the user is offered camera
			// settings instead.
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
		if ((selIndex = drawTabStrip(null, x, y)) >= 0 && ChatScreen2.getInstance().getPanelCount() > 1) {
			// The last argument gives the direction: 2 when the chosen tab lies left of the
			// current one, otherwise 1.
			ChatScreen2.getInstance().selectWindow(selIndex, this, ChatScreen2.getInstance().indexOfPanel(chatSession) > selIndex ? 2 : 1);
		}
	}

	@Override
	public final void onPointerPressed(int x, int y) {
		handlePointer(x, y);
		super.onPointerPressed(x, y);
	}

	@Override
	public final void onPointerDragged(int x, int y) {
		handlePointer(x, y);
		super.onPointerDragged(x, y);
	}

	private boolean moveSelection(int index) {
		if (ChatScreen2.getInstance().getPanelCount() > 1) {
			// No range check is made here; the resulting index may be -1 or equal to the panel
			// count.
			ChatScreen2.getInstance().selectWindow(ChatScreen2.getInstance().indexOfPanel(chatSession) + index, this, index < 0 ? 2 : 1);
			return true;
		}
		return false;
	}

	@Override
	public final boolean onKeyPressed(int keyCode) {
		int keyAction;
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
		if (StringUtil.isEmpty(text)) {
			return;
		}
		scrollToFocusedItem();
		addMessage("", text);
		chatSession.sendText(text);
	}

	public final void onResults(Vector items) {
		if (items.isEmpty()) {
			return;
		}
		Smileys item;
		String smiley;
		onValueChanged((smiley = (item = (Smileys) items.elementAt(0)).label3), null);
	}

	private void showSmileys() {
		Vector items = new Vector();
		for (int i = 0; i < Smileys.codes.length; i++) {
			items.addElement(new Smileys(Smileys.codes[i], Resources.loadImage(Resources.SMILEY_SET), i * 14, 0, 14, 14));
		}
		SearchScreen form;
		(form = new SearchScreen(this, Localizer.translate("Select a smiley"), items, false, false)).onShow();
	}

	@Override
	public final void paintAll(Graphics g) {
		super.paintAll(g);
		drawTabStrip(g, -1, -1);
	}

	// draws one icon per open chat (when g is not null) and returns the index of the icon under the pointer
	private int drawTabStrip(Graphics g, int pointerX, int pointerY) {
		if (chatSession == null) {
			return -1;
		}
		ChatScreen2 manager;
		int numChats;
		if ((numChats = (manager = ChatScreen2.getInstance()).getPanelCount()) <= 1) {
			return -1;
		}
		int currentIndex = manager.indexOfPanel(chatSession);
		int font = ChatScreen.screenWidth;
		int top = ChatScreen.screenHeight;
		Image avatar;
		int avatarW = (avatar = chatSession.getIcon()).getWidth();
		int avatarH = avatar.getHeight();
		// Tabs are centred: with a 176 wide screen, 16 pixel icons and 3 chats, startX = (176 -
		// 54) / 2 = 61.
		int startX = (font - (avatarW + 2) * numChats) / 2;
		int startY = top - avatarH - navigator.bottomBarHeight() - 2;
		int baseX;
		// The strip is shifted so the current tab stays at least 2 pixels from either screen edge.
		// baseX itself is not updated, so the right-edge check still uses the unshifted position.
		if ((baseX = startX + currentIndex * (avatarW + 2)) < 2) {
			startX += 2 - baseX;
		}
		if (baseX > font - 2 - avatarW) {
			startX -= baseX - (font - 2 - avatarW);
		}
		int resultIndex = -1;
		for (int i = 0; i < numChats; i++) {
			Image icon = manager.getPanel(i).getIcon();
			// Subtracting the translation puts the tabs in screen coordinates, whatever offset the
			// painter has applied.
			int tabX = startX + i * (avatarW + 2) - (g == null ? 0 : g.getTranslateX());
			if (CommonUtils.containsPoint(pointerX, pointerY, tabX, startY, avatarW, avatarH)) {
				resultIndex = i;
			}
			if (g != null) {
				g.drawImage(icon, tabX, startY, 0);
				if (i == currentIndex) {
					g.setColor(Colors.selectionColor);
					g.drawRect(tabX - 1, startY - 1, avatarW + 1, avatarH + 1);
				}
			}
		}
		return resultIndex;
	}

}
