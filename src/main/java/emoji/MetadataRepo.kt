/*
 * Pairs a Typeface with the raw metadata bytes read for it.
 */
package emoji

import android.graphics.Typeface

class MetadataRepo(val typeface: Typeface, val metadata: ByteArray)
