/*
 * Converts resource references written in many forms (Windows or Unix separators, drive letters,
 * absolute under the game root, with or without a prefix or extension) into one slash-rooted
 * canonical form, and maps canonical forms back to absolute paths. Each instance is bound to one
 * ResourceType context and comes from the companion's factory methods. canonicalize normalizes
 * separators and the root, strips "content/" and the test-resources prefix, then canonicalizeBase
 * picks a helper by context, prefix or extension, and ensureExtension adds a default extension.
 * The image, arch and wiz helpers probe the file system to choose among extension variants and
 * directories, and results are memoized per context in shared maps.
 */
package wyvern.clientlib

import java.io.File
import java.util.Locale
import org.apache.commons.io.FilenameUtils
import org.apache.commons.lang3.StringUtils

/*
 * The ResourcePaths class converts various legal (relative) file
 * paths into canonical paths, and converts canonical paths into
 * absolute file paths.
 * 
 * The "context" of a reference to a resource can be an ARCH file,
 * a MAP file, an IMAGE, MUSIC or a raw DIRECTORY. Some paths implicitly
 * induce a context by, for example, referencing subdirectories of arch.
 */

class ResourcePaths private constructor(val context: ResourceType = ResourceType.ARCH) {

    /**
     * The context an instance resolves in; cache() picks one shared map per value, and several
     * branches use it to break ties between file and directory.
     */
    enum class ResourceType { ARCH, MAP, IMAGE, MUSIC, DIRECTORY }

    /*
     * Canonicalizes a path and adds an extension if there isn't already one.
     * Results are cached per context.
     */
    fun canonicalize(input: String): String {
        // The cache key is the raw input before separator or root normalization, so "a\\b" and
        // "a/b" are stored as separate entries; a cached answer is not rechecked against the file
        // system.
        val cache = cache()
        val cached = cache[input]
        if (cached != null) {
            return cached
        }
        // With a root directory of "/game/", the input "/game/content/arch/orc" becomes
        // "content/arch/orc" and then "arch/orc".
        val relPath = toRelativePath(windowsToUnix(input))
                .removePrefix("content/")
                .removePrefix("server/src/test/resources/")
        val result = canonicalizeUnix(relPath)
        cache[input] = result
        return result
    }

    private fun canonicalizeUnix(input: String): String {
        val result = canonicalizeBase(input)
        // A trailing slash marks a directory, which must not receive an extension.
        return when {
            result.endsWith("/") -> result
            else -> ensureExtension(result)
        }
    }

    private fun canonicalizeBase(input: String): String {
        // Input that still begins with the root directory only has the root removed and skips all
        // kind inference.
        if (isAbsoluteResourcePath(input)) {
            return toRelativePath(input)
        } else if (!StringUtils.startsWithAny(input, *BUILTIN_CANONICAL_PREFIXES)
                && !input.startsWith("/wiz/")) {
            // infer the kind of resource from the context, prefix or extension
            if (this.context == ResourceType.IMAGE
                    || input.startsWith("art/")
                    || input.endsWith(".png")) {
                // The image test runs first, so in a MAP or MUSIC context an input ending in
                // ".png" is still treated as an image.
                return canonicalizeImageBase(input)
            } else if (this.context == ResourceType.MAP
                    || input.startsWith("maps/")
                    || input.endsWith(".map")) {
                return canonicalizeMapBase(input)
            } else if (this.context == ResourceType.MUSIC
                    || input.startsWith("music")
                    || input.endsWith(".mp3")) {
                // Music paths only gain a leading slash; the prefix test is "music" without a
                // slash.
                return startSlash(input)
            } else if (isDirectoryContext(input)
                    || input.startsWith("arch/")
                    || input.endsWith(".arch")) {
                // isDirectoryContext is true for every bare name in the ARCH context, so
                // "monsters/orc" from the default instance resolves as an arch path.
                return canonicalizeArchBase(input)
            } else if (input.startsWith("py/") || input.startsWith("wiz/")) {
                return startSlash(input)
            } else {
                // Reached for a whitelisted extension with no known prefix, e.g. "notes.txt" in
                // the ARCH context, which stays "notes.txt" and is left alone by ensureExtension.
                return input
            }
        } else {
            // already starts with a builtin prefix or "/wiz/"
            return input
        }
    }

    private fun canonicalizeImageBase(input: String): String {
        val haveExt = input.endsWith(".png")
        when {
            isWizPath(input) -> return canonicalizeWizBase(input, ".png", haveExt)
            else -> {
                // Relative image names live under art/game/, so "orc" becomes "art/game/orc".
                val artPath: String = when {
                    input.startsWith("art/game/") -> input
                    else -> Wyvern.joinPaths("art/game/", input)
                }
                when {
                    haveExt -> return startSlash(artPath)
                    else -> {
                        // Existence checks run against the content directory, while the returned
                        // path is relative to it.
                        val contentRoot = Wyvern.pathFromRoot("content")
                        val rootPath = "$contentRoot/$artPath"
                        // try matching .png extension
                        if (this.context != ResourceType.DIRECTORY) {
                            // Variants are tried in the order .png, .S.png, .1.png, .S1.png and
                            // the first existing file wins; with content root "/g/content" and
                            // only orc.S.png present, "art/game/orc" yields "/art/game/orc.S.png".
                            var absPath = "$rootPath.png"
                            if (File(absPath).exists()) {
                                return absPath.removePrefix(contentRoot)
                            }
                            absPath = "$rootPath.S.png"
                            if (File(absPath).exists()) {
                                return absPath.removePrefix(contentRoot)
                            }
                            absPath = "$rootPath.1.png"
                            if (File(absPath).exists()) {
                                return absPath.removePrefix(contentRoot)
                            }
                            absPath = "$rootPath.S1.png"
                            if (File(absPath).exists()) {
                                return absPath.removePrefix(contentRoot)
                            }
                        }
                        // With no matching file, a directory gets both slashes; otherwise the
                        // extensionless "/art/game/orc" is returned and ensureExtension later
                        // appends ".png".
                        if (File(rootPath).isDirectory) {
                            return canonicalizeDir(artPath)
                        } else {
                            return startSlash(artPath)
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles paths under arch/ and wiz/, returning a slash-rooted path, possibly with ".arch" or
     * a trailing slash.
     */
    private fun canonicalizeArchBase(input: String): String {
        val haveExt = input.endsWith(".arch")
        when {
            isWizPath(input) -> return canonicalizeWizBase(input, ".arch", haveExt)
            haveExt -> when {
                // "x.arch" becomes "/arch/x.arch" and "arch/x.arch" becomes "/arch/x.arch".
                input.startsWith("arch/") -> return "/" + input
                else -> return "/arch/" + input
            }
            else -> {
                // The prefix makes basePath start with "/": "orc" becomes "/arch/orc", "arch/orc"
                // becomes "/arch/orc", and any other slash-rooted input is kept.
                val prefix = when {
                    input.startsWith("/arch/") -> ""
                    input.startsWith("arch/") -> "/"
                    input.startsWith("/") -> ""
                    else -> "/arch/"
                }
                val basePath = prefix + input
                val rootPath = Wyvern.pathFromRoot("content" + basePath)
                when {
                    // An existing .arch file beats a same-named directory except in the DIRECTORY
                    // context.
                    context != ResourceType.DIRECTORY && File(rootPath + ".arch").exists() -> return basePath + ".arch"
                    File(rootPath).isDirectory -> return canonicalizeDir(basePath)
                    else -> {
                        // Nothing matched on disk; ensureExtension later adds ".arch" if basePath
                        // is under /arch/.
                        return basePath
                    }
                }
            }
        }
    }

    /**
     * Wiz paths are probed relative to the game root, not the content directory; ext is ".png" or
     * ".arch" depending on the caller.
     */
    private fun canonicalizeWizBase(input: String, ext: String, haveExt: Boolean): String {
        when {
            haveExt -> return startSlash(input)
            else -> {
                val rootPath = Wyvern.pathFromRoot(input)
                // try .arch/.png extension only if not a directory context
                if (context != ResourceType.DIRECTORY) {
                    when {
                        File(rootPath + ext).exists() -> return startSlash(input)
                        // A facing suffix maps to the first frame: if only "wiz/a/orc.S1.png"
                        // exists, "wiz/a/orc.S" resolves to "/wiz/a/orc.S1.png".
                        StringUtils.endsWithAny(rootPath, ".S", ".N", ".E", ".W") -> {
                            val file = File(rootPath + "1.png")
                            when {
                                file.exists() -> return startSlash(input + "1.png")
                            }
                        }
                    }
                }
                when {
                    // In the DIRECTORY context even a path that does not exist on disk gets a
                    // trailing slash, so it skips ensureExtension.
                    File(rootPath).isDirectory -> return canonicalizeDir(input)
                    else -> {
                        val result = startSlash(input)
                        when (context) {
                            ResourceType.DIRECTORY -> {
                                return endSlash(result)
                            }
                            else -> {
                                return result
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Map paths are resolved by prefix only, with no file checks: "town" becomes "/maps/town" and
     * "wiz/a" becomes "/wiz/a".
     */
    private fun canonicalizeMapBase(input: String): String {
        val prefix = when {
            input.startsWith("/maps/") -> ""
            input.startsWith("maps/") or input.startsWith("wiz/") -> "/"
            input.startsWith("/") -> ""
            else -> "/maps/"
        }
        return prefix + input
    }

    private fun canonicalizeDir(input: String): String {
        return startSlash(endSlash(input))
    }

    private fun startSlash(input: String): String {
        return StringUtils.prependIfMissing(input, "/")
    }

    private fun endSlash(input: String): String {
        return StringUtils.appendIfMissing(input, "/")
    }

    private fun isWizPath(input: String): Boolean {
        return input.startsWith("wiz/") || input.startsWith("/wiz/")
    }

    /**
     * True for every input in the DIRECTORY context; in the ARCH context true unless the name ends
     * in a whitelisted extension; false in the other contexts.
     */
    private fun isDirectoryContext(input: String): Boolean {
        when (this.context) {
            ResourceType.DIRECTORY -> return true
            else -> {
                when {
                    StringUtils.endsWithAny(input, *WHITELISTED_EXTENSIONS) -> return false
                    else -> return this.context == ResourceType.ARCH
                }
            }
        }
    }

    /**
     * The first matching rule wins, so a path under /arch/ always gets ".arch" even in the IMAGE
     * context.
     */
    private fun ensureExtension(path: String): String {
        when {
            path.endsWith("/") -> return path
            StringUtils.endsWithAny(path, *WHITELISTED_EXTENSIONS) -> return path
            else -> {
                val withExtension: String = when {
                    path.startsWith("/arch/") -> path + ".arch"
                    context == ResourceType.IMAGE || path.startsWith("/art/") -> path + ".png"
                    context == ResourceType.MAP || path.startsWith("/maps/") -> path + ".map"
                    context == ResourceType.MUSIC || path.startsWith("/music/") -> path + ".mp3"
                    context == ResourceType.ARCH && path.startsWith("/wiz/") -> path + ".arch"
                    else -> path
                }
                when {
                    // For example "/py/foo" in the DIRECTORY context matches no rule and throws
                    // here; any dot-suffix, whitelisted or not, counts as an extension.
                    !hasExtension(withExtension) -> throw IllegalArgumentException("Resource path with no extension: " + withExtension)
                    else -> return withExtension
                }
            }
        }
    }

    private fun hasExtension(path: String): Boolean {
        return FilenameUtils.getExtension(path).isNotEmpty()
    }

    /**
     * Produces the short form by canonicalizing, dropping ".arch" or ".map", then removing the
     * known prefix; "/arch/monsters/orc.arch" gives "monsters/orc".
     */
    fun toShorthandPath(inputPath: String): String {
        val input = windowsToUnix(inputPath)
        val canon = canonicalize(input)
        val path = when {
            StringUtils.endsWithAny(canon, ".arch", ".map") -> FilenameUtils.removeExtension(canon)
            else -> canon
        }
        val shorthand = when {
            path.startsWith("/arch/") -> path.removePrefix("/arch/")
            path.startsWith("arch/") -> path.removePrefix("arch/")
            path.startsWith("/art/game/") -> path.removePrefix("/art/game/")
            path.startsWith("art/game/") -> path.removePrefix("art/game/")
            path.startsWith("/wiz/") or path.startsWith("/music") -> path.removePrefix("/")
            path.startsWith("maps/") -> path.removePrefix("maps/")
            path.startsWith("/maps/") -> path.removePrefix("/maps/")
            else -> input
        }
        return shorthand.removePrefix("/")
    }

    /**
     * A case-sensitive prefix test, unlike the Windows branch of toRelativePath.
     */
    private fun isAbsoluteResourcePath(path: String): Boolean {
        val rootDir = Wyvern.getRootDir()
        return path.startsWith(rootDir);
    }

    private fun toRelativePath(path: String): String {
        when {
            !Wyvern.isWindows() -> {
                val rootDir = Wyvern.getRootDir()
                return path.removePrefix(rootDir)
            }
            else -> {
                val rootDir = Wyvern.getRootDir()
                // On Windows both sides are compared lowercased and without the drive, but the
                // substring keeps the original case of the remainder.
                val root = stripDrive(rootDir).lowercase(Locale.getDefault())
                when {
                    path.lowercase(Locale.getDefault()).startsWith(root) -> return path.substring(root.length)
                    else -> return path
                }
            }
        }
    }

    private fun stripDrive(path: String): String {
        return when {
            // "C:/x" becomes "/x"; a bare "C:" is too short and stays unchanged.
            path.length > 2 && path[1] == ':' -> path.substring(2)
            else -> path
        }
    }

    /**
     * Absolute input only gains a missing extension; wiz paths resolve against the game root,
     * builtin prefixes against the resource root, and anything else is returned with forward
     * slashes.
     */
    fun toAbsolutePath(path: String): String {
        val input = path.replace('\\', '/')
        return when {
            isAbsoluteResourcePath(input) -> when {
                hasExtension(input) -> input
                else -> ensureExtension(input)
            }
            else -> {
                val canon = canonicalize(input)
                when {
                    canon.startsWith("/wiz/") -> absolutePath(File(Wyvern.getRootDir(), canon))
                    StringUtils.startsWithAny(canon, *BUILTIN_CANONICAL_PREFIXES) -> Wyvern.joinPaths(resourceRoot(), canon)
                    else -> input
                }
            }
        }
    }

    /*
     * Like toAbsolutePath, but resolves the resource against the test
     * resource root.
     */
    fun toAbsoluteTestPath(input: String): String {
        // Input already under the test root only gets its extension checked; a canonical form
        // without a builtin or wiz prefix throws.
        val testRoot = testResourceRoot()
        return when {
            input.startsWith(testRoot) -> ensureExtension(input)
            else -> {
                val canon = canonicalize(input)
                when {
                    StringUtils.startsWithAny(canon, *BUILTIN_CANONICAL_PREFIXES) -> Wyvern.joinPaths(testResourceRoot(), canon)
                    StringUtils.startsWithAny(canon, "wiz/", "/wiz/") -> Wyvern.joinPaths(testResourceRoot(), canon)
                    else -> throw IllegalArgumentException("Unable to make absolute path: " + input)
                }
            }
        }
    }

    /**
     * Directories get a trailing slash so the result matches the canonical directory form, and
     * separators become forward slashes.
     */
    private fun absolutePath(path: File): String {
        val s = when {
            path.isDirectory -> path.absolutePath + "/"
            else -> path.absolutePath
        }
        return s.replace('\\', '/')
    }

    private fun windowsToUnix(absolutePath: String): String {
        val unix = absolutePath.replace('\\', '/')
        return stripDrive(unix)
    }

    /**
     * Builds a File for a path under the resource root.
     */
    private fun absoluteContentDir(path: String): File {
        return File(resourceRoot(), path)
    }

    /**
     * Builds a File for a path under the resource root's arch directory.
     */
    private fun absoluteArchDir(path: String): File {
        return File(Wyvern.joinPaths(resourceRoot(), "arch", path))
    }

    /**
     * Builds a File for a path under the game root.
     */
    private fun absoluteRootDir(path: String): File {
        return File(Wyvern.getRootDir(), path)
    }

    private fun resourceRoot(): String {
        return Wyvern.getResourceRoot()
    }

    private fun testResourceRoot(): String {
        return Wyvern.getTestResourceRoot()
    }

    companion object {
        /**
         * Input starting with one of these skips kind inference in canonicalizeBase and is treated
         * as already canonical.
         */
        val BUILTIN_CANONICAL_PREFIXES = arrayOf("/arch/", "/art/", "/maps/", "/music/", "/py/")
        /**
         * Endings that ensureExtension accepts as final and that stop isDirectoryContext from
         * treating an ARCH input as arch.
         */
        val WHITELISTED_EXTENSIONS = arrayOf(".arch", ".list", ".map", ".mid", ".mp3", ".png", ".py", ".txt", ".xml")

        /**
         * The constructor is private, so these five shared instances, one per context, are the
         * only ones.
         */
        private val mapInstance = ResourcePaths(ResourceType.MAP)
        private val imgInstance = ResourcePaths(ResourceType.IMAGE)
        private val archInstance = ResourcePaths(ResourceType.ARCH)
        private val dirInstance = ResourcePaths(ResourceType.DIRECTORY)
        private val musicInstance = ResourcePaths(ResourceType.MUSIC)

        /**
         * Shared by all callers and keyed by raw input; nothing here removes entries.
         */
        val archCache = mutableMapOf<String, String>()
        val imageCache = mutableMapOf<String, String>()
        val mapCache = mutableMapOf<String, String>()
        val dirCache = mutableMapOf<String, String>()
        val musicCache = mutableMapOf<String, String>()

        @JvmStatic
        fun forMaps(): ResourcePaths {
            return mapInstance
        }

        @JvmStatic
        fun forImages(): ResourcePaths {
            return imgInstance
        }

        @JvmStatic
        fun forDirs(): ResourcePaths {
            return dirInstance
        }

        @JvmStatic
        fun forMusic(): ResourcePaths {
            return musicInstance
        }

        /**
         * Returns the ARCH-context instance used by default.
         */
        @JvmStatic
        fun get(): ResourcePaths {
            return archInstance
        }
    }

    /**
     * The when covers every ResourceType, so each context always maps to exactly one cache.
     */
    private fun cache(): MutableMap<String, String> {
        return when (this.context) {
            ResourceType.ARCH -> archCache
            ResourceType.DIRECTORY -> dirCache
            ResourceType.IMAGE -> imageCache
            ResourceType.MAP -> mapCache
            ResourceType.MUSIC -> musicCache
        }
    }

}
