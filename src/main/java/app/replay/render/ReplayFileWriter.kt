package app.replay.render

import java.io.File

object ReplayFileWriter {
    /**
     * Appends the content to the end of the file.
     */
    fun write(file: File, content: String) {
        // Each call opens, appends and closes the file. Existing content is kept, and a missing
        // file is created.
        file.appendText(content, Charsets.UTF_8)
    }
}
