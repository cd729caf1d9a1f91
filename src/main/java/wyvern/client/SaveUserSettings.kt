package wyvern.client

/**
 * Saves the user settings.
 */
internal object SaveUserSettings : () -> Unit {
    /**
     * A stateless object, so this one instance serves wherever a no-argument callback is wanted.
     */
    override fun invoke() {
        Config.saveUserSettings()
    }
}
