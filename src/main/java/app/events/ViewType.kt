package app.events

/**
 * Image kinds a node can carry in its debugTag or resource name.
 */
enum class ViewType(val value: String) {
    /**
     * value is the text stored in a node's debugTag. Readers compare that text, so it must stay
     * stable.
     */
    Image("Image"),
    ImageButton("ImageButton"),
}
