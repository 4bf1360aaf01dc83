// Stand-in for the Adobe mobile SDK's DataReader utility, which no registry here serves: only the
// member this app calls.
package com.adobe.marketing.mobile.util

object DataReader {

    /**
     * The value stored under [key] when it is a String; otherwise (no map, no key, a null value or
     * a value of another type) [fallback].
     */
    @JvmStatic
    fun optString(map: Map<String, Any?>?, key: String?, fallback: String?): String? {
        if (map == null || key == null) return fallback
        return map[key] as? String ?: fallback
    }
}
