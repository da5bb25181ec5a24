/*
 * Supplies a new SHA-256 MessageDigest each time it is invoked.
 */
package app.lazy

import java.security.MessageDigest

object Sha256Factory : () -> Any {
    override fun invoke() = MessageDigest.getInstance("SHA-256")
}
