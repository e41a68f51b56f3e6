/*
 * Turns the MapLibre location component of the map held in mapState on or off, building its
 * options from the theme's styled attributes when it is enabled while m is false. Nothing happens
 * if the map value or the result of map.f() is null. On that setup path the code checks its
 * preconditions, reads and validates the attributes, and sets m. It then builds the component's
 * helper objects from the new options and applies stale-state, tint and padding settings. Finally
 * it falls through to the enable steps that run on every enable call. Disabling acts only on a
 * component whose m is already true.
 */
package app.location

import android.content.Context
import android.hardware.SensorManager
import android.os.Handler
import android.view.WindowManager
import app.graphics.BitmapProvider
import app.provider.SharedProvider
import app.res.Styleables
import app.state.LazyValue
import org.maplibre.android.location.LocationComponentOptions
import org.maplibre.android.maps.MapLibreMap

/**
 * The context is used only on the setup path, so with enable false, or with m already true, a null
 * context is never touched.
 */
suspend fun activateLocation(enable: Boolean, context: Context?, mapState: LazyValue<MapLibreMap?>) {
    mapState.value?.let { map ->
        map.f()?.also { style ->
            map.j_3.let { locationComponent ->
                if (enable) {
                    // Setup runs only while m is false, and it sets m to true further down. While
                    // m stays true, later enable calls go straight to the shared enable steps.
                    if (!locationComponent.m) {
                        // Both preconditions throw before any field of the component has been
                        // changed, so a failed call leaves the component as it was.
                        if (context == null) {
                            throw NullPointerException("Context in LocationComponentActivationOptions is null.")
                        } else if (!style.f) {
                            throw IllegalArgumentException("Style in LocationComponentActivationOptions isn't fully loaded. Wait for the map to fully load before passing the Style object to LocationComponentActivationOptions.")
                        } else {
                            // Read the default location component style
                            val typedArray = context.obtainStyledAttributes(
                                2131623960, Styleables.locationComponent
                            )

                            // Each icon is read as a resource id, with -1 when it is absent. Each
                            // tint colour is read only if hasValue reports it, so a missing tint
                            // becomes null rather than a colour of -1. For example, with no value
                            // at index 15, bearingTintColorInt is null.
                            val bearingTintColor =
                                typedArray.getResourceId(12, -1)
                            val bearingTintColorInt =
                                if (typedArray.hasValue(15)) typedArray.getColor(
                                    15, -1
                                ) as Int? else null
                            val foregroundIcon =
                                typedArray.getResourceId(3, -1)
                            val foregroundTintColorInt =
                                if (typedArray.hasValue(6)) typedArray.getColor(
                                    6, -1
                                ) as Int? else null
                            val gpsDrawableIcon =
                                typedArray.getResourceId(13, -1)
                            val gpsDrawableTintColorInt =
                                if (typedArray.hasValue(14)) typedArray.getColor(
                                    14, -1
                                ) as Int? else null
                            val backgroundIcon =
                                typedArray.getResourceId(4, -1)
                            val backgroundTintColorInt =
                                if (typedArray.hasValue(5)) typedArray.getColor(
                                    5, -1
                                ) as Int? else null
                            val foregroundStaleIcon =
                                typedArray.getResourceId(7, -1)
                            val foregroundStaleTintColorInt =
                                if (typedArray.hasValue(8)) typedArray.getColor(
                                    8, -1
                                ) as Int? else null
                            // enableStaleState starts as true and is replaced only when the
                            // attribute is present, so the default passed to getBoolean never
                            // takes effect.
                            var enableStaleState = true
                            if (typedArray.hasValue(11)) {
                                enableStaleState = typedArray.getBoolean(11, true)
                            }

                            // The timeout is later used as the delay for the stale message, so it
                            // is in milliseconds. An attribute of 5000 gives 5000L, and no
                            // attribute gives 30000L.
                            var staleStateTimeout = 30000L
                            if (typedArray.hasValue(32)) {
                                staleStateTimeout = typedArray.getInteger(32, 30000).toLong()
                            }

                            val maxZoomIconScale =
                                typedArray.getResourceId(16, -1)
                            val trackingInitialMoveThreshold =
                                typedArray.getDimension(10, 0.0f)
                            val accuracyColor = typedArray.getColor(2, -1)
                            val accuracyAlpha = typedArray.getFloat(0, 0.15f)
                            val pulseEnabled = typedArray.getBoolean(34, false)
                            // Both pulse dimensions fall back to dimensions looked up in
                            // context.resources when the styled attribute is missing.
                            val pulseSingleDuration = typedArray.getDimension(35, context.resources.getDimension(
                                2131099666))
                            val pulseMaxRadius = typedArray.getDimension(36, context.resources.getDimension(
                                2131099667))
                            // The four padding values are not read in index order: element 0 comes
                            // from 18, element 1 from 20, element 2 from 19 and element 3 from 17.
                            // Each defaults to 0, and componentMap.j later receives them in this
                            // array order.
                            val padding = intArrayOf(
                                typedArray.getInt(18, 0),
                                typedArray.getInt(20, 0),
                                typedArray.getInt(19, 0),
                                typedArray.getInt(17, 0)
                            )
                            // Either layer name may be null; the check below rejects only the case
                            // where both are set.
                            val layerAbove = typedArray.getString(21) as String?
                            val layerBelow = typedArray.getString(22) as String?
                            val iconOpacity = typedArray.getFloat(24, 0.6f)
                            val iconContrastAutoAdjustEnabled = typedArray.getFloat(23, 1.0f)
                            val iconContrastAutoAdjustColorMax = typedArray.getFloat(33, 1.1f)
                            val useDefaultLocationEngine = typedArray.getBoolean(9, true)
                            val useSpecializedLocationLayer = typedArray.getBoolean(1, true)
                            val enableStaleTint = typedArray.getBoolean(28, false)
                            val initialCompassEnabled = typedArray.getBoolean(29, true)
                            // Unlike the other colours, a missing pulseColor becomes 0 instead of
                            // null.
                            val pulseColor =
                                (if (typedArray.hasValue(26)) typedArray.getColor(26, -1) else 0) as Int
                            val pulseMaxRadiusRef = typedArray.getFloat(27, 2300.0f)
                            val staleFadeZoom = typedArray.getFloat(31, 35.0f)
                            val staleFadeValue = typedArray.getFloat(25, 1.0f)

                            // All attribute reads happen before recycle, because a TypedArray must
                            // not be used after it is recycled; nothing below touches typedArray.
                            typedArray.recycle()
                            // Every field of the options is filled either from the locals above or
                            // with null. Afterwards only B, the padding, is read back directly,
                            // and the whole object is handed to the helper constructors and update
                            // calls below.
                            val locationActivationOptions = LocationComponentOptions()
                            locationActivationOptions.apply {
                                f = accuracyAlpha
                                g = accuracyColor
                                h = backgroundIcon
                                i = null
                                j = gpsDrawableIcon
                                k = null
                                l = maxZoomIconScale
                                m = null
                                n = bearingTintColor
                                o = null
                                p = foregroundIcon
                                q = null
                                r = foregroundStaleIcon
                                s = null
                                t = foregroundStaleTintColorInt
                                u = bearingTintColorInt
                                v = foregroundTintColorInt
                                w = gpsDrawableTintColorInt
                                x = backgroundTintColorInt
                                y = trackingInitialMoveThreshold
                                z = enableStaleState
                                A = staleStateTimeout
                                B = padding
                                C = iconContrastAutoAdjustEnabled
                                D = iconOpacity
                                E = pulseEnabled
                                F = pulseSingleDuration
                                G = pulseMaxRadius
                                H = null
                                I = layerAbove
                                J = layerBelow
                                K = iconContrastAutoAdjustColorMax
                                L = useDefaultLocationEngine
                                M = useSpecializedLocationLayer
                                N = enableStaleTint
                                O = initialCompassEnabled
                                P = pulseColor
                                Q = pulseMaxRadiusRef
                                R = staleFadeZoom
                                S = staleFadeValue
                            }
                            // Validation runs after the options are built but before the component
                            // receives them. The default of 0.15 passes, while 1.2 or -0.1 throws.
                            if (accuracyAlpha < 0.0f || accuracyAlpha > 1.0f) {
                                throw IllegalArgumentException("Accuracy alpha value must be between 0.0 and 1.0.")
                            }
                            // Zero is accepted, and any negative dimension, such as -1.0, throws.
                            if (trackingInitialMoveThreshold < 0.0f) {
                                throw IllegalArgumentException("Invalid shadow size $trackingInitialMoveThreshold. Must be >= 0")
                            }
                            // Because this check comes before any component field changes, a
                            // conflicting pair of layer names leaves the component untouched.
                            if (layerAbove != null && layerBelow != null) {
                                throw IllegalArgumentException("You cannot set both layerAbove and layerBelow options. Choose one or the other.")
                            }

                            // componentMap is locationComponent.a, the same object that is passed
                            // to the y_2 and k_2 constructors below.
                            val componentMap = locationComponent.a
                            // m becomes true before any helper is built, so it is already set
                            // while the constructors below run.
                            if (!locationComponent.m) {
                                locationComponent.m = true
                                if (!style.f) {
                                    throw IllegalStateException("Style is invalid, provide the most recently loaded one.")
                                } else {
                                    // The component's c receives the options here and again after
                                    // setup. Its B and C are passed to add on u.f and u.g of the
                                    // H_2 obtained by casting componentMap.f.a.
                                    locationComponent.c = locationActivationOptions
                                    (componentMap.f.a as org.maplibre.android.maps.H_2).u.f.add(locationComponent.B)
                                    (componentMap.f.a as org.maplibre.android.maps.H_2).u.g.add(locationComponent.C)
                                    // Two fresh SharedProvider instances and a BitmapProvider
                                    // built from context and 1 go into y_2, together with style,
                                    // the options and the component's H. The result is stored in
                                    // h, which both the reconfiguration and the disable steps use.
                                    val locationLayerRenderer = SharedProvider()
                                    val compassLayerRenderer = SharedProvider()
                                    val locationEngine = BitmapProvider(context, 1)
                                    locationComponent.h = org.maplibre.android.location.y_2(
                                        locationComponent.a,
                                        style,
                                        locationLayerRenderer,
                                        compassLayerRenderer,
                                        locationEngine,
                                        locationActivationOptions,
                                        locationComponent.H
                                    )
                                    val locationEngineRequest = locationComponent.G
                                    val locationEngineCallback = locationComponent.b
                                    // The k_2 built here is stored in i. Its l flag is set to true
                                    // by each enable call and to false on disable, and its d
                                    // method receives the options during reconfiguration.
                                    locationComponent.i = org.maplibre.android.location.k_2(
                                        context,
                                        locationComponent.a,
                                        locationEngineCallback,
                                        locationEngineRequest,
                                        locationActivationOptions,
                                        locationComponent.E
                                    )

                                    // sensorManagerBug663 and sensorManagerMagneticField are taken
                                    // from static fields of SharedProvider and created only if
                                    // those fields are still null. Later activations therefore
                                    // reuse the instances stored there instead of making new ones.
                                    var sensorManagerBug663: SharedProvider? = SharedProvider.primaryInstance
                                    if (sensorManagerBug663 == null) {
                                        sensorManagerBug663 = SharedProvider()
                                        SharedProvider.primaryInstance = sensorManagerBug663
                                    }

                                    var sensorManagerMagneticField: SharedProvider? = SharedProvider.secondaryInstance
                                    if (sensorManagerMagneticField == null) {
                                        sensorManagerMagneticField = SharedProvider()
                                        SharedProvider.secondaryInstance = sensorManagerMagneticField
                                    }
                                    // j gets iconContrastAutoAdjustColorMax in its g field at
                                    // construction, and the reconfiguration step below assigns it
                                    // again along with j and k.
                                    locationComponent.j = org.maplibre.android.location.c_2(
                                        componentMap.c, sensorManagerBug663, sensorManagerMagneticField
                                    ).also { it.g = iconContrastAutoAdjustColorMax }

                                    // Both system services are looked up as nullable. v_2 is
                                    // created and stored in g only when both are available;
                                    // otherwise g keeps whatever it held before.
                                    val systemService =
                                        context.getSystemService(
                                            Context.WINDOW_SERVICE
                                        ) as WindowManager?
                                    val obj =
                                        context.getSystemService(
                                            Context.SENSOR_SERVICE
                                        ) as SensorManager?
                                    if (systemService != null && obj != null) {
                                        locationComponent.g = org.maplibre.android.location.v_2(
                                            systemService, obj
                                        )
                                    }

                                    // G_2 is built from the component's D and the options and
                                    // stored in r, which the stale-state logic below reads as
                                    // gpsHandler.
                                    val locationPuckManager = locationComponent.D
                                    locationComponent.r = org.maplibre.android.location.G_2(
                                        locationPuckManager,
                                        locationActivationOptions
                                    )
                                    // When B is non-null, the padding goes to componentMap.j in
                                    // array order. The reconfiguration step repeats the same call.
                                    val padding_ = locationActivationOptions.B
                                    if (padding_ != null) {
                                        componentMap.j(
                                            padding_[0],
                                            padding_[1],
                                            padding_[2],
                                            padding_[3]
                                        )
                                    }
                                    locationComponent.g(18)
                                    locationComponent.f(8)
                                    locationComponent.c()
                                }
                            }
                            locationComponent.b()
                            locationComponent.c = locationActivationOptions
                            // The new options are pushed into h, i, r and j only when
                            // componentMap.f() returns non-null; otherwise they are stored in c
                            // alone.
                            if (componentMap.f() != null) {
                                locationComponent.h.a(locationActivationOptions)
                                locationComponent.i.d(locationActivationOptions)
                                val gpsHandler = locationComponent.r
                                // Turning stale state on calls gpsHandler.a with gpsHandler.d.
                                // Turning it off clears handler c and calls b.a(false), but only
                                // if the flag a was true before. For example, going from true to
                                // false clears the handler, while going from false to false does
                                // nothing. The flag is then overwritten with the new value.
                                if (enableStaleState) {
                                    gpsHandler.a(gpsHandler.d)
                                } else if (gpsHandler.a) {
                                    gpsHandler.c.removeCallbacksAndMessages(null)
                                    gpsHandler.b.a(false)
                                }
                                gpsHandler.a = enableStaleState
                                gpsHandler.e = staleStateTimeout
                                // Restart a pending stale message with the new timeout
                                val staleHandler: Handler = gpsHandler.c
                                // Only a message that is already waiting is rescheduled, and with
                                // none pending nothing is posted here.
                                // removeCallbacksAndMessages(null) drops every message and
                                // callback on c, not only message 1. With a timeout of 30000, the
                                // resent message fires 30 s after this call.
                                if (staleHandler.hasMessages(1)) {
                                    staleHandler.removeCallbacksAndMessages(null)
                                    staleHandler.sendEmptyMessageDelayed(1, gpsHandler.e)
                                }
                                // The j built during setup is updated with the colour-max value
                                // and the two flags for the default engine and the specialized
                                // layer.
                                val gpsDrawable = locationComponent.j
                                gpsDrawable.g = iconContrastAutoAdjustColorMax
                                gpsDrawable.j = useDefaultLocationEngine
                                gpsDrawable.k = useSpecializedLocationLayer
                                // With enableStaleTint, the component's h() method is called.
                                // Without it, j.a(9) is called and then f(false) on the i field of
                                // h.
                                if (enableStaleTint) {
                                    locationComponent.h()
                                } else {
                                    gpsDrawable.a(9)
                                    locationComponent.h.i.f(false)
                                }
                                // The padding is pushed to the map a second time here, in the same
                                // order.
                                val padding2 = locationActivationOptions.B
                                if (padding2 != null) {
                                    componentMap.j(
                                        padding2[0], padding2[1], padding2[2], padding2[3]
                                    )
                                }
                            }
                            locationComponent.b()
                            // x is reset to 0L as the last setup step.
                            locationComponent.x = 0L
                        }
                    }
                    // These steps run on every enable call, whether or not setup has just
                    // happened, so a component enabled twice runs them twice.
                    locationComponent.b()
                    locationComponent.n = true
                    locationComponent.c()
                    locationComponent.i.l = true
                    locationComponent.f(8)
                    locationComponent.g(4)
                } else if (locationComponent.m) {
                    locationComponent.b()
                    locationComponent.n = false
                    val renderMode = locationComponent.h
                    renderMode.f = true
                    renderMode.i.q()
                    locationComponent.d()
                    locationComponent.i.l = false
                }
            }
        }
    }
}
