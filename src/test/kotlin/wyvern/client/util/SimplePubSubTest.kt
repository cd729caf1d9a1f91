/*
 * Checks SimplePubSub delivery: a subscriber gets a published subject and body, gets nothing once
 * unsubscribed, and is called on the dispatcher thread, not the publishing one. What subscribers
 * receive goes into blocking queues so the test thread can wait with a timeout.
 */
package wyvern.client.util

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test

class SimplePubSubTest {
    @Test
    fun deliversToSubscribers() {
        val received = LinkedBlockingQueue<PubSubMessage>()
        val subscriber = Subscriber { received.add(it) }
        // The subscription is to "test." yet receives "test.audio.mute" below, so subjects match
        // by prefix.
        SimplePubSub.subscribe(subscriber, "test.")

        SimplePubSub.publishBody("test.audio.mute", "true")
        val message = received.poll(5, TimeUnit.SECONDS)
        assertEquals("test.audio.mute", message?.subject)
        assertEquals("true", message?.body)

        SimplePubSub.unsubscribe(subscriber, "test.")
        SimplePubSub.publish("test.audio.mute")
        // A short wait that yields null shows no delivery happened after unsubscribing.
        assertNull(received.poll(200, TimeUnit.MILLISECONDS))
    }

    @Test
    fun deliversOnTheDispatcherThreadNotThePublisher() {
        val threads = LinkedBlockingQueue<String>()
        val subscriber = Subscriber { threads.add(Thread.currentThread().name) }
        SimplePubSub.subscribe(subscriber, "test.queued")
        SimplePubSub.publish("test.queued")
        // Recording the thread name proves the call came from the dispatcher and not from the test
        // thread that published.
        assertEquals("PubSubDispatcher Thread", threads.poll(5, TimeUnit.SECONDS))
        SimplePubSub.unsubscribe(subscriber, "test.queued")
    }
}
