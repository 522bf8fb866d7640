/*
 * Demo app that shows a blue square tray icon whose menu holds a plain item, a disabled item, an
 * item with an icon and a Ctrl+S shortcut, a checkable item backed by state, a submenu, a divider
 * and an item that quits the application.
 */
import androidx.compose.runtime.*
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.window.application
import dev.obriria.composenativetray.menu.api.KeyShortcut
import dev.obriria.composenativetray.tray.api.Tray
import java.awt.event.InputEvent

fun main() = application {
    // The menu block reads isMuted, so a toggle recomposes it with the new check state.
    var isMuted by remember { mutableStateOf(false) }
    // Clicks print which button was used; only the right button opens the menu.
    Tray(ColorPainter(Color.Blue), tooltip = "Example", onPrimaryClick = { println("primary") }, onSecondaryClick = { println("secondary") }, menu = {
        Item("Hello") { println("hello") }
        Item("Disabled", isEnabled = false) {}
        Item("Settings", ColorPainter(Color.Green), shortcut = KeyShortcut(Key.S, InputEvent.CTRL_DOWN_MASK)) { println("settings") }
        CheckableItem("Muted", isChecked = isMuted, onToggle = { isMuted = it; println("muted: $it") })
        SubMenu("More") { Item("About") { println("about") } }
        Divider()
        Item("Quit") { exitApplication() }
    })
}
