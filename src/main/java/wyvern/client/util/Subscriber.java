package wyvern.client.util;

/**
 * Receives the messages published on the subjects it is subscribed to.
 * @see SimplePubSub
 */
@FunctionalInterface
public interface Subscriber {
    void message(PubSubMessage message);
}
