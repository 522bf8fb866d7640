/*
 * Records tray menu calls as an immutable tree of MenuOp values, compares two such trees while
 * ignoring their callbacks, and replays a tree into a TrayMenuBuilder. structuralFingerprint swaps
 * every click and toggle lambda for one shared constant, so data-class equality then turns only on
 * labels, icons, tints, sizes, enabled and checked flags, shortcuts and children.
 * asTrayMenuBuilderBlock wraps a list in a builder block, and replay renders any icon to a Swing
 * ImageIcon each time that block runs.
 */
package dev.obriria.composenativetray.menu.impl

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import dev.obriria.composenativetray.menu.api.KeyShortcut
import dev.obriria.composenativetray.menu.impl.MenuOp.*
import dev.obriria.composenativetray.tray.api.*
import dev.obriria.composenativetray.utils.IconRenderProperties

/**
 * There is one variant per menu call shape; both when expressions below are exhaustive over it, so
 * any new variant must be handled in each.
 */
internal sealed interface MenuOp {
    data class PlainItem(val label: String, val isEnabled: Boolean, val shortcut: KeyShortcut?, val onClick: () -> Unit) : MenuOp
    data class PainterItem(val label: String, val icon: Painter, val properties: IconRenderProperties, val isEnabled: Boolean, val shortcut: KeyShortcut?, val onClick: () -> Unit) : MenuOp
    data class VectorItem(val label: String, val icon: ImageVector, val tint: Color, val properties: IconRenderProperties, val isEnabled: Boolean, val shortcut: KeyShortcut?, val onClick: () -> Unit) : MenuOp
    data class PlainCheckable(val label: String, val isChecked: Boolean, val onToggle: (Boolean) -> Unit, val isEnabled: Boolean, val shortcut: KeyShortcut?) : MenuOp
    data class PainterCheckable(val label: String, val icon: Painter, val properties: IconRenderProperties, val isChecked: Boolean, val onToggle: (Boolean) -> Unit, val isEnabled: Boolean, val shortcut: KeyShortcut?) : MenuOp
    data class VectorCheckable(val label: String, val icon: ImageVector, val tint: Color, val properties: IconRenderProperties, val isChecked: Boolean, val onToggle: (Boolean) -> Unit, val isEnabled: Boolean, val shortcut: KeyShortcut?) : MenuOp
    /**
     * children holds, in order, the ops recorded inside the submenu's content block.
     */
    data class PlainSubMenu(val label: String, val isEnabled: Boolean, val children: List<MenuOp>) : MenuOp
    data class PainterSubMenu(val label: String, val icon: Painter, val properties: IconRenderProperties, val isEnabled: Boolean, val children: List<MenuOp>) : MenuOp
    data class VectorSubMenu(val label: String, val icon: ImageVector, val tint: Color, val properties: IconRenderProperties, val isEnabled: Boolean, val children: List<MenuOp>) : MenuOp
    /**
     * A single object, so every divider is equal to every other one.
     */
    data object Divider : MenuOp
}

/**
 * Shared instances, so every fingerprinted item holds the same reference and two fingerprints
 * compare equal however their callbacks differ.
 */
private val noClick: () -> Unit = {}
private val noToggle: (Boolean) -> Unit = {}

// Equal for two op lists exactly when they show the same menu.
internal fun List<MenuOp>.structuralFingerprint(): List<MenuOp> = map {
    // isChecked is kept, so toggling a checkable item changes the fingerprint, while a new onClick
    // alone does not.
    when (it) {
        is PlainItem -> it.copy(onClick = noClick)
        is PainterItem -> it.copy(onClick = noClick)
        is VectorItem -> it.copy(onClick = noClick)
        is PlainCheckable -> it.copy(onToggle = noToggle)
        is PainterCheckable -> it.copy(onToggle = noToggle)
        is VectorCheckable -> it.copy(onToggle = noToggle)
        is PlainSubMenu -> it.copy(children = it.children.structuralFingerprint())
        is PainterSubMenu -> it.copy(children = it.children.structuralFingerprint())
        is VectorSubMenu -> it.copy(children = it.children.structuralFingerprint())
        // A divider has no callback, so it passes through unchanged.
        Divider -> it
    }
}

/**
 * The returned block replays the ops in list order; each submenu's children become a nested block
 * of their own, which the submenu runs on its own builder.
 */
internal fun List<MenuOp>.asTrayMenuBuilderBlock(): TrayMenuBuilder.() -> Unit = { forEach { it.replay(this) } }

/**
 * Plain variants pass a null icon; the others render theirs at properties.sizePx, with vector ops
 * passing their tint on to iconContent.
 */
private fun MenuOp.replay(menu: TrayMenuBuilder): Unit = when (this) {
    is PlainItem -> menu.Item(label, null, isEnabled, shortcut, onClick)
    is PainterItem -> menu.Item(label, renderIcon(properties, iconContent(icon)), isEnabled, shortcut, onClick)
    is VectorItem -> menu.Item(label, renderIcon(properties, iconContent(icon, tint)), isEnabled, shortcut, onClick)
    is PlainCheckable -> menu.CheckableItem(label, null, isChecked, onToggle, isEnabled, shortcut)
    is PainterCheckable -> menu.CheckableItem(label, renderIcon(properties, iconContent(icon)), isChecked, onToggle, isEnabled, shortcut)
    is VectorCheckable -> menu.CheckableItem(label, renderIcon(properties, iconContent(icon, tint)), isChecked, onToggle, isEnabled, shortcut)
    is PlainSubMenu -> menu.SubMenu(label, null, isEnabled, children.asTrayMenuBuilderBlock())
    is PainterSubMenu -> menu.SubMenu(label, renderIcon(properties, iconContent(icon)), isEnabled, children.asTrayMenuBuilderBlock())
    is VectorSubMenu -> menu.SubMenu(label, renderIcon(properties, iconContent(icon, tint)), isEnabled, children.asTrayMenuBuilderBlock())
    Divider -> menu.Divider()
}
