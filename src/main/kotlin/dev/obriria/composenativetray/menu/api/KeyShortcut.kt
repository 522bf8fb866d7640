package dev.obriria.composenativetray.menu.api

import androidx.compose.ui.input.key.Key

// A key and its modifiers, as java.awt.event.InputEvent masks.
public data class KeyShortcut(val key: Key, val modifiers: Int = 0)
