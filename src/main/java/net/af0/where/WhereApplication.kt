/*
 * Holds app-wide singletons. One lazily created storage backs both the E2EE manager and the user
 * store, and the location client is built from the mailbox URL preference together with that E2EE
 * manager. onCreate initialises libsodium and MapLibre, then touches e2eeManager on a background
 * thread, so its construction and the storage it pulls in happen off the main thread.
 */
package net.af0.where

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import app.location.Session
import app.location.SessionImpl
import com.ionspin.kotlin.crypto.LibsodiumInitializer
import net.af0.where.e2ee.E2eeManager
import net.af0.where.e2ee.UserStore
import org.maplibre.android.MapLibre

/** Holds global application state. */
open class WhereApplication : Application() {
    /**
     * Created on first access; both stores share this one storage.
     */
    val storage: AppStorage by lazy { DatabaseStorage(this) }
    val session: Session by lazy { SessionImpl(this) }
    val e2eeManager: E2eeManager by lazy { E2eeManager(storage) }
    val userStore: UserStore by lazy { UserStore(storage) }

    val preferences: SharedPreferences by lazy { getSharedPreferences("default", Context.MODE_PRIVATE) }

    /** Talks to the mailbox server at the "mailbox_url" setting. */
    val locationClient: net.af0.where.e2ee.LocationClient by lazy {
        // Falls back to the built-in server URL when the preference is unset.
        val url = preferences.getString("mailbox_url", null) ?: "https://server.example"
        val http = net.af0.where.e2ee.createHttpClient(net.af0.where.e2ee.mailboxJson)
        net.af0.where.e2ee.LocationClient(url, net.af0.where.e2ee.HttpMailboxClient(url, http), e2eeManager, net.af0.where.e2ee.KeyDerivation())
    }

    override fun onCreate() {
        super.onCreate()
        LibsodiumInitializer.initializeWithCallback {}
        try {
            MapLibre.getInstance(this)
        } catch (e: UnsatisfiedLinkError) {
            // Native map library unavailable; continue without it.
        }

        // Reading the lazy property is enough to trigger its initialisation.
        Thread {
            e2eeManager
        }.start()
    }
}
