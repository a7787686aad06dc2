// Stand-in for fetch2core's check for a URL that needs no network: here a local (file:) URL.
package com.tonyodev.fetch2core

fun isFetchFileServerUrl(url: String) = url.startsWith("file:")
