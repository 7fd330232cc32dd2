package com.valterix.novel.core.network

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink

/** Bytes written between two progress reports. */
private const val CHUNK_BYTES = 8 * 1024

/**
 * An in-memory body that reports [onProgress] (bytes sent so far, total) after each chunk it
 * writes, so an upload can show how far it got.
 */
class ProgressRequestBody(
    private val mediaType: MediaType?,
    private val bytes: ByteArray,
    private val onProgress: (sent: Long, total: Long) -> Unit,
) : RequestBody() {

    override fun contentType(): MediaType? = mediaType

    override fun contentLength(): Long = bytes.size.toLong()

    override fun writeTo(sink: BufferedSink) {
        val total = bytes.size
        var sent = 0
        while (sent < total) {
            val count = minOf(CHUNK_BYTES, total - sent)
            sink.write(bytes, sent, count)
            sink.flush()
            sent += count
            onProgress(sent.toLong(), total.toLong())
        }
    }
}
