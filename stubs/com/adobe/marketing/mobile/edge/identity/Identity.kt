// Stand-in for the Adobe mobile SDK's Identity for Edge Network extension, which no registry here
// serves: only the member this app calls.
package com.adobe.marketing.mobile.edge.identity

import com.adobe.marketing.mobile.Extension

object Identity {
    @JvmField
    val EXTENSION: Class<out Extension> = EdgeIdentityExtension::class.java

    class EdgeIdentityExtension : Extension()
}
