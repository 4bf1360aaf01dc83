// Stand-in for the Adobe mobile SDK's Edge extension, which no registry here serves: only the
// member this app calls.
package com.adobe.marketing.mobile

object Edge {
    @JvmField
    val EXTENSION: Class<out Extension> = EdgeExtension::class.java

    class EdgeExtension : Extension()
}
