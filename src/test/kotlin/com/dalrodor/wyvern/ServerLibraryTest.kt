/*
 * Checks the server library against live Redis and MariaDB servers: account lookups across linked
 * Steam emails, pub/sub topics, player and map locks, server and player records, a credentials
 * cache and withResources. The companion sets up shared state once: a Redis client built on first
 * use and closed after all tests, a run tag from System.nanoTime appended to names so repeated
 * runs against the same servers don't collide, and one linked account. Tests that add listeners
 * remove them at the end by the ids the add calls return.
 */
package com.dalrodor.wyvern

import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CyclicBarrier
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.redisson.api.RLock

/** The server library's jobs against the Redis and MariaDB servers that .ci/run starts. */
class ServerLibraryTest {
    companion object {
        val redis by lazy { Redis() }
        val run = System.nanoTime().toString()

        @JvmStatic @BeforeAll
        fun accounts() {
            // schema.sql is resolved next to this package and run as one statement; the insert
            // then links linked-<run>@gmail.com to Steam id <run>.
            DataSource.getConnection().use { conn ->
                conn.createStatement().execute(javaClass.getResource("schema.sql")!!.readText())
                conn.prepareStatement("INSERT INTO steam_accounts (email, steamid) VALUES (?, ?)").use {
                    it.setString(1, "linked-$run@gmail.com"); it.setString(2, run); it.executeUpdate()
                }
            }
        }

        @JvmStatic @AfterAll
        fun close() = redis.close()
    }

    @Test
    fun linkedAccountEmails() {
        val accounts = Accounts()
        // The email asked about comes first and the linked one second; a bare Steam id is treated
        // as <id>@steam.id.
        assertEquals(listOf("linked-$run@gmail.com", "$run@steam.id"), accounts.getAccountEmails("linked-$run@gmail.com"))
        assertEquals(listOf("$run@steam.id", "linked-$run@gmail.com"), accounts.getAccountEmails("$run@steam.id"))
        assertEquals(listOf("$run@steam.id", "linked-$run@gmail.com"), accounts.getAccountEmails(run))
        assertEquals("$run@steam.id", accounts.getLinkedEmail("linked-$run@gmail.com"))
        assertEquals("linked-$run@gmail.com", accounts.getLinkedEmail(run))
        // An unlinked email has no Steam id, and no "-1@steam.id" is made up for it.
        assertEquals(-1L, accounts.steamIdForEmail("alone-$run@gmail.com"))
        assertEquals(listOf("alone-$run@gmail.com"), accounts.getAccountEmails("alone-$run@gmail.com"))
        assertNull(accounts.getLinkedEmail("alone-$run@gmail.com"))
    }

    @Test
    fun accountQueryExpandsToEveryEmail() {
        // buildAccountQuery expands ?? into one placeholder per account email and fills them; the
        // account has two emails here, so the steamid placeholder becomes parameter 3.
        DataSource.getConnection().use { conn ->
            val stmt = Accounts().buildAccountQuery("SELECT email FROM steam_accounts WHERE email IN (??) OR steamid = ?", run, conn)
            stmt.setString(3, run)
            val found = ArrayList<String>()
            stmt.executeQuery().use { while (it.next()) found.add(it.getString(1)) }
            // The one stored row matches by both email and steamid yet is returned once;
            // <run>@steam.id is not a stored email.
            assertEquals(listOf("linked-$run@gmail.com"), found)
        }
    }

    @Test
    fun topicsCarryTheirMessages() {
        // All listeners share one queue, so a message also delivered to the wrong topic would come
        // out of a later poll and fail that assertion; each poll waits at most ten seconds.
        val got = ArrayBlockingQueue<Any>(3)
        val ids = listOf(
            redis.addPlayerListener { _, msg -> got.add(msg) },
            redis.addServerListener { _, msg -> got.add(msg) },
            redis.addBootPlayerListener { _, msg -> got.add(msg) })
        val login = PlayerLoginMessage("hero$run", "h@gmail.com", null, "s1", "dev", "JOIN")
        redis.publishPlayerLogin(login)
        assertEquals(login, got.poll(10, TimeUnit.SECONDS))
        redis.publishServerStatus(ServerStatusMessage("s1", "dev"))
        assertEquals(ServerStatusMessage("s1", "dev"), got.poll(10, TimeUnit.SECONDS))
        redis.publishBootPlayer(BootPlayerRequest("hero$run", "bye"))
        assertEquals(BootPlayerRequest("hero$run", "bye"), got.poll(10, TimeUnit.SECONDS))
        redis.removePlayerListener(ids[0]); redis.removeServerListener(ids[1]); redis.removeBootPlayerListener(ids[2])
    }

    /**
     * Completes result with the lock on success or the exception on failure, so a test can wait on
     * it with a timeout and tell the outcomes apart by type.
     */
    class Listener : PlayerLocks.PlayerLockListener {
        val result = CompletableFuture<Any>()
        override fun onSuccess(player: String, lock: RLock) { result.complete(lock) }
        override fun onFailure(player: String, exception: Throwable) { result.complete(exception) }
    }

    @Test
    fun playerLocks() {
        val locks = PlayerLocks()
        val first = Listener()
        locks.lockPlayerAsync("lock$run", first)
        val lock = first.result.get(10, TimeUnit.SECONDS) as RLock
        // Held: a try from another thread waits its seconds, then hears of the timeout.
        val second = Listener()
        // The attempt runs on another thread because a Redisson lock is reentrant for the thread
        // holding it, so the test thread would simply get it again.
        CompletableFuture.runAsync { locks.lockPlayerAsync("lock$run", second, 1, 60) }
        assertTrue(second.result.get(10, TimeUnit.SECONDS) is Throwable)
        // With a one-second wait the sync attempt returns false, and the five-second bound shows
        // that it gives up rather than blocking.
        val started = System.currentTimeMillis()
        assertFalse(CompletableFuture.supplyAsync { locks.lockPlayerSync("lock$run", 1) }.get(10, TimeUnit.SECONDS))
        assertTrue(System.currentTimeMillis() - started < 5000)
        lock.forceUnlock()
        assertTrue(locks.lockPlayerSync("free$run", 1))

        assertTrue(locks.leaseMap("/town/square.map", "s1", 60))
        // /town/square.map and town/square name the same lease: s1 may take it again, and s2 is
        // refused until terminateLease, which accepts either form.
        assertTrue(locks.leaseMap("town/square", "s1", 60))
        assertFalse(locks.leaseMap("town/square", "s2", 60))
        locks.terminateLease("/town/square.map")
        assertTrue(locks.leaseMap("town/square", "s2", 60))
        // These names carry no run tag, so releasing here lets a later run lease the map without
        // waiting the lease out.
        locks.terminateLease("town/square")
        // Two servers asking for the same free map at once: only one of them gets each lease.
        val barrier = CyclicBarrier(2)
        val leases = AtomicInteger()
        // Both threads meet at the barrier before each of the twenty fresh maps, so their calls
        // for one map race; 20 successes in all means one per map.
        listOf("s1", "s2").map { server ->
            thread { for (i in 1..20) { barrier.await(); if (locks.leaseMap("race$run/$i", server, 60)) leases.incrementAndGet() } }
        }.forEach { it.join() }
        assertEquals(20, leases.get())
    }

    @Test
    fun bootAndLockWaitsForQuit() {
        // Recording the player as joined on s1 means bootAndLock finds them online.
        val io = ServerMetadataRedisIO.Companion.Builder().setInstanceName("s1").setRedis(redis).build()
        assertTrue(io.writePlayerJoinedSync("boot$run", "b@gmail.com"))
        val booted = ArrayBlockingQueue<BootPlayerRequest>(1)
        val id = redis.addBootPlayerListener { _, msg -> booted.add(msg) }
        val listener = Listener()
        PlayerLocks().bootAndLockPlayerAsync(BootPlayerRequest("boot$run", "bye"), listener)
        assertEquals("boot$run", booted.poll(10, TimeUnit.SECONDS)?.player)
        // After the boot request is published the listener is still pending, because the lock is
        // only granted once the player's quit is recorded.
        assertFalse(listener.result.isDone)
        // The quit completes the pending attempt; the lock it yields is force-unlocked so the name
        // is not left held.
        io.writePlayerQuitAndPublishSync("boot$run", "b@gmail.com")
        (listener.result.get(10, TimeUnit.SECONDS) as RLock).forceUnlock()
        redis.removeBootPlayerListener(id)
    }

    @Test
    fun bootAndLockGoesOnWhenTheServerNeverQuits() {
        val io = ServerMetadataRedisIO.Companion.Builder().setInstanceName("crashed").setRedis(redis).build()
        assertTrue(io.writePlayerJoinedSync("stuck$run", "s@gmail.com"))
        val listener = Listener()
        // No quit is ever written for stuck, yet with the extra argument of 1 the call still ends
        // with a lock inside the ten-second get.
        PlayerLocks().bootAndLockPlayerAsync(BootPlayerRequest("stuck$run", "bye"), listener, 1)
        (listener.result.get(10, TimeUnit.SECONDS) as RLock).forceUnlock()
    }

    @Test
    fun serverMetadataAndPlayerRecords() {
        val io = ServerMetadataRedisIO.Companion.Builder().setInstanceName("meta$run").setRegion("dev").setRedis(redis).build()
        val events = ArrayBlockingQueue<Any>(3)
        val ids = listOf(redis.addServerListener { _, msg -> events.add(msg) }, redis.addPlayerListener { _, msg -> events.add(msg) })
        // The sync write stores the ServerInfo under io.serverKey and publishes a status message
        // carrying the builder's region.
        io.writeServerMetadataAndPublishSync(ServerInfo("meta$run", playerCount = 2))
        assertEquals(ServerStatusMessage("meta$run", "dev"), events.poll(10, TimeUnit.SECONDS))
        assertEquals(2, redis.client.getBucket<ServerInfo>(io.serverKey).get().playerCount)

        // The record read back through PlayerLocks carries the email, this instance's name and
        // region, and the wizard flag; the player also joins the set at io.serverPlayersKey.
        io.writePlayerJoinedAndPublishSync("p$run", "p@gmail.com", "1@steam.id", true)
        assertEquals("JOIN", (events.poll(10, TimeUnit.SECONDS) as PlayerLoginMessage).action)
        val info = PlayerLocks().getPlayerInfo("p$run")!!
        assertEquals(listOf("p@gmail.com", "meta$run", "dev", true), listOf(info.email, info.serverName, info.region, info.isWizard))
        assertTrue(info.isLoggedIn())
        assertTrue(redis.client.getSet<String>(io.serverPlayersKey).contains("p$run"))

        // Quitting publishes QUIT, keeps the record but marks it logged out, and removes the
        // player from the server's set.
        io.writePlayerQuitAndPublishSync("p$run", "p@gmail.com")
        assertEquals("QUIT", (events.poll(10, TimeUnit.SECONDS) as PlayerLoginMessage).action)
        assertTrue(PlayerLocks().getPlayerInfo("p$run")!!.isLoggedOut())
        assertFalse(redis.client.getSet<String>(io.serverPlayersKey).contains("p$run"))
        redis.removeServerListener(ids[0]); redis.removePlayerListener(ids[1])
        // build with neither instance name nor Redis set throws BuilderException.
        assertThrows(ServerMetadataRedisIO.Companion.BuilderException::class.java) { ServerMetadataRedisIO.Companion.Builder().build() }
    }

    @Test
    fun appleRefreshTokenCache() {
        // A name never recorded has no token and no recent validation; the half-second pause comes
        // before the recorded token is read back.
        assertNull(CredentialsCache.getCachedRefreshToken("apple$run"))
        assertFalse(CredentialsCache.wasValidatedWithinPastDay("apple$run"))
        CredentialsCache.recordValidatedRefreshToken("apple$run", "token")
        Thread.sleep(500)
        assertEquals("token", CredentialsCache.getCachedRefreshToken("apple$run"))
        assertTrue(CredentialsCache.wasValidatedWithinPastDay("apple$run"))
    }

    @Test
    fun offTheCloudTheRegionIsDev() {
        val reader = GCPMetadataReader()
        assertFalse(reader.runningOnGoogleCloud())
        assertEquals("dev", reader.getZone())
        assertEquals("dev", reader.getRegion())
    }

    @Test
    fun authenticationResultCodes() {
        // Each result pins its success flag, numeric value and detail message, and SUCCESS has no
        // message.
        assertTrue(AuthenticationResult.SUCCESS.authSuccessful())
        assertNull(AuthenticationResult.SUCCESS.detailMessage)
        assertFalse(AuthenticationResult.STEAM_INVALID_TICKET.authSuccessful())
        assertEquals(4025, AuthenticationResult.STEAM_INVALID_TICKET.value)
        assertEquals("Invalid Steam session ticket", AuthenticationResult.STEAM_INVALID_TICKET.detailMessage)
    }

    @Test
    fun withResourcesClosesInReverseOrder() {
        val closed = ArrayList<String>()
        // withResources returns its block's value; each use() inside registers a closeable that is
        // closed when the block ends, in reverse order.
        assertEquals("done", withResources { AutoCloseable { closed.add("only") }.use(); "done" })
        // Every closeable is closed even when one throws: third closes first and its exception is
        // rethrown, second's is added to it as suppressed, and first still closes.
        val thrown = assertThrows(IllegalStateException::class.java) {
            withResources {
                AutoCloseable { closed.add("first") }.use()
                AutoCloseable { closed.add("second"); throw IllegalStateException("second") }.use()
                AutoCloseable { closed.add("third"); throw IllegalStateException("third") }.use()
            }
        }
        assertEquals(listOf("only", "third", "second", "first"), closed)
        assertEquals("third", thrown.message)
        assertEquals("second", thrown.suppressed.single().message)
    }
}
