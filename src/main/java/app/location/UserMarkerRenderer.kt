/*
 * Redraws all user markers once the map style has loaded. It clears the map, then for each user
 * draws a bitmap with a rounded label above a teardrop pin, adds it as a marker and records the
 * marker id against the user id. That mapping goes to a MapBinding, set as the marker click
 * listener together with onSelectedUserIdChange. Nothing is drawn while mapHolder holds no map.
 */
package app.location

import androidx.compose.runtime.MutableState
import org.maplibre.android.annotations.IconFactory
import org.maplibre.android.annotations.MarkerOptions
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.Style
import kotlin.math.roundToInt

internal class UserMarkerRenderer(
    private val mapPaddingBottom: Int,
    private val users: ArrayList<Triple<net.af0.where.model.UserLocation, Triple<net.af0.where.e2ee.FriendEntry?, String, DimLevel>, String?>>,
    private val mapHolder: MutableState<MapLibreMap?>,
    private val currentUserId: String,
    private val context: android.content.Context,
    private val onSelectedUserIdChange: (String?) -> Unit,
) : Function1<Style, Unit> {
    override fun invoke(style: Style) {
        val map = mapHolder.value
        if (map != null) {
            // Only bottom padding is applied, with mapPaddingBottom in pixels as MapLibre's
            // setPadding expects.
            map.setPadding(0,  0,  0,  mapPaddingBottom)
            // Clearing removes earlier markers, so each call shows exactly the current users list.
            map.clear()
            val markerToFriendId = mutableMapOf<Any?, String>()
            users.forEach { (userLocation, infoWithDim, cachedAddressText) ->
                val (_, nameText, dim) = infoWithDim
                // Dimmed users draw at 45% opacity, and this factor scales every paint alpha
                // below; for example, the label background becomes 0.65 × 0.45 × 255 ≈ 75.
                val alpha = if (dim == DimLevel.DIMMED) 0.45f else 1.0f
                // Address text appears only under the current user's own marker, so other users
                // get a one-line label.
                val addressText: String? = if (currentUserId == userLocation.userId) cachedAddressText else null
                val options = MarkerOptions().position(LatLng(userLocation.lat, userLocation.lng))
                val density = context.resources.displayMetrics.density
                val scaledDensity = context.resources.displayMetrics.scaledDensity

                // Text sizes use scaledDensity so they follow the font scale, while shapes and
                // gaps use density.
                val nameFontSizePx = 11f * scaledDensity
                val namePaint = android.text.TextPaint(android.graphics.Paint.ANTI_ALIAS_FLAG).also {
                    it.textSize = nameFontSizePx
                    it.color = android.graphics.Color.WHITE
                    it.alpha = (255f * alpha).roundToInt().coerceIn(0, 255)
                }

                val addressFontSizePx = 10f * scaledDensity
                val addressPaint = android.text.TextPaint(android.graphics.Paint.ANTI_ALIAS_FLAG).also {
                    it.textSize = addressFontSizePx
                    it.color = android.graphics.Color.WHITE
                    it.alpha = (0.7f * alpha * 255f).roundToInt().coerceIn(0, 255)
                }

                val hPadPx = 5f * density
                val lineGapPx = 2f * density
                val nameW = namePaint.measureText(nameText)
                val addressW = addressText?.let { addressPaint.measureText(it) } ?: 0f
                // The label fits the wider of the two lines plus padding on both sides; at density
                // 2, a 100px name gives 100 + 2 × 10 = 120px.
                val labelW = maxOf(nameW, addressW) + hPadPx * 2f
                // Android reports ascent as negative, so negating it gives the baseline's offset
                // from the line's top; adding descent gives the full line height.
                val nameTopY = -namePaint.ascent()
                val nameH = nameTopY + namePaint.descent()
                val addressOffsetY = -addressPaint.ascent()
                val addressH = addressOffsetY + addressPaint.descent()
                // Heights stack from the top: a gap, the name line, then a gap and the address
                // line if present, and a final gap.
                val labelH = nameH + lineGapPx + (if (addressText != null) lineGapPx + addressH else 0f) + lineGapPx

                val pinDiameter = 24f * density
                val pinStemHeight = 36f * density
                val pinRadius = pinDiameter / 2f
                // The bitmap is at least as wide as the pin, so a short name still leaves room for
                // the circle; its height is the label plus the stem.
                val totalW = maxOf(labelW, pinDiameter).roundToInt()
                val totalH = (labelH + pinStemHeight).roundToInt()
                // The label, both text lines and the pin are all centred on this x, so they share
                // one vertical axis.
                val pinCenterX = totalW / 2f

                val bitmap = android.graphics.Bitmap.createBitmap(totalW, totalH, android.graphics.Bitmap.Config.ARGB_8888)
                val canvas = android.graphics.Canvas(bitmap)

                val labelBgPaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).also {
                    it.color = android.graphics.Color.argb((0.65f * alpha * 255f).roundToInt().coerceIn(0, 255), 0, 0, 0)
                }
                canvas.drawRoundRect(
                    android.graphics.RectF(
                        (totalW - labelW) / 2f,
                        0f,
                        (totalW - labelW) / 2f + labelW,
                        labelH,
                    ),
                    4f * density,
                    4f * density,
                    labelBgPaint,
                )
                // The baseline is the name's ascent offset plus the top gap, which matches the
                // order used to compute labelH.
                canvas.drawText(nameText, pinCenterX - nameW / 2f, nameTopY + lineGapPx, namePaint)
                if (addressText != null) {
                    canvas.drawText(addressText, pinCenterX - addressW / 2f, nameH + lineGapPx + lineGapPx + addressOffsetY, addressPaint)
                }

                val teardropPaint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
                    color = android.graphics.Color.argb((alpha * 255f).roundToInt().coerceIn(0, 255), 0xB0, 0x00, 0x20)
                }
                // The circle sits directly below the label, and the triangle drawn next runs down
                // to the bitmap's bottom edge to form the pin's point.
                val circleCenterY = labelH + pinRadius
                canvas.drawCircle(pinCenterX, circleCenterY, pinRadius, teardropPaint)
                val path = android.graphics.Path()
                // A half-width of 0.7 × radius at 0.7 × radius below the centre puts the
                // triangle's top corners just inside the circle, at about 0.99 × radius, so the
                // shapes join without a gap.
                val notchHalf = pinRadius * 0.7f
                val notchY = circleCenterY + notchHalf
                path.moveTo(pinCenterX - notchHalf, notchY)
                path.lineTo(pinCenterX + notchHalf, notchY)
                path.lineTo(pinCenterX, labelH + pinStemHeight)
                path.close()
                canvas.drawPath(path, teardropPaint)

                options.icon(IconFactory.getInstance(context).fromBitmap(bitmap))
                val marker = map.addMarker(options)
                // Marker ids map back to user ids so the click listener can tell which user was
                // tapped.
                markerToFriendId[marker.id] = userLocation.userId
            }
            map.setOnMarkerClickListener(MapBinding(
                markerIdToFriendId = markerToFriendId,
                onSelectedCallback = onSelectedUserIdChange,
                currentUserId = currentUserId,
            ))
        }
    }
}
