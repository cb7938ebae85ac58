/*
 * Renders a message as bold, centred, small body text inside a full-width panel with an 8 dp
 * rounded background drawn from the shared theme colours and type scale.
 */
package com.ixletor.vstb7.shorts.internal.compose.atoms

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.ixletor.vstb7.shorts.internal.theme.Color
import com.ixletor.vstb7.shorts.internal.theme.Type

/**
 * Prompts user with an alert
 */
@Composable
fun Alert(errorCode: String, modifier: Modifier = Modifier) {
    // The caller's modifier comes first, so any padding it adds sits outside the rounded
    // background rather than inside it.
    Box(
        modifier = modifier.fillMaxWidth().background(
            color = Color.background_3,
            shape = RoundedCornerShape(8.dp)
        ), contentAlignment = Alignment.Center
    ) {

        // The text is shown exactly as passed, so an embedded newline, as in the preview, produces
        // separate centred lines.
        Text(
            text = errorCode,
            color = Color.text_3,
            textAlign = TextAlign.Center,
            style = Type.bodySmall.copy(fontWeight = FontWeight.Bold)
        )
    }
}

@Preview
@Composable
fun AlertPreview() {
    Alert(errorCode = "Error: 411021 \n Something went wrong")
}
