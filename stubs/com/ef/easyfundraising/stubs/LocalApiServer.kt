// Stand-in for the app's API servers (the main API, the retailer data host, the Flagr experiment
// service and the retailer activation service), which cannot be reached here: a small local HTTP
// server that answers only the paths of the app's Retrofit interfaces, from the data files in
// stubs/api-data/.
package com.ef.easyfundraising.stubs

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors

object LocalApiServer {

    const val BASE_URL_PROPERTY = "efr.api.baseUrl"

    private const val RETAILERS = "retailers.json"
    private const val RETAILERS_V2 = "retailers.v2.json"
    private const val NOT_PARTICIPATING = "notParticipatingRetailers.json"
    private const val FEATURE_TOGGLES = "feature-toggles.json"
    private const val FLAGR_VARIANTS = "flagr-variants.json"
    private const val ACTIVATIONS = "activations.json"

    private val DATA_FILES = listOf(
        RETAILERS, RETAILERS_V2, NOT_PARTICIPATING, FEATURE_TOGGLES, FLAGR_VARIANTS, ACTIVATIONS
    )

    // Flagr answers carry explicit nulls (variantAttachment), so nulls are written out.
    private val gson = GsonBuilder().serializeNulls().create()

    /** The data files as shipped, read once from the classpath. */
    private val shippedData: Map<String, String> by lazy {
        DATA_FILES.associateWith { name ->
            val stream = LocalApiServer::class.java.getResourceAsStream("/api-data/$name")
                ?: throw IllegalStateException("Data file /api-data/$name is not on the classpath")
            stream.use { it.readBytes().toString(Charsets.UTF_8) }
        }
    }

    /** Data set by [setData], in place of the shipped files until [reset]. */
    private val replacedData = ConcurrentHashMap<String, String>()

    private val receivedEvents = CopyOnWriteArrayList<String>()

    private var baseUrl: String? = null

    /**
     * Starts once per JVM class loader (idempotent), sets System property [BASE_URL_PROPERTY] to
     * "http://127.0.0.1:<port>/" and returns that URL.
     */
    @Synchronized
    fun start(): String {
        val url = baseUrl ?: startServer()
        System.setProperty(BASE_URL_PROPERTY, url)
        return url
    }

    /** Every analytics event body received, oldest first. */
    val events: List<String>
        get() = receivedEvents.toList()

    /**
     * Replaces one data file's content (e.g. "retailers.json") for what the server answers next,
     * so a test can serve other data; [reset] restores the files.
     */
    fun setData(name: String, json: String) {
        require(name in DATA_FILES) { "Unknown data file $name; known: $DATA_FILES" }
        replacedData[name] = json
    }

    /** Restores the data files and clears the events. */
    fun reset() {
        replacedData.clear()
        receivedEvents.clear()
    }

    private fun startServer(): String {
        // Read the files now, so a missing one fails start() rather than a request.
        check(shippedData.size == DATA_FILES.size)
        val httpServer = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        httpServer.createContext("/") { exchange -> handle(exchange) }
        httpServer.executor = Executors.newCachedThreadPool { runnable ->
            Thread(runnable, "LocalApiServer").apply { isDaemon = true }
        }
        // The server's dispatcher thread takes its daemon flag from the thread that starts it.
        // Starting it from a daemon thread keeps it from holding the JVM open after the tests.
        val starter = Thread { httpServer.start() }
        starter.isDaemon = true
        starter.start()
        starter.join()
        val url = "http://127.0.0.1:${httpServer.address.port}/"
        baseUrl = url
        return url
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val reply = try {
                val body = exchange.requestBody.use { it.readBytes().toString(Charsets.UTF_8) }
                answer(exchange.requestMethod, exchange.requestURI.rawPath, body)
            } catch (e: Exception) {
                e.printStackTrace()
                Answer(500, errorJson("internal error: ${e.javaClass.simpleName}"))
            }
            val bytes = reply.json.toByteArray(Charsets.UTF_8)
            exchange.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
            exchange.sendResponseHeaders(reply.code, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        } catch (e: Throwable) {
            // The client went away or the answer could not be sent: nothing more to do.
            e.printStackTrace()
        } finally {
            exchange.close()
        }
    }

    private class Answer(val code: Int, val json: String)

    private fun answer(method: String, path: String, body: String): Answer {
        val segments = path.split("/").drop(1).map { URLDecoder.decode(it.replace("+", "%2B"), "UTF-8") }
        return when {
            method == "GET" && path == "/feature-toggles" -> Answer(200, data(FEATURE_TOGGLES))
            method == "GET" && path == "/retailers.json" -> Answer(200, data(RETAILERS))
            method == "GET" && path == "/retailers.v2.json" -> Answer(200, data(RETAILERS_V2))
            method == "GET" && path == "/notParticipatingRetailers.json" -> Answer(200, data(NOT_PARTICIPATING))
            method == "POST" && path == "/api/v1/evaluation" -> evaluateFlag(body)
            method == "POST" && path == "/analytics/event" -> {
                receivedEvents.add(body)
                Answer(200, "{}")
            }
            method == "GET" && segments.size == 6 && segments[0] == "users" &&
                segments[2] == "retailers" && segments[4] == "from-date" ->
                activation(segments[1], segments[3])
            else -> Answer(404, errorJson("not found: $method $path"))
        }
    }

    private fun data(name: String): String = replacedData[name] ?: shippedData.getValue(name)

    /** Answers a Flagr evaluation: the variant the data file gives the request's flagKey. */
    private fun evaluateFlag(body: String): Answer {
        val request = parseObject(body) ?: return Answer(400, errorJson("body is not a JSON object"))
        val flagKey = request.stringOrNull("flagKey") ?: return Answer(400, errorJson("flagKey missing"))
        val variants = JsonParser.parseString(data(FLAGR_VARIANTS)).asJsonObject
        val variant = variants.get(flagKey)
        if (variant == null || !variant.isJsonObject) {
            return Answer(404, errorJson("unknown flag: $flagKey"))
        }
        val entry = variant.asJsonObject
        val response = JsonObject()
        response.add("flagID", entry.get("flagID") ?: JsonNull.INSTANCE)
        response.addProperty("flagKey", flagKey)
        response.add("segmentID", entry.get("segmentID") ?: JsonNull.INSTANCE)
        response.add("variantID", entry.get("variantID") ?: JsonNull.INSTANCE)
        response.add("variantKey", entry.get("variantKey") ?: JsonNull.INSTANCE)
        response.add("variantAttachment", JsonNull.INSTANCE)
        return Answer(200, gson.toJson(response))
    }

    /** `true` when the activations file holds one for this user and retailer, else `false`. */
    private fun activation(userId: String, retailerId: String): Answer {
        val user = userId.toLongOrNull() ?: return Answer(400, errorJson("bad userId: $userId"))
        val retailer = retailerId.toLongOrNull() ?: return Answer(400, errorJson("bad retailerId: $retailerId"))
        val activations: JsonArray = JsonParser.parseString(data(ACTIVATIONS)).asJsonArray
        val active = activations.any { element ->
            element.isJsonObject &&
                element.asJsonObject.longOrNull("userId") == user &&
                element.asJsonObject.longOrNull("retailerId") == retailer
        }
        return Answer(200, active.toString())
    }

    private fun parseObject(json: String): JsonObject? = try {
        JsonParser.parseString(json).takeIf { it.isJsonObject }?.asJsonObject
    } catch (e: Exception) {
        null
    }

    private fun JsonObject.stringOrNull(key: String): String? =
        get(key)?.takeIf { it.isJsonPrimitive }?.asString

    private fun JsonObject.longOrNull(key: String): Long? {
        val value: JsonElement = get(key) ?: return null
        return if (value.isJsonPrimitive && value.asJsonPrimitive.isNumber) value.asLong else null
    }

    private fun errorJson(message: String): String {
        val json = JsonObject()
        json.addProperty("message", message)
        return gson.toJson(json)
    }
}
