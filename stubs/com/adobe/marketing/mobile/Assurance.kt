// Stand-in for the Adobe mobile SDK's Assurance extension, which no registry here serves: only the
// member this app calls.
package com.adobe.marketing.mobile

object Assurance {
    @JvmField
    val EXTENSION: Class<out Extension> = AssuranceExtension::class.java

    class AssuranceExtension : Extension()
}
