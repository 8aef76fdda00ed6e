/*
 * Percent-encodes a string as UTF-8 for URLs, turning spaces into '+'.
 */
package com.sh.shwebview.utils

import java.net.URLEncoder

object Utils {

    fun toURLEncoded(paramString: String): String = URLEncoder.encode(paramString, "UTF-8")
}
