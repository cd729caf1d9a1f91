package wyvern.client

/**
 * Saves the user settings.
 */
internal object GameWindowShowChatOutputClosure2x1x1x1x1x1 : () -> Unit {
    override fun invoke() {
        Config.saveUserSettings()
    }
}
