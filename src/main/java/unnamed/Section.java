/*
 * Message list screen type that also implements ErrorPage and adds no members.
 */
package unnamed;

public final class Section
extends MessageListScreen
implements ErrorPage {
}
