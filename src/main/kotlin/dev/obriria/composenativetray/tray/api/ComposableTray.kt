/*
 * Exposes public Tray overloads for painter, image vector, drawable resource and composable icons,
 * each of which takes its menu as a composable lambda over ComposableTrayMenuScope. Each overload
 * passes its icon arguments through unchanged, except that the resource overload resolves its icon
 * with painterResource. Each then calls the Tray overload that takes a TrayMenuBuilder block.
 * rememberRecordedMenuContent converts the lambda into that block. It does so on every composition
 * of the calling Tray, so the menu is recorded again whenever the caller recomposes.
 */
package dev.obriria.composenativetray.tray.api

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import dev.obriria.composenativetray.menu.api.ComposableTrayMenuScope
import dev.obriria.composenativetray.menu.impl.RecordingComposableScope
import dev.obriria.composenativetray.menu.impl.asTrayMenuBuilderBlock
import dev.obriria.composenativetray.menu.impl.structuralFingerprint
import dev.obriria.composenativetray.utils.IconRenderProperties
import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.painterResource

// Records the composable menu on every composition and rebuilds the builder block only when its structure changes.
@Composable
private fun rememberRecordedMenuContent(
    menu: (@Composable ComposableTrayMenuScope.() -> Unit)?,
): (TrayMenuBuilder.() -> Unit)? {
    // A null menu returns before any recording or remember call, so the delegated Tray receives a
    // null block and shows no menu.
    if (menu == null) return null
    // A new recorder is made on each composition, so operations recorded in earlier passes never
    // carry over into this snapshot.
    val recorder = RecordingComposableScope()
    // The menu lambda runs as a composable inside the current composition with the recorder as its
    // receiver, so every item it declares is appended to this recorder.
    recorder.menu()
    // The snapshot is taken only after the lambda has returned, so it holds everything recorded in
    // this pass.
    val ops = recorder.snapshot()
    // The remember key is the snapshot's structural fingerprint. If two compositions produce
    // operations with equal fingerprints, the block built from the first snapshot is returned
    // again, and the delegated Tray receives the same lambda instance. A differing fingerprint
    // discards it and builds a new block from the current operations.
    return remember(ops.structuralFingerprint()) { ops.asTrayMenuBuilderBlock() }
}

/**
 * Composable tray icon with an optional recomposing menu.
 */
@Composable
public fun Tray(
    icon: Painter,
    iconRenderProperties: IconRenderProperties = IconRenderProperties.forCurrentOperatingSystem(),
    tooltip: String,
    onPrimaryClick: (() -> Unit)? = null,
    onSecondaryClick: (() -> Unit)? = null,
    menu: (@Composable ComposableTrayMenuScope.() -> Unit)? = null,
) = Tray(
    icon,
    iconRenderProperties,
    tooltip,
    onPrimaryClick,
    onSecondaryClick,
    rememberRecordedMenuContent(menu),
)

/**
 * Composable tray icon with an optional recomposing menu.
 */
@Composable
public fun Tray(
    icon: ImageVector,
    iconTint: Color? = null,
    iconRenderProperties: IconRenderProperties = IconRenderProperties.forCurrentOperatingSystem(),
    tooltip: String,
    onPrimaryClick: (() -> Unit)? = null,
    onSecondaryClick: (() -> Unit)? = null,
    menu: (@Composable ComposableTrayMenuScope.() -> Unit)? = null,
) = Tray(
    icon,
    iconTint,
    iconRenderProperties,
    tooltip,
    onPrimaryClick,
    onSecondaryClick,
    rememberRecordedMenuContent(menu),
)

/**
 * Composable tray icon with an optional recomposing menu.
 */
@Composable
public fun Tray(
    icon: DrawableResource,
    iconRenderProperties: IconRenderProperties = IconRenderProperties.forCurrentOperatingSystem(),
    tooltip: String,
    onPrimaryClick: (() -> Unit)? = null,
    onSecondaryClick: (() -> Unit)? = null,
    menu: (@Composable ComposableTrayMenuScope.() -> Unit)? = null,
) = Tray(
    painterResource(icon),
    iconRenderProperties,
    tooltip,
    onPrimaryClick,
    onSecondaryClick,
    rememberRecordedMenuContent(menu),
)

/**
 * Composable tray icon with an optional recomposing menu.
 */
@Composable
public fun Tray(
    iconContent: @Composable () -> Unit,
    iconRenderProperties: IconRenderProperties = IconRenderProperties.forCurrentOperatingSystem(),
    tooltip: String,
    onPrimaryClick: (() -> Unit)? = null,
    onSecondaryClick: (() -> Unit)? = null,
    menu: (@Composable ComposableTrayMenuScope.() -> Unit)? = null,
) = Tray(
    iconContent,
    iconRenderProperties,
    tooltip,
    onPrimaryClick,
    onSecondaryClick,
    rememberRecordedMenuContent(menu),
)


/**
 * Composable tray icon with an optional recomposing menu.
 */
@Composable
public fun Tray(
    icon: Painter,
    menuIcon: ImageVector,
    menuIconTint: Color? = null,
    iconRenderProperties: IconRenderProperties = IconRenderProperties.forCurrentOperatingSystem(),
    tooltip: String,
    onPrimaryClick: (() -> Unit)? = null,
    onSecondaryClick: (() -> Unit)? = null,
    menu: (@Composable ComposableTrayMenuScope.() -> Unit)? = null,
) = Tray(
    icon,
    menuIcon,
    menuIconTint,
    iconRenderProperties,
    tooltip,
    onPrimaryClick,
    onSecondaryClick,
    rememberRecordedMenuContent(menu),
)

/**
 * Composable tray icon with an optional recomposing menu.
 */
@Composable
public fun Tray(
    icon: DrawableResource,
    menuIcon: ImageVector,
    menuIconTint: Color? = null,
    iconRenderProperties: IconRenderProperties = IconRenderProperties.forCurrentOperatingSystem(),
    tooltip: String,
    onPrimaryClick: (() -> Unit)? = null,
    onSecondaryClick: (() -> Unit)? = null,
    menu: (@Composable ComposableTrayMenuScope.() -> Unit)? = null,
) = Tray(
    icon,
    menuIcon,
    menuIconTint,
    iconRenderProperties,
    tooltip,
    onPrimaryClick,
    onSecondaryClick,
    rememberRecordedMenuContent(menu),
)
