/*
 * Lazy log line reporting an upload failure with the throwable's toString.
 */
package app.replay

internal class UploadErrorLog(val cause: Throwable) : () -> Any {
    override fun invoke(): Any {
        return "Error uploading events to server: $cause"
    }
}
