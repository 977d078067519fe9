package com.ixbevo.remoteeye

/**
 * The one setting that points every server address the app names at another server, for example
 * a server on this machine: the system property remoteeye.server (e.g. http://127.0.0.1:8080).
 * Unset, the given addresses stay as they are.
 */
object ServerAddress {
    const val PROPERTY = "remoteeye.server"

    /** The url with its scheme, host and port replaced by the setting's; its path and query kept. */
    @JvmStatic
    fun resolve(url: String): String {
        val server = System.getProperty(PROPERTY)
        if (server.isNullOrEmpty()) return url
        val hostStart = url.indexOf("://")
        if (hostStart < 0) return url
        val pathStart = url.indexOf('/', hostStart + 3)
        return server.trimEnd('/') + if (pathStart < 0) "" else url.substring(pathStart)
    }
}
