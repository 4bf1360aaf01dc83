package com.adobe.marketing.mobile.notificationbuilder.internal.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NotificationDataTest {
  private val values = mapOf("text" to "hello", "int" to "12", "long" to "3000000000", "bool" to "TRUE", "none" to null)

  private fun assertParses(data: NotificationData) {
    assertEquals("hello", data.getString("text"))
    assertNull(data.getString("missing"))
    assertEquals(12, data.getInteger("int"))
    assertNull(data.getInteger("long"))
    assertEquals(3000000000L, data.getLong("long"))
    assertNull(data.getLong("text"))
    assertEquals(true, data.getBoolean("bool"))
    assertEquals(false, data.getBoolean("text"))
    assertNull(data.getBoolean("none"))
  }

  @Test
  fun mapAndIntentDataParseTheirTypedValues() {
    val mapData = MapData(values)
    assertParses(mapData)
    val bundle = mapData.getBundle()
    assertEquals("12", bundle.getString("int"))
    val intentData = IntentData(bundle, "open")
    assertParses(intentData)
    assertSame(bundle, intentData.getBundle())
    assertEquals("open", intentData.getActionName())
  }
}
