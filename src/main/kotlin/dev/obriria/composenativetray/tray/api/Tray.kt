/*
 * Puts an AWT TrayIcon in the system tray for as long as the composable stays in composition, with
 * a Swing JPopupMenu as its menu. After every recomposition the icon is drawn again by running
 * composable content in an offscreen ImageComposeScene. The menu is cleared and rebuilt only when
 * the menuContent block changes. Mouse clicks arrive through a listener that is created once, so
 * it reads the newest callbacks through rememberUpdatedState. TrayMenuBuilder turns menu calls
 * into Swing items on the popup or on a JMenu.
 */
package dev.obriria.composenativetray.tray.api

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.*
import androidx.compose.ui.ImageComposeScene
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.*
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.nativeKeyCode
import dev.obriria.composenativetray.menu.api.KeyShortcut
import dev.obriria.composenativetray.utils.IconRenderProperties
import kotlinx.coroutines.awaitCancellation
import org.jetbrains.compose.resources.*
import java.awt.SystemTray
import java.awt.TrayIcon
import java.awt.event.*
import java.awt.image.BufferedImage
import javax.swing.*

@Composable
internal fun Tray(iconContent: @Composable () -> Unit, iconRenderProperties: IconRenderProperties, tooltip: String, onPrimaryClick: (() -> Unit)?, onSecondaryClick: (() -> Unit)?, menuContent: (TrayMenuBuilder.() -> Unit)?) {
    // The listener below is built once, so these delegates let it call whichever callback the
    // latest composition passed in.
    val primaryClick by rememberUpdatedState(onPrimaryClick)
    val secondaryClick by rememberUpdatedState(onSecondaryClick)
    // The popup has no owning component, so it names itself as its own invoker.
    val popup = remember { JPopupMenu().apply { invoker = this } }
    val trayIcon = remember {
        // A 1×1 transparent placeholder is used until the SideEffect below sets the rendered
        // image.
        TrayIcon(BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB)).apply {
            addMouseListener(object : MouseAdapter() {
                override fun mouseClicked(e: MouseEvent) {
                    if (e.button == MouseEvent.BUTTON1) primaryClick?.invoke()
                    // A left click runs only the primary callback; any button other than the right
                    // one, such as the middle button, stops here without doing anything.
                    if (e.button != MouseEvent.BUTTON3) return
                    secondaryClick?.invoke()
                    // The secondary callback still runs when the popup is empty, because of no
                    // menuContent or an empty block, but the empty popup is not shown.
                    if (popup.componentCount == 0) return
                    popup.location = e.locationOnScreen
                    popup.isVisible = true
                }
            })
        }
    }
    // Keeps a tray-only application running.
    LaunchedEffect(trayIcon) {
        // The icon is added when the effect starts and removed in finally when leaving composition
        // cancels the effect.
        SystemTray.getSystemTray().add(trayIcon)
        try { awaitCancellation() } finally { SystemTray.getSystemTray().remove(trayIcon) }
    }
    // This runs after every successful recomposition, so the icon is rendered again and the
    // tooltip set again each time.
    SideEffect {
        trayIcon.image = renderIcon(iconRenderProperties, iconContent).image
        trayIcon.toolTip = tooltip
    }
    // Effect keys compare with equals, and lambdas are equal only to themselves, so passing a new
    // block instance clears the popup and builds it again. The empty onDispose leaves the items in
    // place until the next rebuild.
    DisposableEffect(menuContent) {
        popup.removeAll()
        menuContent?.invoke(TrayMenuBuilder(popup))
        onDispose { }
    }
}

@Composable
internal fun Tray(icon: Painter, iconRenderProperties: IconRenderProperties, tooltip: String, onPrimaryClick: (() -> Unit)?, onSecondaryClick: (() -> Unit)?, menuContent: (TrayMenuBuilder.() -> Unit)?) =
    Tray(iconContent(icon), iconRenderProperties, tooltip, onPrimaryClick, onSecondaryClick, menuContent)

@Composable
internal fun Tray(icon: ImageVector, iconTint: Color?, iconRenderProperties: IconRenderProperties, tooltip: String, onPrimaryClick: (() -> Unit)?, onSecondaryClick: (() -> Unit)?, menuContent: (TrayMenuBuilder.() -> Unit)?) =
    Tray(iconContent(icon, iconTint), iconRenderProperties, tooltip, onPrimaryClick, onSecondaryClick, menuContent)

// icon: a Painter or a DrawableResource. macOS shows menuIcon.
@Composable
internal fun Tray(icon: Any, menuIcon: ImageVector, menuIconTint: Color?, iconRenderProperties: IconRenderProperties, tooltip: String, onPrimaryClick: (() -> Unit)?, onSecondaryClick: (() -> Unit)?, menuContent: (TrayMenuBuilder.() -> Unit)?) = Tray(
    if (System.getProperty("os.name").startsWith("Mac")) iconContent(menuIcon, menuIconTint) else iconContent(icon as? Painter ?: painterResource(icon as DrawableResource)),
    iconRenderProperties, tooltip, onPrimaryClick, onSecondaryClick, menuContent,
)

/**
 * menu is the popup for the top level and a JMenu inside a submenu, which gets a builder of its
 * own.
 */
internal class TrayMenuBuilder(private val menu: JComponent) {
    fun Item(label: String, icon: Icon?, isEnabled: Boolean, shortcut: KeyShortcut?, onClick: () -> Unit) =
        add(JMenuItem(label), icon, isEnabled, shortcut).addActionListener { onClick() }

    fun CheckableItem(label: String, icon: Icon?, isChecked: Boolean, onToggle: (Boolean) -> Unit, isEnabled: Boolean, shortcut: KeyShortcut?) {
        val item = add(JCheckBoxMenuItem(label, isChecked), icon, isEnabled, shortcut)
        // isSelected is read after Swing has flipped it, so clicking an unchecked item passes true
        // to onToggle.
        item.addActionListener { onToggle(item.isSelected) }
    }

    // Submenus take no shortcut; the content block adds its items to the new JMenu.
    fun SubMenu(label: String, icon: Icon?, isEnabled: Boolean, content: TrayMenuBuilder.() -> Unit) =
        TrayMenuBuilder(add(JMenu(label), icon, isEnabled, null)).content()

    fun Divider() { menu.add(JPopupMenu.Separator()) }

    // Sets the icon, the enabled flag and the shortcut, appends the item to this builder's menu,
    // and returns the item so the caller can attach its listener.
    private fun <T : JMenuItem> add(item: T, icon: Icon?, isEnabled: Boolean, shortcut: KeyShortcut?): T = item.apply {
        this.icon = icon
        this.isEnabled = isEnabled
        // The Compose key is mapped to its AWT key code and paired with the InputEvent mask, so
        // Key.O with CTRL_DOWN_MASK gives the same stroke as "ctrl O".
        if (shortcut != null) accelerator = KeyStroke.getKeyStroke(shortcut.key.nativeKeyCode, shortcut.modifiers)
        menu.add(this)
    }
}

/**
 * Draws content into a square of sizePx pixels, for example 24×24 with the X11 default, and wraps
 * the result for Swing.
 */
internal fun renderIcon(properties: IconRenderProperties, content: @Composable () -> Unit): ImageIcon {
    val scene = ImageComposeScene(properties.sizePx, properties.sizePx, content = content)
    // The image is built before the finally block runs, and the scene is closed even when
    // rendering throws.
    try { return ImageIcon(scene.render().toComposeImageBitmap().toAwtImage()) } finally { scene.close() }
}

/**
 * fillMaxSize stretches the painter across the whole square scene.
 */
internal fun iconContent(painter: Painter): @Composable () -> Unit = { Image(painter, null, Modifier.fillMaxSize()) }

// A null or unspecified tint keeps the vector's own colours.
internal fun iconContent(vector: ImageVector, tint: Color?): @Composable () -> Unit =
    { Image(vector, null, Modifier.fillMaxSize(), colorFilter = tint?.takeIf { it.isSpecified }?.let { ColorFilter.tint(it) }) }
