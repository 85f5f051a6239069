/*
 * Renders one labelled Material 3 text field with a transparent background and blue underline,
 * passing the text and each edit straight through to the caller, who owns the state. The keyboard
 * action decides what happens next. Next and Done move focus to the following field, with Done
 * first running the caller's keyboardActions callback. Send runs updateUiStateValue and then
 * clears focus.
 */
package com.pridevex.average.component

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

/**
 * The field holds no state of its own, so the caller must update value inside onValueChange or
 * typed characters will not appear. Because imeAction defaults to Next, only callers that pass
 * Done or Send reach the two callbacks.
 */
@Composable
fun SimpleTextFieldWithHeader(
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    keyboardType: KeyboardType = KeyboardType.Text,
    label: String,
    onValueChange: (String) -> Unit,
    value: String,
    imeAction: ImeAction = ImeAction.Next,
    keyboardActions: () -> Unit = {},
    updateUiStateValue: () -> Unit = {}
) {
    // The focus manager is a composition local, so it is read here during composition and captured
    // by the keyboard-action lambdas below.
    val focusManager = LocalFocusManager.current
    TextField(
        modifier = modifier.padding(bottom = 16.dp),
        colors = TextFieldDefaults.colors(
            focusedContainerColor = Color.Transparent,
            unfocusedContainerColor = Color.Transparent,
            disabledContainerColor = Color.Transparent,
            focusedIndicatorColor = Color.Blue,
            unfocusedIndicatorColor = Color.Blue
        ),
        enabled = enabled,
        keyboardOptions = KeyboardOptions(
            keyboardType = keyboardType,
            imeAction = imeAction
        ),
        keyboardActions = KeyboardActions(
            onDone = {
                keyboardActions()
                focusManager.moveFocus(FocusDirection.Next)
            },
            onNext = {
                focusManager.moveFocus(FocusDirection.Next)
            },
            onSend = {
                updateUiStateValue()
                focusManager.clearFocus()
            }
        ),
        label = {
            Text(
                text = label,
                style = MaterialTheme.typography.labelLarge
            )
        },
        value = value,
        onValueChange = {
            onValueChange(it)
        }
    )
}
