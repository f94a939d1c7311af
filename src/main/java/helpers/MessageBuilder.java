package helpers;

/** The same as {@link messages.MessageBuilder}. */
public class MessageBuilder extends messages.MessageBuilder {
}
