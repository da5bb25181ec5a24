/*
 * Builds a fresh div element node whose attributes combine a fixed image source with a fixed
 * background-color style.
 */
package app.geometry

import app.events.ElementNode

object ImageIconFactory {
    @JvmStatic
    fun createImageIcon(): ElementNode {
        val attributes = mapOf(
            "src" to "https://static.cdn.example/onenav/static/img/image-icon.svg"
        )
        val style = mapOf("style" to "background-color:#ebf5ff;")
        // Merging with "+" keeps both maps' entries; on a shared key, the style map would win.
        return ElementNode(
            tagName = "div",
            attributes = attributes + style
        )
    }
}
