/*
 * Manages the chat rooms the user has open through the shared instance, which receives chat room
 * protocol replies and mochatroom: links and keeps the list of open rooms. Every request goes out
 * through sendRequest as a typed message with an item vector. Opening a room from a link sends a
 * type 9 request with the room as context. Its reply triggers a type 11 request, and that reply
 * fills the room's member list. Pushed messages of types 17, 18 and 19 are routed to the open room
 * by id and shown in its chat view, and leaving sends type 10.
 */
package unnamed;

import Main.MORANGE;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ChatRoomManager extends MessageListScreen implements SchemeHandler, PayloadCodec {

	/**
	 * Set by ensureInstance and cleared by dispose.
	 */
	public static ChatRoomManager instance;

	/**
	 * The rooms currently open; every access synchronizes on this vector.
	 */
	private Vector rooms = new Vector();

	/**
	 * Registering both handlers here means a new instance receives protocol replies and link
	 * clicks at once; dispose removes both.
	 */
	public ChatRoomManager() {
		MORANGE.instance.session.dispatcher.addHandler(ChatRoomMessage.PROTOCOL_ID, this);
		MessageListScreen.registerHandler("mochatroom", this);
	}

	public static void dispose() {
		MORANGE.instance.session.dispatcher.removeHandler(ChatRoomMessage.PROTOCOL_ID, instance);
		MessageListScreen.unregisterHandler("mochatroom", instance);
		instance = null;
	}

	/**
	 * Not synchronized itself; getInstance calls it inside a synchronized method.
	 */
	public static void ensureInstance() {
		if (instance != null) {
      return;
    }
		instance = new ChatRoomManager();
	}

	public static synchronized ChatRoomManager getInstance() {
		if (instance == null) {
      ensureInstance();
    }
		return instance;
	}

	public final void requestRoomList() {
		sendRequest((byte) 1, null, null, 0, null);
	}

	/**
	 * Claims every non-empty mochatroom: link, returning true even when it is not an EnterRoom
	 * command; for mochatroom:EnterRoom?abc the room is built from abc.
	 */
	public final boolean handleSchemeUrl(String uri) {
		if (!StringUtil.startsWith(uri, "mochatroom:")) {
      return false;
    }
		String command;
		if (StringUtil.isEmpty(command = uri.substring("mochatroom:".length()))) {
      return false;
    }
		if (StringUtil.startsWith(command, "EnterRoom") && command.length() > "EnterRoom?".length()) {
			ChatRoom room = new ChatRoom(command.substring("EnterRoom?".length()));
			openRoom(room);
		}
		return true;
	}

	/**
	 * The context is fetched again in storeValue through takeAttachment with the same request id.
	 * Type 1 is sent by requestRoomList, 9 by openRoom, 10 by leaveRoom, 11 after a type 9 reply
	 * and 12 by sendToRoom.
	 */
	public static void sendRequest(byte type, Vector items, String requestId, int flags, Object context) {
		MORANGE.instance.session.sendRequest(requestId, ChatRoomMessage.PROTOCOL_ID, flags,
				new ChatRoomMessage().withItems(type, items), context);
	}

	/**
	 * Linear scan under the list lock; returns null when no open room has the id.
	 */
	private ChatRoom findRoomById(int roomId) {
		synchronized (rooms) {
			for (int i = 0; i < rooms.size(); ++i) {
				ChatRoom room = (ChatRoom) rooms.elementAt(i);
				if (room.roomId == roomId) {
          return room;
        }
			}
			return null;
		}
	}

	/**
	 * Ignores any target that is not a ChatRoom. The items are room id, an empty string, a zero
	 * byte, the content kind (0 text, 2 image, as handleRoomMessage decodes them) and the raw
	 * data.
	 */
	public final void sendToRoom(Object target, byte kind, byte[] data) {
		if (!(target instanceof ChatRoom)) {
      return;
    }
		ChatRoom room = (ChatRoom) target;
		Vector request = new Vector();
		request.addElement(new Integer(room.roomId));
		request.addElement("");
		request.addElement(new Byte((byte) 0));
		request.addElement(new Byte(kind));
		request.addElement(data);
		sendRequest((byte) 12, request, null, 0, null);
	}

	/**
	 * Does nothing when there is no room or no chat interface service.
	 */
	private void openRoom(ChatRoom room) {
		if (room == null) {
      return;
    }
		ChatInterface chat = (ChatInterface) ServiceRegistry.get("ChatInterface");
		if (chat == null) {
      return;
    }
		int index;
		synchronized (rooms) {
			// indexOf compares with equals, so a room built from a link is replaced by the
			// instance already open, and that instance's view is reused.
			if ((index = rooms.indexOf(room)) < 0) {
        rooms.addElement(room);
      }
			else {
        room = (ChatRoom) rooms.elementAt(index);
      }
		}
		Object view;
		// Only the first open of a room sends the type 9 request and creates the view; later opens
		// just show the view again.
		if ((view = room.view) == null) {
			Vector request = new Vector();
			request.addElement(new Integer(room.roomId));
			request.addElement(StringUtil.toBytes(room.key));
			sendRequest((byte) 9, request, CommonUtils.nextUniqueId(), 0, room);
			view = chat.createView(room.name, room);
			room.view = view;
			chat.appendMessage(view, new StringBuffer().append(Localizer.translate("Entered at")).append(
					": ").append(TimeFormat.formatDateTime(System.currentTimeMillis()))
					.toString());
		}
		chat.showView(view);
	}

	public final void leaveRoom(ChatRoom room) {
		WebInterface web = (WebInterface) ServiceRegistry.get("WebInterface");
		if (web != null) {
			web.remove(room.webKey);
      web.remove(room.webId);
		}
		synchronized (rooms) {
			rooms.removeElement(room);
		}
		Vector request = new Vector();
		request.addElement(new Integer(room.roomId));
		sendRequest((byte) 10, request, null, 0, null);
		// With view cleared, a later openRoom treats the room as new and sends type 9 again.
		room.view = null;
	}

	/**
	 * Only refreshes the user list screen with the room's members; it sends nothing and leaves the
	 * room open.
	 */
	public static void exitRoom(ChatRoom room) {
		UserListScreen.getInstance().showMembers(room);
		UserListScreen.getInstance().repaintList();
	}

	public final Message readValue(int id, InputStream stream) throws IOException {
		return new ChatRoomMessage().readFrom(stream);
	}

	/**
	 * Items: 0 room id, 1 sender name, 4 content kind, 5 data. Messages are dropped if the room is
	 * unknown or has no view, if the sender is not a member, or if the kind is other than 0 or 2.
	 */
	private void handleRoomMessage(Vector items) {
		if (items.isEmpty()) {
      return;
    }
		ChatRoom room;
		if ((room = findRoomById((Integer) items.elementAt(0))) == null || room.view == null) {
      return;
    }
		ChatRoomPeer sender;
		if ((sender = (ChatRoomPeer) ListLookup.find(room.members, new ChatRoomPeer((String) items.elementAt(1),
				""))) != null) {
			// own messages are not shown again
			if (StringUtil.equalsIgnoreCase(MORANGE.instance.username, sender
					.getField((byte) 0))) {
				return;
			}
			byte kind = ((Byte) items.elementAt(4)).byteValue();
			byte[] data = (byte[]) items.elementAt(5);
			ChatInterface chat;
			if ((chat = (ChatInterface) ServiceRegistry.get("ChatInterface")) != null) {
				if (kind == 0) {
					String text = StringUtil.fromBytes(data);
					chat.showMessage(room.view, sender.getIdentifier(), text);
				}
				else if (kind == 2) {
					chat.showMessage(room.view, sender.getIdentifier(), " ");
					// An image is shown as a blank text line from the sender, followed by the
					// decoded picture with its raw bytes.
					Image image = ImageLoader.decodeImage(data, 0, data.length);
					chat.showImage(room.view, image, data, false);
				}
			}
		}
	}

	private void handleUserEntered(Vector items) {
		ChatRoom room;
		if ((room = findRoomById((Integer) items.elementAt(0))) == null || room.view == null) {
      return;
    }
		ChatRoomPeer peer = (ChatRoomPeer) items.elementAt(1);
		// Adds the peer only if no equal peer is a member, so a repeated entry notice keeps one
		// entry but is still announced.
		if (ListLookup.find(room.members, peer) == null) {
      room.members.addElement(peer);
    }
		ChatInterface chat;
		if ((chat = (ChatInterface) ServiceRegistry.get("ChatInterface")) != null) {
			chat.appendMessage(room.view, StringUtil.replace(Localizer.translate("%NAME% has entered."),
					"%NAME%", peer.getIdentifier()));
		}
		// The user list changes only while it is showing this room.
		if (UserListScreen.getInstance().shownRoom == room) {
			UserListScreen.getInstance().addUser(peer);
		}
	}

	private void handleUserLeft(Vector items) {
		ChatRoom room;
		if ((room = findRoomById((Integer) items.elementAt(0))) == null || room.view == null) {
      return;
    }
		ChatRoomPeer peer = (ChatRoomPeer) items.elementAt(1);
		ChatRoomPeer member;
		// The stored member, not the received peer, is removed from the room and from the user
		// list screen.
		if ((member = (ChatRoomPeer) ListLookup.find(room.members, peer)) != null) {
      room.members.removeElement(member);
    }
		ChatInterface chat;
		if ((chat = (ChatInterface) ServiceRegistry.get("ChatInterface")) != null) {
			chat.appendMessage(room.view, StringUtil.replace(Localizer.translate("%NAME% has left."),
					"%NAME%", member.getIdentifier()));
		}
		if (UserListScreen.getInstance().shownRoom == room) {
			UserListScreen.getInstance().removeItem((ViewItem) member);
		}
	}

	public final void storeValue(String requestId, Message packet) {
		// Replies rejected by checkOperationResult end here.
		if (!CommonUtils.checkOperationResult(packet, Screen.navigator.activeScreen)) {
      return;
    }
		try {
			Message message = (ChatRoomMessage) packet;
			// The context given to sendRequest with this request id, if any.
			Object context = MORANGE.instance.session.takeAttachment(requestId);
			Vector extras = message.extras;
			byte type = message.type;
			switch (type) {
			case 9:
				byte status;
				// A type 9 reply continues only with status 0 and a known room. extras[1] is then
				// sent in a type 11 request that carries the same room as context.
				if ((status = ((Byte) extras.elementAt(0)).byteValue()) != 0 || context == null) {
          return;
        }
				Vector request = new Vector();
				request.addElement(extras.elementAt(1));
				sendRequest((byte) 11, request, CommonUtils.nextUniqueId(), 0, context);
				break;
			case 17:
				handleRoomMessage(message.extras);
				break;
			case 18:
				handleUserEntered(message.extras);
				break;
			case 19:
				handleUserLeft(message.extras);
				break;
			case 11:
				ChatRoom room;
				if ((room = (ChatRoom) context) == null) {
          return;
        }
				// All extras of the type 11 reply are copied into room.members by copyVectorRange.
				CommonUtils.copyVectorRange(extras, 0, extras.size(), room.members);
				ChatInterface chat;
				if (!room.members.isEmpty()
						&& (chat = (ChatInterface) ServiceRegistry.get("ChatInterface")) != null) {
					StringBuffer names = new StringBuffer();
					names.append(Localizer.translate("Users in this chatroom")).append(
							": ");
					for (int i = 0; i < room.members.size(); ++i) {
						names.append(((ChatRoomPeer) room.members.elementAt(i))
								.getIdentifier()).append(", ");
					}
					// Drops the trailing ", ", so members a and b give "Users in this chatroom: a,
					// b".
					names.delete(names.length() - 2, names.length());
					chat.appendMessage(room.view, names.toString());
				}
				if (UserListScreen.getInstance().shownRoom == room) {
					UserListScreen.getInstance().showMembers(room);
				}
				else {
          return;
        }
			default:
				return;
			}
		} catch (Exception e) {
			MORANGE.instance.logger.log(new StringBuffer().append("processChatRoom: ").append(
					e).toString());
		}
	}


	/**
	 * The open room whose id (as a community id) is id, or null.
	 */
	public final ChatRoom findRoom(String id) {
		try {
			return findRoomById(Integer.parseInt(id));
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
