// Stand-in for the Adobe mobile SDK (Mobile Core), which no registry here serves: only the members
// this app calls.
package com.adobe.marketing.mobile

/**
 * Base type of every Adobe extension. The app only hands extension classes to
 * [MobileCore.registerExtensions]; it never creates one itself.
 */
abstract class Extension
