// Stand-in for the Adobe mobile SDK's Signal extension, which no registry here serves: only the
// member this app calls.
package com.adobe.marketing.mobile

object Signal {
    @JvmField
    val EXTENSION: Class<out Extension> = SignalExtension::class.java

    class SignalExtension : Extension()
}
