// Stand-in for the Firebase Remote Config server behind the FirebaseRemoteConfig stand-in: it
// serves the key/value pairs of the data file stubs/remote-config.json, or those a test sets.
package com.ef.easyfundraising.stubs

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object RemoteConfigServer {

    private const val DATA_FILE = "/remote-config.json"

    /** The data file as shipped, read once from the classpath. */
    private val shippedValues: Map<String, String> by lazy {
        val stream = RemoteConfigServer::class.java.getResourceAsStream(DATA_FILE)
            ?: throw IllegalStateException("Data file $DATA_FILE is not on the classpath")
        parse(stream.use { it.readBytes().toString(Charsets.UTF_8) })
    }

    @Volatile
    private var replacedValues: Map<String, String>? = null

    /** What a fetch receives now: key to string value. */
    val values: Map<String, String>
        get() = replacedValues ?: shippedValues

    /** Serves [json], a JSON object of key to string value, in place of the data file until [reset]. */
    fun setValues(json: String) {
        replacedValues = parse(json)
    }

    /** Serves the data file again. */
    fun reset() {
        replacedValues = null
    }

    private fun parse(json: String): Map<String, String> =
        Gson().fromJson(json, object : TypeToken<Map<String, String>>() {}.type)
}
