// Stands in for the game's HTTP hosts, all on one port: the API service (characters, linked accounts, leaderboards),
// the valet that names a game server, the file service (FileStandIn) and Google sign-in (GoogleStandIn).
package wyvern.stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.concurrent.Executors

/**
 * Serves http://127.0.0.1:[port] (0: any free port, see [address]). Characters created are kept in memory by account
 * email; [email] is the Google user that signs in, with two characters of its own. The valet names this machine's
 * game server on [gamePort].
 */
class HttpStandIn(val port: Int, val email: String = DEFAULT_EMAIL, private val gamePort: Int = GameServerStandIn.DEFAULT_PORT) : AutoCloseable {
    data class Character(val name: String, val race: String, val level: Int, val image: String, val daysToDeletion: Int?)
    data class TopPlayer(val name: String, val image: String, val xp: Long, val level: Int, val qp: Int, val gold: Long,
                         val race: String, val sex: String, val guild: String, val desc: String?, val age: String, val bday: String)

    val google = GoogleStandIn(email)
    private val files = FileStandIn()
    private val characters = mutableMapOf<String, MutableList<Character>>(email.lowercase() to mutableListOf(
        Character("aldric", "human", 12, "player/player_barbarian", null),
        Character("brenna", "dwarf", 5, "player/player_dwarven_female", null)))
    private val executor = Executors.newCachedThreadPool()
    /** How many of the next character listings fail, as when the API service is down. */
    @Volatile var failListings = 0
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
        executor = this@HttpStandIn.executor
        createContext("/") { ex ->
            ex.use {
                try {
                    handle(ex, ex.requestURI.path)
                } catch (x: Exception) {
                    x.printStackTrace()
                    if (ex.responseCode == -1) ex.sendJson(500, mapOf("error" to x.toString()))
                }
                println("${ex.requestMethod} ${ex.requestURI} -> ${ex.responseCode}")
            }
        }
    }

    val address get() = "http://127.0.0.1:${server.address.port}"

    fun start() = apply { server.start() }

    override fun close() {
        server.stop(0)
        executor.shutdownNow()
    }

    private fun handle(ex: HttpExchange, path: String) {
        val post = path in setOf("/listCharacters", "/createChar", "/getLinkedAccount", "/linkAccounts")
        if (post && ex.requestMethod != "POST") return ex.send(405)
        val body = if (post) JsonParser.parseString(String(ex.requestBody.readBytes())).asJsonObject else JsonObject()
        when {
            path == "/listCharacters" -> {
                if (failListings > 0) return ex.sendJson(503, mapOf("error" to "Service unavailable")).also { failListings-- }
                val account = accountOf(body, "credentials") ?: return ex.sendJson(401, mapOf("errorMessage" to "Please sign in again"))
                ex.sendJson(200, mapOf("characters" to synchronized(characters) { charactersOf(account).toList() }))
            }
            path == "/nameTaken" -> {
                val name = ex.query()["name"] ?: return ex.sendJson(400, mapOf("error" to "No name given"))
                ex.sendJson(200, mapOf("result" to if (isTaken(name)) "TAKEN" else "AVAILABLE"))
            }
            path == "/createChar" -> createCharacter(ex, body)
            // Links are made only by /linkAccounts, which needs a Steam session ticket that only Steam can verify:
            // none is linked here, and a link asked for fails on the Steam side once the Google side checks out.
            path == "/getLinkedAccount" -> ex.sendJson(200, mapOf("statusCode" to NOT_LINKED))
            path == "/linkAccounts" ->
                ex.sendJson(401, mapOf("statusCode" to if (accountOf(body, "googleCredentials") == null) LINK_GOOGLE_AUTH_ERROR else LINK_STEAM_AUTH_ERROR))
            path == "/scoreLists" -> ex.sendJson(200, SCORE_LISTS.map { (list, _) -> list })
            path == "/listScoreList" -> {
                val order = SCORE_LISTS.firstOrNull { it.first["name"] == ex.query()["name"] }?.second
                    ?: return ex.sendJson(404, emptyList<Any>())
                ex.sendJson(200, TOP_PLAYERS.sortedByDescending(order).map {
                    mapOf("name" to it.name, "image" to it.image, "level" to it.level, "race" to it.race, "sex" to it.sex)
                })
            }
            path == "/showTopPlayer" -> {
                val player = TOP_PLAYERS.firstOrNull { it.name.equals(ex.query()["name"], true) }
                if (player == null) ex.sendJson(404, mapOf("error" to "No such player")) else ex.sendJson(200, player)
            }
            // The valet: "current-ip" and "best-ip" are "HOST" or "HOST PORT" (Connect reads a port after a space); the
            // one game server is both the player's current server and the best one.
            path == "/connect" -> {
                val name = ex.query()["name"]
                val host = if (gamePort == GameServerStandIn.DEFAULT_PORT) "127.0.0.1" else "127.0.0.1 $gamePort"
                if (name.isNullOrBlank()) ex.sendJson(400, mapOf("error" to "No character named"))
                else ex.sendJson(200, mapOf("current-ip" to host, "best-ip" to host))
            }
            google.handle(ex, path) -> {}
            files.handle(ex, path) -> {}
            else -> ex.send(404)
        }
    }

    /** /createChar: {name, email, race, image, sex, credentials}; answers {result: "ok"} or {result: "error", message}. */
    private fun createCharacter(ex: HttpExchange, body: JsonObject) {
        fun refuse(status: Int, message: String) = ex.sendJson(status, mapOf("result" to "error", "message" to message))
        val account = accountOf(body, "credentials") ?: return refuse(401, "Please sign in again")
        val name = body.string("name")?.lowercase() ?: ""
        synchronized(characters) {
            when {
                !name.matches(Regex("[a-z]{3,11}")) -> refuse(400, "Names are 3 to 11 letters, a-z only")
                isTaken(name) -> refuse(409, "The name '$name' is taken; try another name")
                else -> {
                    charactersOf(account).add(0, Character(name, body.string("race")!!, 1, "player/player_" + body.string("image"), null))
                    ex.sendJson(200, mapOf("result" to "ok"))
                }
            }
        }
    }

    private fun charactersOf(account: String) = characters.getOrPut(account) { mutableListOf() }

    private fun isTaken(name: String) = name.lowercase().let { n ->
        n in RESERVED || TOP_PLAYERS.any { it.name == n } || synchronized(characters) { characters.values.any { list -> list.any { it.name == n } } }
    }

    /**
     * The request's account: its "email", when the credentials under [key] ({provider, oauthToken}) are Google's and
     * carry an id token signed in as that email.
     */
    private fun accountOf(body: JsonObject, key: String): String? {
        val email = body.string("email")?.lowercase() ?: return null
        val credentials = body.get(key)?.takeIf { it.isJsonObject }?.asJsonObject ?: return null
        if (credentials.string("provider") != "GOOGLE") return null
        return email.takeIf { credentials.string("oauthToken")?.let { google.emailForToken(it) }?.lowercase() == email }
    }

    companion object {
        const val DEFAULT_EMAIL = "player@example.com"

        // Status codes as the client's LinkedAccountResponseCode (LINKED 1, NOT_LINKED 2, AUTH_ERROR 3) and
        // LinkSteamToGmailResponseCode (SUCCESS 1, GOOGLE_AUTH_ERROR 2, STEAM_AUTH_ERROR 3, ...) number them.
        const val NOT_LINKED = 2
        const val LINK_GOOGLE_AUTH_ERROR = 2
        const val LINK_STEAM_AUTH_ERROR = 3

        private val RESERVED = setOf("admin", "wyvern", "guest", "player", "root", "god", "wizard", "moderator")

        private val TOP_PLAYERS = listOf(
            TopPlayer("thorgrim", "player/player_dwarf", 9_850_000, 42, 61, 1_250_000, "dwarf", "M", "Warrior",
                "A dwarf of few words and many axes.", "41 days, 3 hours", "2023-02-11"),
            TopPlayer("sylvana", "player/player_female_green_elf", 8_120_000, 39, 74, 430_000, "wood elf", "F", "Ranger",
                null, "36 days, 19 hours", "2023-04-02"),
            TopPlayer("kazrak", "player/player_fire_giant", 7_400_000, 37, 40, 2_900_000, "fire giant", "M", "Knight",
                "Smells faintly of smoke.", "29 days, 7 hours", "2023-06-20"),
            TopPlayer("morwen", "player/player_elven_female", 6_050_000, 35, 88, 760_000, "high elf", "F", "Sorceress",
                "Keeper of the western library.", "33 days, 1 hour", "2023-03-15"),
            TopPlayer("pippin", "player/player_halfling", 3_300_000, 28, 52, 3_450_000, "halfling", "M", "Rogue",
                null, "18 days, 12 hours", "2023-09-09"),
            TopPlayer("nyxara", "player/player_vampire_female", 2_700_000, 26, 19, 990_000, "vampire", "F", "Necromancer",
                "Only seen after dark.", "12 days, 22 hours", "2023-11-30"))

        private val SCORE_LISTS = listOf<Pair<Map<String, String>, (TopPlayer) -> Long>>(
            mapOf("name" to "xp", "label" to "Most Experienced", "image" to "icons/scorelist_xp") to { it.xp },
            mapOf("name" to "quests", "label" to "Most Quests Done", "image" to "icons/scorelist_quests") to { it.qp.toLong() },
            mapOf("name" to "gold", "label" to "Wealthiest", "image" to "icons/scorelist_gold") to { it.gold })

        private fun JsonObject.string(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString

        /** Starts the stand-in: args PORT (8080) [EMAIL]; or "browse URL" opens an authorization URL as a browser would. */
        @JvmStatic
        fun main(args: Array<String>) {
            if (args.firstOrNull() == "browse") return println(browse(args[1]))
            val stub = HttpStandIn(args.getOrNull(0)?.toInt() ?: 8080, args.getOrNull(1) ?: DEFAULT_EMAIL).start()
            println("HTTP stand-in on ${stub.address}, Google user ${stub.email}")
            Thread.currentThread().join()
        }
    }
}

private val gson = GsonBuilder().disableHtmlEscaping().create()

internal fun decode(s: String): String = URLDecoder.decode(s, Charsets.UTF_8)

internal fun parseForm(s: String?): Map<String, String> = (s ?: "").split('&').filter { it.isNotEmpty() }
    .associate { decode(it.substringBefore('=')) to decode(it.substringAfter('=', "")) }

internal fun formOf(params: Map<String, String>) =
    params.entries.joinToString("&") { URLEncoder.encode(it.key, Charsets.UTF_8) + "=" + URLEncoder.encode(it.value, Charsets.UTF_8) }

internal fun HttpExchange.query() = parseForm(requestURI.rawQuery)

internal fun HttpExchange.send(status: Int, type: String? = null, body: ByteArray = ByteArray(0)) {
    if (type != null) responseHeaders.set("Content-Type", type)
    sendResponseHeaders(status, if (body.isEmpty() || requestMethod == "HEAD") -1 else body.size.toLong())
    if (body.isNotEmpty() && requestMethod != "HEAD") responseBody.write(body)
}

internal fun HttpExchange.sendJson(status: Int, value: Any) = send(status, "application/json; charset=utf-8", gson.toJson(value).toByteArray())
