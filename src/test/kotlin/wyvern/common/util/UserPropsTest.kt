/*
 * Checks, with files in a temporary home, that defaults load, that a user file overrides them
 * while defaultProps keeps the default, and that saved settings reach a new instance.
 */
package wyvern.common.util

import java.io.File
import java.nio.file.Files
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

private val home: File = Files.createTempDirectory("wyvern-home").toFile()

/** The client's settings, with the user's files in a temporary directory rather than the home directory. */
private class Settings : UserProps("client.ini") {
    override val localInitfilePath: String
        get() = home.path
    override val cachedDataInitfile: File
        get() = File(home, "cached.ini")
}

class UserPropsTest {
    @Test
    fun defaultsUserSettingsAndSaving() {
        // The test expects the user file under a dot-prefixed name in localInitfilePath.
        File(home, ".client.ini").writeText("zoom=150\n")

        val props = Settings()
        assertEquals("10.0.0", props.getProperty("client.version"))
        assertEquals("0", props.defaultProps.getProperty("zoom"))
        assertEquals("150", props.getProperty("zoom"))

        props.setUserProperty("music.gain", "10")
        props.saveUserSettings()
        // A fresh instance must read back the saved value alongside the user's zoom and the
        // defaults.
        val again = Settings()
        assertEquals("10", again.getProperty("music.gain"))
        assertEquals("150", again.getProperty("zoom"))
        assertEquals("30", again.getProperty("sound.gain"))
        home.deleteRecursively()
    }
}
