/*
 * Builds the log text for a failed registration of activity lifecycle callbacks, including the
 * throwable.
 */
package app.replay

class ActivityCallbackErrorMessage(private val error: Throwable?) {
    operator fun invoke(): Any {
        return "Error registering activity lifecycle callbacks: $error"
    }
}
