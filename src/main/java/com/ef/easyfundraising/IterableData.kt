/*
 * Holds Iterable push fields, each mapped by Gson to its JSON key by name; any field may be null.
 */
package com.ef.easyfundraising

import com.google.gson.annotations.SerializedName

data class IterableData(
  @SerializedName("isGhostPush") val isGhostPush: Boolean?,
  @SerializedName("campaignId") val campaignId: Int?,
  @SerializedName("templateId") val templateId: Int?,
  @SerializedName("messageId") val messageId: String?
)
