package xyz.veldenia.hdw

import android.os.Looper
import android.provider.Settings
import java.io.File
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import xyz.veldenia.hdw.base.AppController
import xyz.veldenia.hdw.utils.PreferenceUtils

/**
 * A local API server for tests: each path answers the body its map gives (a missing path answers
 * 404), and every request is kept, in order, with its form body.
 */
class TestApiServer(val bodies: MutableMap<String, String> = mutableMapOf()) {
    val server = MockWebServer()
    /**
     * Synchronized because MockWebServer dispatches on its own threads while tests read on the
     * main thread. Readers copy it with toList() before iterating.
     */
    val requests: MutableList<RecordedRequest> = java.util.Collections.synchronizedList(mutableListOf())

    init {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                // Keys have no leading slash, as in "GetAppConfig.php". The map is read on every
                // request, so a test can change or remove a body between requests.
                val body = bodies[request.requestUrl!!.encodedPath.removePrefix("/")]
                    ?: return MockResponse().setResponseCode(404)
                return MockResponse().setBody(body)
            }
        }
        // Started in init so root is usable at once. shutdown() has to be called after each test.
        server.start()
    }

    /**
     * Ends with "/", so wallpapersJson can append file names directly.
     */
    val root: String get() = server.url("/").toString()

    /** Points the Firestore stand-in's AppConfig document at this server. */
    fun useAsFirestoreRoot() {
        val file = File.createTempFile("firestore", ".json")
        file.deleteOnExit()
        file.writeText("""{"AppConfig": [{"ServerRootV001": "$root"}]}""")
        // A JVM-wide property: it stays set for later tests in the same JVM until another server
        // overwrites it.
        System.setProperty("hdw.firestore.file", file.path)
    }

    /**
     * Stores this server as the API root, as the splash does, so screens opened directly use it;
     * also gives the device the ANDROID_ID that Robolectric's settings lack and a device has.
     */
    fun useAsStoredRoot() {
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, ANDROID_ID)
        PreferenceUtils.setServerRootToPref(root)
        AppController.initRetrofit(app)
    }

    /**
     * Returns one map per request to path, in arrival order. clone() reads the body without
     * consuming it, so this can be called repeatedly. A pair without "=" makes the destructuring
     * throw.
     */
    fun form(path: String): List<Map<String, String>> = requests.toList()
        .filter { it.requestUrl!!.encodedPath == "/$path" }
        .map { request ->
            request.body.clone().readUtf8().split("&").filter { it.isNotEmpty() }.associate {
                val (key, value) = it.split("=", limit = 2)
                java.net.URLDecoder.decode(key, "UTF-8") to java.net.URLDecoder.decode(value, "UTF-8")
            }
        }

    fun shutdown() = server.shutdown()
}

const val ANDROID_ID = "test-device"

/**
 * data is inserted as raw JSON, so a JSON null is passed as ok("null").
 */
fun ok(data: String) = """{"ResponseCode":"111","ResponseStatus":"OK","ResponseData":$data}"""

/**
 * Ids run from `from` to from + count - 1. For example, from 30 and count 30 give ids 30..59, with
 * images s30.png, m30.png and l30.png under root.
 */
fun wallpapersJson(root: String, from: Int, count: Int, categoryId: Int = 1) = (from until from + count)
    .joinToString(",", """{"WallpaperList":[""", "]}") {
        """{"WallpaperId":"$it","CategoryId":$categoryId,"CategoryName":"Nature","SmallImageUrl":"${root}s$it.png",""" +
            """"MediumImageUrl":"${root}m$it.png","LargeImageUrl":"${root}l$it.png","LargeImageWidth":1080,""" +
            """"LargeImageHeight":1920,"LargeImageSize":1572864,"ImageBackColor":"#336699"}"""
    }

/** Runs the main looper until the condition holds, letting background threads (Retrofit, Glide, Volley) finish. */
fun idleUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
    // The condition is checked before the deadline, so a condition that already holds returns
    // without idling.
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        assertTrue("timed out waiting", System.currentTimeMillis() < deadline)
        shadowOf(Looper.getMainLooper()).idle()
        // The sleep lets the worker threads post their results to the looper.
        Thread.sleep(10)
    }
}
