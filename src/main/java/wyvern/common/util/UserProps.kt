package wyvern.common.util

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.Properties
import kotlin.system.exitProcess
import org.apache.commons.lang3.StringUtils

/**
 * Holds user and application properties: defaults packaged as a resource,
 * local user settings, and settings cached between runs.
 *
 * Create class for the named resource.
 *
 * @param resourceName  name of resource file holding default user settings.
 */
open class UserProps(
    /**
     * name of resource file holding default user settings
     */
    private val resourceName: String
) {
    /**
     * Retrieve the default properties (packaged with this library/application)
     * @return  the default properties
     */
    var defaultProps: Properties = Properties()

    /**
     * Retrieve the local user's preferences for the application.
     * @return the local user's preferences for the application.
     */
    var userSettings: Properties = Properties()
        protected set

    /**
     * Retrieve the properties cached by the client application - they need to
     * be saved and loaded, but they overlap with the userSettings.
     */
    var cachedProps: Properties
        private set

    /**
     * Retrieve the merged properties.
     * @return the merged properties
     */
    var mergedSettings: Properties = Properties()
        protected set

    /**
     * The property initializers above run before this block, so mergedSettings exists before the
     * loaders merge into it. Each later source overrides keys from earlier ones.
     */
    init {
        cachedProps = Properties()
        try {
            this.loadPropsResource(this.resourceName, this.defaultProps)
        } catch (x: Exception) {
            x.printStackTrace()
            System.err.println("Exiting.")
            // Without the packaged defaults the application cannot run.
            exitProcess(1)
        }

        // An overridden localInitfilePath is called here, before any subclass properties are
        // initialized.
        this.loadLocalSettings()


        try {
            // A missing file throws here and is ignored, leaving cachedProps empty.
            this.loadPropsResource(this.cachedDataInitfile, this.cachedProps)
        } catch (x: Exception) {
            // Should be an expected case where this file doesn't exist.
            // The first time a user exits an app, we need to create it.
        }
    }

    /**
     * Override this method to provide a place to store this application's
     * settings files.
     *
     * @return the user's home directory
     */
    protected open val localInitfilePath: String?
        get() = System.getProperty("user.home")

    private val localInitfile: File
        get() = File(this.localInitfilePath, "." + resourceName)


    /**
     * The cached data initfile (or settings file) are used by client
     * applications to persist between runs.  This library uses a standard file
     * path to make it easier to manage (for users).  Files within have their
     * own names, though.<p>
     *
     * Subclasses may override this method to provide a different location for
     * the cached data initfile.
     *
     * @return user settings initfile
     */
    open val cachedDataInitfile: File
        get() = File(FileCache.cacheDir, "." + resourceName)


    /**
     * Loads the named classpath resource into props and merges it into the
     * merged settings.
     */
    @Throws(IOException::class)
    private fun loadPropsResource(filename: String, props: Properties) {
        // A leading slash makes the lookup start at the classpath root instead of this class's
        // package.
        val fn = StringUtils.prependIfMissing(filename, "/")
        val ris = UserProps::class.java.getResourceAsStream(
            fn
        )
            ?: throw IOException("Failed to load $filename")

        // use closes the stream even when load throws.
        ris.use { props.load(it) }
        println("Loaded jar props from resource path $fn")
        mergedSettings.putAll(props)
    }

    /**
     * Loads the given file into props and merges it into the merged settings.
     */
    @Throws(IOException::class)
    private fun loadPropsResource(file: File, props: Properties) {
        println("Loading props from file: $file")
        FileInputStream(file).use { fis -> props.load(fis) }
        println("Loaded first set of user props from $file")
        mergedSettings.putAll(props)
    }

    /**
     * This looks for user preferences settings that are available on the local
     * machine.  The method swallows any file-parsing exceptions.
     */
    private fun loadLocalSettings() {
        val f = this.localInitfile

        if (!f.exists()) {
            // No local file is normal; userSettings stays empty.
            return
        }

        try {
            loadLocalPropsFile(f, this.userSettings)
        } catch (x: Exception) {
            println("Couldn't load local settings: $x")
            x.printStackTrace()
        }
    }

    @Throws(IOException::class)
    private fun loadLocalPropsFile(path: File, props: Properties) {
        FileInputStream(path).use { fis -> props.load(fis) }
        println("Loaded local user properties file from $path")
        mergedSettings.putAll(props)
    }


    open fun saveUserSettings(props: Properties) {
        val destinationFile = this.cachedDataInitfile

        try {
            // Overwrites the file with only the given properties. Failures are logged, not thrown.
            FileOutputStream(destinationFile).use { fos -> props.store(fos, null) }
        } catch (x: Exception) {
            println("Couldn't save user settings: $x")
            x.printStackTrace()
        }

    }

    open fun saveUserSettings() {
        // Only the client-set values are written, never defaults or local settings.
        this.saveUserSettings(cachedProps)
    }

    /**
     * Rebuild the merged property set from the packaged defaults, the
     * local user settings and the settings the client saved.
     */
    fun mergeUserSettings() {
        // A new object replaces the old one. Precedence is cached, then local user, then defaults.
        this.mergedSettings = Properties()
        for (key in defaultProps.keys) {
            mergedSettings.put(key, defaultProps.get(key))
        }

        for (key in userSettings.keys) {
            mergedSettings.put(key, userSettings.get(key))
        }

        for (key in cachedProps.keys) {
            mergedSettings.put(key, cachedProps.get(key))
        }
    }

    /**
     * Return the specified property.
     * @param  name  property name
     * @return  property value
     */
    fun getProperty(name: String): String? {
        return mergedSettings.getProperty(name)
    }

    /**
     * Is the named property set to "true"?
     * @param name  property name
     */
    fun isPropertySet(name: String): Boolean {
        // Exact, case-sensitive match: "TRUE" or a missing key gives false.
        return "true" == mergedSettings.getProperty(name)
    }

    /**
     * Checks if the merged properties contain some value for the named field.
     * @param name   property name
     */
    fun hasProperty(name: String): Boolean {
        return this.mergedSettings.containsKey(name)
    }

    fun setProperty(name: String, value: String) {
        // Written to both, so the value is readable at once and is kept by saveUserSettings.
        this.cachedProps[name] = value
        this.mergedSettings[name] = value
    }

    fun setUserProperty(name: String, value: String) {
        this.cachedProps[name] = value
        this.mergedSettings[name] = value
    }

    fun removeUserProperty(name: String?) {
        this.cachedProps.remove(name)
        // This also hides any default or local value for the key until mergeUserSettings runs
        // again.
        this.mergedSettings.remove(name)
    }

    fun setIntUserProperty(name: String, value: Int) {
        cachedProps[name] = value.toString()
        mergedSettings[name] = value.toString()
    }

    fun getIntProperty(name: String): Int {
        // Missing and unparseable values both give -1, the same as a stored -1.
        val property = getProperty(name) ?: return -1

        try {
            // No trimming is done, so a value with trailing spaces fails to parse.
            return property.toInt()
        } catch (x: Exception) {
            return -1
        }

    }


}
