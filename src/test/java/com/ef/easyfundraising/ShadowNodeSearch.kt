package com.ef.easyfundraising

import android.view.accessibility.AccessibilityNodeInfo
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowAccessibilityNodeInfo

/**
 * The host's part: on a device the search by view id goes through the window's connection, which
 * Robolectric's node shadow lacks. This one walks the node tree the test built.
 */
@Implements(AccessibilityNodeInfo::class)
class ShadowNodeSearch : ShadowAccessibilityNodeInfo() {
  @RealObject
  private lateinit var node: AccessibilityNodeInfo

  @Implementation
  fun findAccessibilityNodeInfosByViewId(viewId: String): List<AccessibilityNodeInfo> {
    val found = mutableListOf<AccessibilityNodeInfo>()
    // The walk is depth-first from this node, the node itself included. It compares full resource
    // names, so the id must be given as package:id/name.
    fun walk(n: AccessibilityNodeInfo) {
      if (n.viewIdResourceName == viewId) found.add(n)
      for (i in 0 until n.childCount) walk(n.getChild(i))
    }
    walk(node)
    // The list is empty, never null, when nothing matches.
    return found
  }
}
