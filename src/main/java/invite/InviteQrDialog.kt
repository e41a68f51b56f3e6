package invite

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import app.location.QrSharingSheet
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeEncoder
import net.af0.where.e2ee.QrPayload

/**
 * Bottom sheet of a pending invite: the QR code of [qr]'s link, the name field and Share / Close.
 * Close and dismissal both call [onCancel].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun InviteQrDialog(
    qr: QrPayload,
    displayName: String,
    onNameChange: (String) -> Unit,
    onCancel: () -> Unit,
) {
    val bitmap = remember(qr) { BarcodeEncoder().encodeBitmap(qr.toUrl(), BarcodeFormat.QR_CODE, 512, 512) }
    ModalBottomSheet(onDismissRequest = onCancel) {
        QrSharingSheet(displayName, onNameChange, bitmap, onCancel, qr.suggestedName, {}, qr, LocalContext.current)
    }
}
