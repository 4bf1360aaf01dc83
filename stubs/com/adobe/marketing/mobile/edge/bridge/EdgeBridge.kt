// Stand-in for the Adobe mobile SDK's Edge Bridge extension, which no registry here serves: only
// the member this app calls.
package com.adobe.marketing.mobile.edge.bridge

import com.adobe.marketing.mobile.Extension

object EdgeBridge {
    @JvmField
    val EXTENSION: Class<out Extension> = EdgeBridgeExtension::class.java

    class EdgeBridgeExtension : Extension()
}
