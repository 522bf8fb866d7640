/*
 * Composes six trays in one offscreen scene, covering each icon kind, a tint and both menuIcon
 * overloads, then checks the rendered pixel colours and a tooltip. It clicks the first tray
 * through its own mouse listener and reads the open popup from MenuSelectionManager. Its checks
 * show that a change in a callback alone leaves the Swing items untouched, that a change in check
 * state builds new items, and that closing the scene removes every icon.
 */
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.runtime.*
import androidx.compose.ui.*
import androidx.compose.ui.graphics.*
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.vector.*
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.unit.dp
import dev.obriria.composenativetray.menu.api.KeyShortcut
import dev.obriria.composenativetray.tray.api.Tray
import org.jetbrains.compose.resources.*
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.awt.SystemTray
import java.awt.event.*
import javax.swing.*

// Needs an X11 tray, as .ci/run starts.
class TrayTest {
    @OptIn(InternalResourceApi::class)
    @Test
    fun `icons, clicks and the menu work, and only a structural change rebuilds the menu`() {
        // The path covers the whole 1×1 viewport, so the icon is one solid square, black unless
        // tinted.
        val square = ImageVector.Builder("", 1.dp, 1.dp, 1f, 1f).path(fill = SolidColor(Color.Black)) { lineTo(1f, 0f); lineTo(1f, 1f); lineTo(0f, 1f) }.build()
        val blue = DrawableResource("blue", setOf(ResourceItem(setOf(), "blue.png", -1, -1)))
        val red = ColorPainter(Color.Red)
        val calls = mutableListOf<Any>()
        // The menu block reads both states, so writing them recomposes the tray.
        var isChecked by mutableStateOf(false)
        var opened by mutableStateOf(false)
        val scene = ImageComposeScene(1, 1) {
            // Only this tray is clicked; its callbacks add 1 for the left button and 2 for the
            // right.
            Tray(red, tooltip = "painter", onPrimaryClick = { calls += 1 }, onSecondaryClick = { calls += 2 }, menu = {
                Item("Open", square, shortcut = KeyShortcut(Key.O, InputEvent.CTRL_DOWN_MASK)) { opened = true }
                val wasOpened = opened
                Item("Off", isEnabled = false) { calls += wasOpened }
                Divider()
                CheckableItem("Mute", isChecked, { isChecked = it })
                SubMenu("More") { Item("Inner") { calls += 3 } }
            })
            Tray(square, Color.Green, tooltip = "vector")
            Tray(blue, tooltip = "resource")
            Tray({ Box(Modifier.fillMaxSize().background(Color.Yellow)) }, tooltip = "content")
            // On X11 the painter is shown rather than menuIcon, so this tray is expected to be
            // red.
            Tray(red, square, tooltip = "painter, menuIcon")
            Tray(blue, square, tooltip = "resource, menuIcon")
        }
        val icons = SystemTray.getSystemTray().trayIcons
        val colors = listOf(Color.Red, Color.Green, Color.Blue, Color.Yellow, Color.Red, Color.Blue).map { it.toArgb() }
        // One pixel inside each icon must match that tray's colour, in the order the trays were
        // added; the vector tray reads green because of its tint.
        assertEquals(colors, icons.map { (it.image as java.awt.image.BufferedImage).getRGB(9, 9) })
        assertEquals("vector", icons[1].toolTip)
        // The listener is called directly with a synthetic event that carries only the button.
        fun click(button: Int) = icons[0].mouseListeners[0].mouseClicked(MouseEvent(JPanel(), 0, 0, 0, 5, 5, 5, 5, 1, false, button))
        fun menu(): List<JMenuItem> {
            // The scene is rendered so that state changes reach the menu before the popup is
            // opened.
            repeat(2) { scene.render() }
            click(MouseEvent.BUTTON3)
            return (MenuSelectionManager.defaultManager().selectedPath[0] as JPopupMenu).components.filterIsInstance<JMenuItem>()
        }
        click(MouseEvent.BUTTON1)
        // filterIsInstance drops the separator, leaving the four items in order.
        val (open, off, mute, more) = menu()
        assertEquals(listOf(true, KeyStroke.getKeyStroke("ctrl O"), false), listOf(open.icon != null, open.accelerator, off.isEnabled))
        // Setting opened changes only the lambda that Off captures, and the inner item adds 3.
        open.doClick(); (more as JMenu).getItem(0).doClick()
        // calls + opened is built before this menu() call adds another 2, so the list is [1, 2, 3,
        // true]. The third item is still the same mute object, because a new callback alone does
        // not rebuild the menu.
        assertEquals(listOf(1, 2, 3, true, mute), calls + opened + menu()[2])
        mute.doClick()
        // Checking mute changes isChecked, so the menu is rebuilt with a new item that is
        // selected.
        assertEquals(listOf(true, false), menu()[2].let { listOf(it.isSelected, it === mute) })
        scene.close()
        // Closing the scene cancels each tray's LaunchedEffect, whose finally block removes its
        // icon.
        assertEquals(0, SystemTray.getSystemTray().trayIcons.size)
    }
}
