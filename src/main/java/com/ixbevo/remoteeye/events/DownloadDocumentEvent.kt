package com.ixbevo.remoteeye.events

import kotlin.properties.Delegates

/*
Class raised every time a document is sent to the device for reading.
The object contains the full URL of the document and the name of the file
 */
class DownloadDocumentEvent(filename: String, url: String) {
    private var urlString: String by Delegates.notNull()
    private var fileName: String by Delegates.notNull()

    init {
        // url is appended unchanged after a prefix that already ends in two slashes. For example,
        // url "a/doc.pdf" gives prefix + "a/doc.pdf".
        val dropBoxPrefix = "https://expert.service.example//"
        urlString = dropBoxPrefix + url
        fileName = filename
    }

    fun getUrl(): String {
        return urlString
    }
    fun getDocFileName(): String {
        return fileName
    }

    /**
     * Only the URL is hashed, and equals is not overridden, so equality stays by identity.
     */
    override fun hashCode(): Int {
        return urlString.hashCode()
    }
}
