/*
 * Holds the chat server address and the "chat:"-prefixed event names, grouped as those both sent
 * and received and those only received. SERVER_URL comes from the bririnix.chat.url system
 * property, with production as the fallback. It is a non-final public static, so it can be
 * reassigned at runtime, but only code that reads it afterwards sees the new value.
 */
package co.bririnix.configs;

public class ChatConfig {

	private static final String SERVER_STAGING = "https://staging-node.app-backend.example";
	private static final String SERVER_PRODUCTION = "https://node.app-backend.example:3700";
	public static String SERVER_URL = System.getProperty("bririnix.chat.url", SERVER_PRODUCTION);

	// SEND/RECEIVE CHAT EVENT
	public static final String SEND_REGISTER = "chat:register";
	public static final String SEND_RECEIVE_MESSAGE = "chat:messageWithQuestion";
	public static final String SEND_RECEIVE_MESSAGE_READ = "chat:messages.read";
	public static final String SEND_RECEIVE_TYPING_STARTED = "chat:typing.started";
	public static final String SEND_RECEIVE_TYPING_STOPPED = "chat:typing.stopped";
	public static final String SEND_RECEIVE_COVERSATION_BLOCKED = "chat:conversation.blocked";
	public static final String SEND_RECEIVE_IS_ONLINE_LOVEASSISTANT = "chat:is.online.loveAssistant";

	// RECEIVE CHAT EVENT

	public static final String RECEIVE_CONVERSATION_STARTED = "chat:conversation.started";
	public static final String RECEIVE_MESSAGES_DELIVERED_READ = "chat:connected.messages.delivered.read";
	public static final String RECEIVE_LIST_CONVERSATION_BLOCKED = "chat:connected.conversations.blocked";

}
