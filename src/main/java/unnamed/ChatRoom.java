package unnamed;

import java.util.Vector;

/**
 * A chat room entered through a link "mochatroom:EnterRoom?id=&lt;room id&gt;&amp;key=&lt;key&gt;&amp;name=&lt;name&gt;":
 * its members and its chat window (view, from ChatInterface). Rooms are equal by id.
 */
public final class ChatRoom {
    public int roomId;
    public String key;
    public String name;
    public Object view;
    public final Vector members = new Vector();
    /** Pages of the room that the web component loads (its properties), removed when the room is left. */
    public Object webKey;
    public Object webId;

    public ChatRoom(String query) {
        Tokenizer pairs = new Tokenizer(query, "&");
        while (pairs.hasMoreElements()) {
            String pair = pairs.nextToken();
            int eq = pair.indexOf('=');
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            String field = eq < 0 ? pair : pair.substring(0, eq);
            if ("id".equals(field)) {
                try {
                    roomId = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    roomId = -1;
                }
            } else if ("key".equals(field)) {
                key = value;
            } else if ("name".equals(field)) {
                name = StringUtil.replace(value, "+", " ");
            }
        }
        if (StringUtil.isEmpty(name)) {
            name = Localizer.translate("Chat room") + " " + roomId;
        }
    }

    public final boolean equals(Object other) {
        return other instanceof ChatRoom && ((ChatRoom) other).roomId == roomId;
    }

    public final int hashCode() {
        return roomId;
    }
}
