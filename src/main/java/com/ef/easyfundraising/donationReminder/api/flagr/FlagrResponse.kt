/*
 * Holds one flag evaluation, and toMapOf flattens it to strings, turning a null segment, variant
 * ID or variant key into an empty string.
 */
package com.ef.easyfundraising.donationReminder.api.flagr

data class FlagrResponse(
    val flagID: Int,
    val flagKey: String,
    val segmentID: String?,
    val variantID: String?,
    val variantKey: String?,
    val variantAttachment: Any?
){
    /**
     * A null attachment becomes the text "null" rather than an empty string.
     */
    fun toMapOf(): Map<String, String> = mapOf(
        "flagID" to flagID.toString(),
        "flagKey" to flagKey,
        "segmentID" to (segmentID ?: ""),
        "variantID" to (variantID ?: ""),
        "variantKey" to (variantKey ?: ""),
        "variantAttachment" to variantAttachment.toString()
    )
}
