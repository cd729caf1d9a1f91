/*
 * Resolves a per-user cache directory once, picking a platform-specific folder under the home
 * directory. It creates the folder if it is absent and writes a license notice file into it before
 * cacheDir hands the directory out. A missing home property, or an exception while checking or
 * creating the folder, ends the process with status 1.
 */
package wyvern.common.util

import java.io.File
import kotlin.system.exitProcess
import org.apache.commons.lang3.SystemUtils

class FileCache {
    companion object {
        val cacheDir: File
            get() = dir

        /**
         * Initialized when the companion is first loaded, so the checks and file write run once,
         * before cacheDir can return anything.
         */
        private val dir = ensureCacheDir()

        private fun ensureCacheDir(): File {
            val homeDir = System.getProperty("user.home")
            if (homeDir == null) {
                System.err.println("ERROR:  Unable to determine home directory from user.home; exiting")
                exitProcess(1)
            }
            val cacheDir: File
            // Checked in order Windows, Linux, macOS; any other OS falls back to a hidden folder
            // in the home directory.
            if (SystemUtils.IS_OS_WINDOWS) {
                cacheDir = File(homeDir, "AppData\\Local\\EmberForge\\Wyvern")
            } else if (SystemUtils.IS_OS_LINUX) {
                cacheDir = File(homeDir, ".config/emberforge/wyvern")
            } else if (SystemUtils.IS_OS_MAC) {
                cacheDir = File(homeDir, "Library/Application Support/EmberForge/Wyvern")
            } else {
                cacheDir = File(homeDir, ".wyvern")
            }

            try {
                if (cacheDir.exists()) {
                    println("Found existing cache dir at $cacheDir")
                } else {
                    println("Installing game cache under $cacheDir")
                    cacheDir.mkdirs()
                }
            } catch (t: Throwable) {
                println("Error creating cache dir: $t")
                exitProcess(1)
            }

            writeReadmeFile(cacheDir)

            return cacheDir
        }

        private fun writeReadmeFile(cacheDir: File) {
            val readme = File(cacheDir, "LICENSE.txt")
            // An existing file is left untouched, so its text is written only on a run that finds
            // it missing.
            if (readme.exists()) {
                // Already written.
                return
            }

            readme.writeText(
                "Copyright"
                        + " Ember Forge Inc. All Rights Reserved.\n"
                        + "The game assets in this folder tree are copyright Ember Forge.\n"
                        + "Use only with permission."
            )
        }
    }
}
