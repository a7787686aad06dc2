/*
 * One download: source URL, target path, priority, allowed network, and a volatile status that
 * other threads read.
 */
package model

import types.NetworkType
import types.Status

class DownloadInfo(
    val id: Int,
    val url: String,
    val file: String,
    val priority: Int = 0,
    val networkType: NetworkType = NetworkType.ALL
) {
    @Volatile
    var status = Status.QUEUED
}
