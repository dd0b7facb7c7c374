package app.events

/**
 * Events about the user's identity. They are sent only while online and never stored for a later
 * upload.
 */
enum class IdentityEvent {
    Login, Logout
}
