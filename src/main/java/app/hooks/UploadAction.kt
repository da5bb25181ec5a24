/*
 * Actions an UploadMessage can carry; the uploader handles only FLUSH.
 */
package app.hooks

enum class UploadAction {
    FLUSH,
}
