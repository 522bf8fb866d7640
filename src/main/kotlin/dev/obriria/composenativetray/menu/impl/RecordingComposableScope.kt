/*
 * Turns a tray menu's composable content into a tree of MenuOp values that the rest of the program
 * can read after composition. Each overload family maps its icon kind to a matching op variant. No
 * icon gives a Plain op, a Painter gives a Painter op, and an ImageVector gives a Vector op. A
 * DrawableResource is first resolved to a Painter, so it also yields a Painter op. Ops keep call
 * order, and snapshot only sees them after the content lambda has run.
 */
package dev.obriria.composenativetray.menu.impl

import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector

import dev.obriria.composenativetray.menu.api.ComposableTrayMenuScope
import dev.obriria.composenativetray.menu.api.KeyShortcut
import dev.obriria.composenativetray.utils.IconRenderProperties

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

/**
 * A [ComposableTrayMenuScope] that records menu operations into a flat list of [MenuOp]s.
 *
 * Each composable call inside the menu content lambda appends a [MenuOp]; [snapshot] returns
 * a copy of the recorded list.
 *
 * [SubMenu] implementations recurse: they create a child [RecordingComposableScope], call the
 * sub-menu content lambda with it, then embed the child's snapshot in the parent's sub-menu [MenuOp].
 */
internal class RecordingComposableScope : ComposableTrayMenuScope {
    /**
     * Compose state list that every recording call appends to; nothing in this class removes
     * entries, so a scope keeps everything recorded since it was constructed.
     */
    private val ops = mutableStateListOf<MenuOp>()
    /**
     * toList builds a new list, so later appends to ops do not change a list already handed out.
     */
    fun snapshot(): List<MenuOp> = ops.toList()

    @Composable
    override fun Item(label: String, isEnabled: Boolean, shortcut: KeyShortcut?, onClick: () -> Unit) {
        // The callback is stored without being invoked; the op only carries it for whoever renders
        // the menu later.
        ops.add(MenuOp.PlainItem(label, isEnabled, shortcut, onClick))
    }

    @Composable
    override fun Item(label: String, icon: Painter, properties: IconRenderProperties, isEnabled: Boolean, shortcut: KeyShortcut?, onClick: () -> Unit) {
        ops.add(MenuOp.PainterItem(label, icon, properties, isEnabled, shortcut, onClick))
    }

    @Composable
    override fun Item(label: String, icon: ImageVector, tint: Color, properties: IconRenderProperties, isEnabled: Boolean, shortcut: KeyShortcut?, onClick: () -> Unit) {
        ops.add(MenuOp.VectorItem(label, icon, tint, properties, isEnabled, shortcut, onClick))
    }

    @Composable
    override fun CheckableItem(label: String, isChecked: Boolean, onToggle: (Boolean) -> Unit, isEnabled: Boolean, shortcut: KeyShortcut?) {
        ops.add(MenuOp.PlainCheckable(label, isChecked, onToggle, isEnabled, shortcut))
    }

    @Composable
    override fun CheckableItem(label: String, icon: Painter, isChecked: Boolean, onToggle: (Boolean) -> Unit, properties: IconRenderProperties, isEnabled: Boolean, shortcut: KeyShortcut?) {
        ops.add(MenuOp.PainterCheckable(label, icon, properties, isChecked, onToggle, isEnabled, shortcut))
    }

    @Composable
    override fun CheckableItem(label: String, icon: ImageVector, isChecked: Boolean, onToggle: (Boolean) -> Unit, tint: Color, properties: IconRenderProperties, isEnabled: Boolean, shortcut: KeyShortcut?) {
        ops.add(MenuOp.VectorCheckable(label, icon, tint, properties, isChecked, onToggle, isEnabled, shortcut))
    }

    @Composable
    override fun SubMenu(label: String, isEnabled: Boolean, content: @Composable ComposableTrayMenuScope.() -> Unit) {
        // A fresh child per call keeps sub-menu entries out of this scope's list, and the child's
        // content runs fully before the parent appends. For Item A, SubMenu S { Item B }, Divider,
        // the parent records PlainItem A, then PlainSubMenu S holding [PlainItem B], then Divider.
        val child = RecordingComposableScope(); child.content()
        ops.add(MenuOp.PlainSubMenu(label, isEnabled, child.snapshot()))
    }

    @Composable
    override fun SubMenu(label: String, icon: Painter, properties: IconRenderProperties, isEnabled: Boolean, content: @Composable ComposableTrayMenuScope.() -> Unit) {
        val child = RecordingComposableScope(); child.content()
        ops.add(MenuOp.PainterSubMenu(label, icon, properties, isEnabled, child.snapshot()))
    }

    @Composable
    override fun SubMenu(label: String, icon: ImageVector, tint: Color, properties: IconRenderProperties, isEnabled: Boolean, content: @Composable ComposableTrayMenuScope.() -> Unit) {
        val child = RecordingComposableScope(); child.content()
        ops.add(MenuOp.VectorSubMenu(label, icon, tint, properties, isEnabled, child.snapshot()))
    }

    // Resource-based variants load the resource as a painter and delegate to the painter overloads.
    @Composable
    override fun Item(label: String, icon: DrawableResource, properties: IconRenderProperties, isEnabled: Boolean, shortcut: KeyShortcut?, onClick: () -> Unit) {
        // painterResource is itself composable, so this overload must be called from composition;
        // the recorded op is a PainterItem holding the loaded painter.
        Item(label, painterResource(icon), properties, isEnabled, shortcut, onClick)
    }

    @Composable
    override fun CheckableItem(label: String, icon: DrawableResource, isChecked: Boolean, onToggle: (Boolean) -> Unit, properties: IconRenderProperties, isEnabled: Boolean, shortcut: KeyShortcut?) {
        CheckableItem(label, painterResource(icon), isChecked, onToggle, properties, isEnabled, shortcut)
    }

    @Composable
    override fun SubMenu(label: String, icon: DrawableResource, properties: IconRenderProperties, isEnabled: Boolean, content: @Composable ComposableTrayMenuScope.() -> Unit) {
        // The content lambda is passed through unchanged, so the Painter overload's child-scope
        // recursion applies here too.
        SubMenu(label, painterResource(icon), properties, isEnabled, content)
    }

    @Composable
    override fun Divider() { ops.add(MenuOp.Divider) }

}
