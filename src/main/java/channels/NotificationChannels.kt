package channels

import android.app.NotificationChannel
import android.app.NotificationManager

/**
 * The notification channels of the SDK's push notifications: one a sound, and the default
 * "calvomex". A channel's name is its id. Callers create them on API 26 and later only.
 */
object NotificationChannels {
    const val DEFAULT_CHANNEL_ID = "calvomex"

    fun create(id: String, name: String): NotificationChannel =
        NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT)

    fun createDefault(): NotificationChannel = create(DEFAULT_CHANNEL_ID, DEFAULT_CHANNEL_ID)
}

/**
 * The same channels under the name SecondFireBaseService uses.
 */
typealias ChannelFactory = NotificationChannels
