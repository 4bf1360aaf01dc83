// Stand-in for the Adobe mobile SDK's Lifecycle extension, which no registry here serves: only the
// member this app calls.
package com.adobe.marketing.mobile

object Lifecycle {
    @JvmField
    val EXTENSION: Class<out Extension> = LifecycleExtension::class.java

    class LifecycleExtension : Extension()
}
