package compat

/**
 * Called before each notification channel is made. A channel needs nothing set up first, so this
 * does nothing.
 */
object ChannelInit {
    fun prepare() {
    }
}

/**
 * The same step under the name SecondFireBaseService calls.
 */
object ChannelSetup {
    fun init() = ChannelInit.prepare()
}
