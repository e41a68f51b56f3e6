/*
 * Creates one of the application's services, chosen by instance, through create(). Instance 0
 * gives encrypted preferences, 1 the E2eeManager, 2 the UserStore, 3 the LocationClient, 4 an
 * AppComponent and 5 the SharingRepository. Any other value gives
 * ContextHelpers.fromContext(application). Cases 3 to 5 read earlier services from the
 * application, so those services must be creatable when these cases run.
 */
package app.location

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import net.af0.where.WhereApplication
import net.af0.where.e2ee.E2eeManager
import net.af0.where.e2ee.LocationClient
import net.af0.where.e2ee.UserStore

internal class ServiceFactory(
    private val application: WhereApplication,
    private val instance: Int,
) : Action {
    override fun create(): Any =
        when (instance) {
            0 -> {
                // Fall back to the default master key if the custom key spec can't be used.
                val masterKey =
                    (
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            try {
                                // The spec asks for a 256-bit AES-GCM key with no padding, backed
                                // by StrongBox. On devices without StrongBox, building the key can
                                // throw, and the catch then yields null.
                                val spec =
                                    KeyGenParameterSpec.Builder(
                                        "_androidx_security_master_key_",
                                        KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
                                    ).setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                                        .setKeySize(256)
                                        .setIsStrongBoxBacked(true)
                                        .build()
                                MasterKey.Builder(application).setKeyGenParameterSpec(spec).build()
                            } catch (e: Exception) {
                                null
                            }
                        } else {
                            null
                        }
                    ) ?: MasterKey.Builder(application).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build()
                // Preference keys use AES-256-SIV, which is deterministic, so the same key name
                // always maps to the same stored entry. Values use AES-256-GCM.
                EncryptedSharedPreferences.create(
                    application,
                    "e2ee_prefs",
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
                )
            }
            1 ->
                E2eeManager(E2eeStorage(application))
            2 -> UserStore(UserStorage(application))
            3 ->
                LocationClient(
                    "https://server.example",
                    application.e2eeManager,
                )
            4 -> AppComponent(application.userStore)
            // Instance 6 matches no listed case, so the nested factory produces
            // ContextHelpers.fromContext(application).
            5 ->
                SharingRepository(
                    application.locationClient,
                    application.e2eeManager,
                    application.userStore,
                    application.session,
                    application.uiStateStore,
                    ServiceInitiator(20),
                    application.appSettings,
                    ServiceFactory(application, 6),
                )
            else -> ContextHelpers.fromContext(application)
        }
}
