package app.hooks

/**
 * Outcome of one POST: the status (-1 when no response came), the bytes sent and the body read.
 */
class HttpResponse(
    var statusCode: Int,
    var sentLength: Int,
    var body: String?,
)
