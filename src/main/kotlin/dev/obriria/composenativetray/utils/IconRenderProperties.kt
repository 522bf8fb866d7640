package dev.obriria.composenativetray.utils

// The pixel size an icon is rendered at: 22 on macOS, 16 on Windows, 24 in an X11 tray.
public data class IconRenderProperties(val sizePx: Int) {
    public companion object {
        public fun forCurrentOperatingSystem(): IconRenderProperties =
            IconRenderProperties(with(System.getProperty("os.name")) { if (startsWith("Mac")) 22 else if (startsWith("Windows")) 16 else 24 })
    }
}
