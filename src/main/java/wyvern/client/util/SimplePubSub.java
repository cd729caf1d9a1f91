package wyvern.client.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A small Publish-Subscribe implementation (PubSub).
 * TODO: This is a good candidate for granular locking and maybe some re-engineering.
 *
 */
public class SimplePubSub {
    /**
     * The queue is unbounded, so publishing never blocks. The single dispatcher thread delivers
     * messages in publish order.
     */
    final static LinkedBlockingQueue<PubSubMessage> queue = new LinkedBlockingQueue<>();
    /**
     * This must stay after queue. Static fields initialize in order, and this constructor starts
     * the thread that takes from queue.
     */
    private static final PubSubDispatcher dispatcher = new PubSubDispatcher();

    /**
     * Access is guarded by synchronized (subjects). The inner maps are concurrent, so dispatch can
     * iterate them outside the lock while subscriptions change. The Boolean values only mark
     * membership.
     */
    private static final Map<String, Map<Subscriber, Boolean>> subjects = new HashMap<String, Map<Subscriber, Boolean>>();

    /**
     * Simple subscribe to a topic.
     * Subscriptions are inherent: If you subscribe to "a.", you'll get all messages for "a.b" and "a.b.c" as well.
     * @param subscriber A subscriber
     * @param subject A subject, as a String (e.g. "a.b.c")
     */
    public static void subscribe(Subscriber subscriber, String subject) {
        Map<Subscriber, Boolean> subscribers;
        synchronized (subjects) {
            subscribers = subjects.get(subject);
            if (subscribers == null) {
                subscribers = new ConcurrentHashMap<Subscriber, Boolean>();
                subjects.put(subject, subscribers);
            }
            subscribers.put(subscriber, Boolean.TRUE);
        }
    }

    public static void unsubscribe(Subscriber subscriber, String subject) {
        if (subscriber == null || subject == null) return;
        Map subscribers;
        synchronized (subjects) {
            subscribers = subjects.get(subject);
            if (subscribers == null) return;
        }
        // This removal runs outside the lock. The two-argument remove drops the subject only if it
        // still maps to this same inner map.
        subscribers.remove(subscriber);
        synchronized (subjects) {
            if (subscribers.isEmpty()) subjects.remove(subject, subscribers);
        }
    }

    /**
     * Publish an event, without a body.
     * @param subject A subject such as "a.b.c"
     */
    public static void publish(String subject) {
        publish(subject, null, null);
    }

    /**
     *
     * @param subject A subject such as "a.b.c"
     * @param body Publish an event with a body. A body is an arbitrary object of any kind.
     */
    public static void publishBody(String subject, Object body) {
        publish(subject, body, null);
    }

    public static void publish(String subject, HashMap attachments) {
        publish(subject, null, attachments);
    }

    /**
     * Subjects without a '.' are dropped silently, for example "ping" is never queued.
     */
    private static void publish(String subject, Object body, HashMap attachments) {
        if (null == subject)
            return; // invalid
        if (subject.indexOf('.') == -1)
                return;// invalid

        final PubSubMessage msg = new PubSubMessage(subject, body, attachments);
        enqueue(msg);
    }

    public static void publish(@NotNull String subject, @Nullable Object body) {
        if (subject.indexOf('.') == -1) return;
        final PubSubMessage msg = new PubSubMessage(subject, body, null);
        enqueue(msg);
    }

    private static void enqueue(PubSubMessage m) {
        queue.add(m);
    }

    private static class PubSubDispatcher implements Runnable {

        PubSubDispatcher() {
            Thread t = new Thread(this);
            t.setName("PubSubDispatcher Thread");
            t.start();
        }

        @Override
        public void run() {
            // Catching everything keeps the only dispatcher thread alive, so one failing message
            // cannot stop all delivery. This also swallows InterruptedException, so an interrupt
            // does not end the loop.
            while (true) {
                try {
                    final PubSubMessage m = queue.take();
                    dispatch(m);
                } catch (Throwable e) {}
            }
        }
    }

    private static void dispatch(@NotNull PubSubMessage m) {
        // Each prefix is dispatched on its own. A subscriber on both "a." and "a.b." receives a
        // message for "a.b.c" twice.
        final List<String> subjects = m.getSubjects();
        if (subjects.isEmpty()) return;
        for (String s : subjects) {
            try {
                dispatchSubject(s, m);
            } catch (Exception xc) {
                xc.printStackTrace();
            }
        }
    }

    private static void dispatchSubject(String subject, PubSubMessage m) {
        Map<Subscriber, Boolean> subscribers;
        synchronized (subjects) {
            subscribers = subjects.get(subject);
        }
        if ((subscribers == null) || subscribers.isEmpty()) return;
        // Subscribers run on the dispatcher thread, so a slow one delays every later message. A
        // throwing subscriber is logged and the rest are still called.
        for (Subscriber s : subscribers.keySet()) {
            try {
                s.message(m);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }


}
