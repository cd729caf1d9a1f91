/*
 * Handles #debug commands by using reflection to switch a class's static boolean DEBUG field on or
 * off. The command is split into tokens. A known shortcut given alone turns debugging on. on or
 * off followed by a shortcut or a full class name sets it explicitly, and off alone resets every
 * class switched on earlier. Classes that are switched on are remembered in debugClasses for that
 * reset. All feedback goes to the game window's output in the system style.
 */
package wyvern.client

import java.lang.reflect.Modifier
import java.util.Hashtable
import java.util.StringTokenizer

import wyvern.rpc.client.TextStyle

object DebugManager {
    /**
     * Any error from handling is printed rather than passed to the caller.
     */
    fun debugCommand(cmd: String) {
        try {
            handleCommand(cmd)
        } catch (xc: Throwable) {
            xc.printStackTrace()
        }
    }

    /**
     * Maps shortcut words to full class names.
     */
    private val quick = Hashtable<String, String>().apply {
        put("music",   "wyvern.client.music.AudioManager")
        put("tracks",  "wyvern.client.music.Track")
        put("router",  "wyvern.client.InputRouter")
        put("input",   "wyvern.client.ClientInput")
        put("reader",  "wyvern.client.ClientReader")
        put("writer",  "wyvern.client.ClientWriter")
        put("pubsub",  "wyvern.client.util.SimplePubSub")
    }

    private val debugClasses = Hashtable<String, Any>()

    /**
     * Found through Config on the first message that reaches a window, and reused after that.
     */
    private var control: GameWindow? = null     // cache

    /**
     * Traces: "#debug music" turns on the music shortcut's class. "#debug off" turns every
     * remembered class off. "#debug on router", or "#debug off" followed by a full class name,
     * sets one class. "#debug" alone, or a single word that is neither a shortcut nor off, prints
     * the usage text.
     */
    private fun handleCommand(cmd: String) {
        val st = StringTokenizer(cmd)

        st.nextToken() // Skip the #debug part of the command

        if (!st.hasMoreTokens()) {
            usage()
            return
        }

        val op = st.nextToken()

        if (isShortcut(op)) return // shortcut

        // at this point, the command is either a #debug [on|off] command or
        // an unknown command.

        if (!st.hasMoreTokens()) {
            if (op == "off") turnOffDebugging()
            else usage()
            return
        }

        var name = st.nextToken()
        // track is accepted for tracks here, as it is in isShortcut.
        if (name == "track") name = "tracks"
        name = quick[name] ?: name

        if (op == "on") setDebug(name, true)
        else if (op == "off") setDebug(name, false)
        else usage()
    }

    private fun usage() {
        message("Usage:  #debug on|off [class]")
        message("  \"#debug off\" to turn off all debugging.")

        // Hashtable enumeration order is unspecified, so the shortcuts are listed in no fixed
        // order.
        val sb = StringBuffer("Shortcuts:  #debug [")
        val e = quick.keys()
        while (e.hasMoreElements()) {
            val key = e.nextElement()
            sb.append(key)
            if (e.hasMoreElements()) sb.append("|")
            else sb.append("]")
        }

        message(sb.toString())
    }

    /**
     * Sends a signal to the main window, if that window can be found.
     */
    fun message(msg: String) {
        // With no registered game window, the message is dropped.
        if (control == null) {
            control = Config.getGameWindow()
            if (control == null) return
        }

        control!!.message("> $msg", TextStyle.TEXT_SYSTEM)
    }

    /**
     * Turn off debugging for all classes for which it's turned on.
     */
    private fun turnOffDebugging() {
        // Each remembered class is switched off before the whole set is cleared.
        val e = debugClasses.keys()
        while (e.hasMoreElements()) {
            val key = e.nextElement()
            val c = debugClasses[key] as Class<*>
            setDebug(c, false)
        }
        debugClasses.clear()
    }

    /**
     * Set debugging ON or OFF for the specified class string.
     */
    private fun setDebug(name: String, debug: Boolean) {
        try {
            // Class.forName throws for an unknown name, and the error and its trace are shown.
            val c = Class.forName(name)
            setDebug(c, debug)
        } catch (t: Throwable) {
            message("setDebug failed for $name")
            message(Strings.captureStackTrace(t))
        }
    }

    /**
     * Set debugging ON or OFF for the specified class.
     */
    private fun setDebug(c: Class<*>, debug: Boolean) {
        try {
            val name = c.name
            // getDeclaredField only sees fields declared in that class itself, not inherited ones.
            val field = c.getDeclaredField("DEBUG")
            val type = field.type
            // Only a static, non-final field of primitive boolean type is changed; anything else
            // is reported and left alone.
            if (type != Boolean::class.javaPrimitiveType) {
                message("$name has a DEBUG field of type $type.")
                return
            }

            val mods = field.modifiers
            if (Modifier.isFinal(mods)) {
                message("$name has a final DEBUG field.")
                return
            }

            if (!Modifier.isStatic(mods)) {
                message("$name has a non-static DEBUG field.")
                return
            }

            // The null receiver works because the field is static. If the field can't be accessed,
            // setBoolean throws and the trace is shown.
            field.setBoolean(null, debug)
            if (debug) {
                message("Turned on debugging for $name.")
                debugClasses.put(name, c)
            } else {
                message("Turned off debugging for $name.")
                debugClasses.remove(name)
            }
        } catch (t: Throwable) {
            message(Strings.captureStackTrace(t))
        }
    }

    /**
     * Returns true when the word is a shortcut, in which case that class is switched on.
     */
    private fun isShortcut(origName: String): Boolean {
        // Accept a variation...
        val name = if (origName == "track") "tracks" else origName

        // Find the class name
        val s = quick[name] ?: return false

        setDebug(s, true)
        return true
    }
}
