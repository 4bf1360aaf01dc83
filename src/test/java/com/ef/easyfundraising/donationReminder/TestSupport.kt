package com.ef.easyfundraising.donationReminder

import com.ef.easyfundraising.donationReminder.api.analytics.AnalyticsEvents
import java.lang.reflect.Proxy
import java.util.concurrent.CopyOnWriteArrayList

/** An AnalyticsEvents that records each call as (method name, arguments). */
class RecordingAnalytics {
  /**
   * Events can arrive from background threads, such as the Dispatchers.IO scope in UrlHandlerTest,
   * so the list must be thread-safe.
   */
  val calls = CopyOnWriteArrayList<Pair<String, List<Any?>>>()

  /**
   * The Object methods are answered here, so printing or comparing the proxy records nothing.
   * Every other call returns null, which suits only methods returning Unit; a method with a
   * primitive return would throw.
   */
  val events = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(AnalyticsEvents::class.java)) { proxy, method, args ->
    when (method.name) {
      "toString" -> "RecordingAnalytics"
      "hashCode" -> System.identityHashCode(proxy)
      "equals" -> proxy === args?.get(0)
      else -> calls.add(method.name to (args?.toList() ?: emptyList())).let { null }
    }
  } as AnalyticsEvents

  fun args(name: String) = calls.filter { it.first == name }.map { it.second }

  /** Retailer ids of the displayAlert calls. */
  fun displayed() = args("displayAlert").map { it[2] as Long }

  /** Reasons of the "alertNotdisplayed" stand-downs. */
  fun standDowns() = args("monitoringEvent").filter { it[0] == "alertNotdisplayed" }
    .map { Regex("\"reason\":\"([^\"]*)\"").find(it[1] as String)!!.groupValues[1] }
}

@Suppress("UNCHECKED_CAST")
fun <T> Any.read(name: String): T = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T

fun Any.write(name: String, value: Any?) = javaClass.getDeclaredField(name).apply { isAccessible = true }.set(this, value)

/**
 * Nothing is escaped, and denied goes into "dl" as given, so pass it already quoted. For example,
 * retailerJson(1, "*.shop.example") gives "do":["*.shop.example"],"dl":[].
 */
fun retailerJson(
  id: Long, vararg domains: String, denied: String = "", aass: Int = 1, aasc: Int = 1, type: Int = 1,
  domain: String = "", path: String = ""
) = """{"id":$id,"uri":"r$id","name":"R$id","alert_type_id":$type,"retailer_domain":"$domain","retailer_path":"$path",""" +
  """"do":[${domains.joinToString { "\"$it\"" }}],"dl":[$denied],"aass":$aass,"aasc":$aasc}"""

fun retailersJson(vararg retailers: String) = """{"retailers":[${retailers.joinToString()}]}"""

fun togglesJson(v2: Boolean) = """{"details":{"flags":{"mobile-app-android-dr-retailer-management-v2":$v2}}}"""
