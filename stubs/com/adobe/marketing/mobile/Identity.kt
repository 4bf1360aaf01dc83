// Stand-in for the Adobe mobile SDK's Identity extension, which no registry here serves: only the
// member this app calls.
package com.adobe.marketing.mobile

object Identity {
    @JvmField
    val EXTENSION: Class<out Extension> = IdentityExtension::class.java

    class IdentityExtension : Extension()
}
