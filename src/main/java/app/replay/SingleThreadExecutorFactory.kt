/*
 * Creates a new single-thread scheduled executor on every invocation, typed Any.
 */
package app.replay

import java.util.concurrent.Executors

internal object SingleThreadExecutorFactory : () -> Any {
    override fun invoke(): Any {
        return Executors.newSingleThreadScheduledExecutor()
    }
}
