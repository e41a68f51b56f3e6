/*
 * Lays out a centered column inside a sheet with a title, a subtitle, an editable name field, the
 * QR image when one exists, and Close and Share buttons. All state is hoisted. The name and bitmap
 * come from the caller, and edits and taps go back through onNameChange, onClose and the share
 * action. The share action is built by ShareQrAction from the payload, the context, the localized
 * title and text, the suggested name and onSend. It is remembered, so it is rebuilt only when one
 * of those inputs changes.
 */
package app.location

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource
import net.af0.where.R as Res
import net.af0.where.e2ee.QrPayload

// Content of the bottom sheet that shows the QR code and lets the user share it.
@Composable
internal fun ColumnScope.QrSharingSheet(
    name: String,
    onNameChange: (String) -> Unit,
    qrBitmap: Bitmap?,
    onClose: () -> Unit,
    suggestedName: String,
    onSend: (String) -> Unit,
    payload: QrPayload,
    context: Context,
) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(stringResource(Res.string.qr_sheet_title), style = MaterialTheme.typography.titleLarge)
        Text(
            stringResource(Res.string.qr_sheet_subtitle),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The field shows name and hands every edit to onNameChange; the caller must feed the new
        // text back as name or typing has no effect.
        OutlinedTextField(
            value = name,
            onValueChange = onNameChange,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(stringResource(Res.string.qr_name_label)) },
            singleLine = true,
        )
        // A null bitmap draws neither an image nor a placeholder, so the buttons sit directly
        // under the name field.
        if (qrBitmap != null) {
            Image(
                bitmap = qrBitmap.asImageBitmap(),
                contentDescription = stringResource(Res.string.qr_code_description),
                modifier = Modifier.size(240.dp),
            )
        }
        // The strings are read here in composable scope because stringResource cannot be called
        // inside the remember calculation below.
        val shareTitle = stringResource(Res.string.qr_share_title)
        val shareText = stringResource(Res.string.qr_share_text)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Close only reports the tap, and dismissing the sheet is left to onClose.
            OutlinedButton(onClick = onClose) {
                Text(stringResource(Res.string.qr_close))
            }
            // The keys list every argument passed to ShareQrAction, so a change to any of them
            // yields a fresh action instead of one holding old values.
            val onShare = remember(suggestedName, shareTitle, onSend, payload, context, shareText) {
                ShareQrAction(onSend, payload, context, shareText, suggestedName, shareTitle)
            }
            Button(onClick = onShare) {
                Text(stringResource(Res.string.qr_share))
            }
        }
    }
}
