/*
 * Declares the composable menu vocabulary that a tray menu block is written in: plain items,
 * checkable items and submenus, each offered with no icon, a Painter, a tinted ImageVector or a
 * DrawableResource, plus a Divider. Defaulted icon sizes come from
 * IconRenderProperties.forCurrentOperatingSystem(), which reads the os.name property each time a
 * call relies on the default.
 */
package dev.obriria.composenativetray.menu.api

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import dev.obriria.composenativetray.utils.IconRenderProperties
import dev.obriria.composenativetray.utils.IconRenderProperties.Companion.forCurrentOperatingSystem
import org.jetbrains.compose.resources.DrawableResource

public interface ComposableTrayMenuScope {
    /**
     * The click handler is the last parameter, so it can be written as a trailing lambda, as in
     * Item("Hello") { ... }.
     */
    @Composable fun Item(label: String, isEnabled: Boolean = true, shortcut: KeyShortcut? = null, onClick: () -> Unit)
    @Composable fun Item(label: String, icon: Painter, properties: IconRenderProperties = forCurrentOperatingSystem(), isEnabled: Boolean = true, shortcut: KeyShortcut? = null, onClick: () -> Unit)
    /**
     * Color.Unspecified is the value that iconContent treats as no tint, keeping the vector's own
     * colours.
     */
    @Composable fun Item(label: String, icon: ImageVector, tint: Color = Color.Unspecified, properties: IconRenderProperties = forCurrentOperatingSystem(), isEnabled: Boolean = true, shortcut: KeyShortcut? = null, onClick: () -> Unit)
    @Composable fun Item(label: String, icon: DrawableResource, properties: IconRenderProperties = forCurrentOperatingSystem(), isEnabled: Boolean = true, shortcut: KeyShortcut? = null, onClick: () -> Unit)
    /**
     * isChecked is the state drawn now; onToggle receives the new state, and the caller must store
     * it and pass it back in as isChecked for the check mark to stay in step.
     */
    @Composable fun CheckableItem(label: String, isChecked: Boolean, onToggle: (Boolean) -> Unit, isEnabled: Boolean = true, shortcut: KeyShortcut? = null)
    @Composable fun CheckableItem(label: String, icon: Painter, isChecked: Boolean, onToggle: (Boolean) -> Unit, properties: IconRenderProperties = forCurrentOperatingSystem(), isEnabled: Boolean = true, shortcut: KeyShortcut? = null)
    @Composable fun CheckableItem(label: String, icon: ImageVector, isChecked: Boolean, onToggle: (Boolean) -> Unit, tint: Color = Color.Unspecified, properties: IconRenderProperties = forCurrentOperatingSystem(), isEnabled: Boolean = true, shortcut: KeyShortcut? = null)
    @Composable fun CheckableItem(label: String, icon: DrawableResource, isChecked: Boolean, onToggle: (Boolean) -> Unit, properties: IconRenderProperties = forCurrentOperatingSystem(), isEnabled: Boolean = true, shortcut: KeyShortcut? = null)
    /**
     * content runs with the same scope as its receiver, so submenus can nest to any depth.
     */
    @Composable fun SubMenu(label: String, isEnabled: Boolean = true, content: @Composable ComposableTrayMenuScope.() -> Unit)
    @Composable fun SubMenu(label: String, icon: Painter, properties: IconRenderProperties = forCurrentOperatingSystem(), isEnabled: Boolean = true, content: @Composable ComposableTrayMenuScope.() -> Unit)
    @Composable fun SubMenu(label: String, icon: ImageVector, tint: Color = Color.Unspecified, properties: IconRenderProperties = forCurrentOperatingSystem(), isEnabled: Boolean = true, content: @Composable ComposableTrayMenuScope.() -> Unit)
    @Composable fun SubMenu(label: String, icon: DrawableResource, properties: IconRenderProperties = forCurrentOperatingSystem(), isEnabled: Boolean = true, content: @Composable ComposableTrayMenuScope.() -> Unit)
    @Composable fun Divider()
}
