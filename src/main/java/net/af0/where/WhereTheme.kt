/*
 * Uses the stock Material 3 schemes with no dynamic colour; the dark-mode check is read again on
 * recomposition, so the content follows changes to the system setting.
 */
package net.af0.where

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable

/** Material 3 theme of the app, light or dark after the system setting. */
@Composable
fun WhereTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = if (isSystemInDarkTheme()) darkColorScheme() else lightColorScheme(),
        content = content,
    )
}
