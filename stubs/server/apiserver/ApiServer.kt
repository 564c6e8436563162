// Stand-in for the app's PHP API server, which can't be had here; protocol worked out from the app's own code.
package apiserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.random.Random

/**
 * Serves the ten form-encoded POST endpoints the app calls (GetAppConfig.php, ...) at the root,
 * plus GET /images/<name> for the PNG files next to the data file. Data comes from [dataFile];
 * download counts, reports, users and random-wallpaper history live in memory only.
 */
class ApiServer(
    port: Int = Integer.getInteger("hdw.server.port", 8765),
    dataFile: File = File(System.getProperty("hdw.server.data", "stubs/server/data.json")),
    private val random: Random = Random.Default
) {
    private class Wallpaper(val id: String, val categoryId: String, val created: LocalDateTime, val json: JsonObject)

    private val lock = Any()
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val imagesDir: File = File(dataFile.absoluteFile.parentFile, "images")

    private val appConfig: JsonObject
    private val categories: List<JsonObject>
    private val wallpapers: List<Wallpaper>

    // Mutable state, guarded by [lock].
    private val downloadCounts = HashMap<String, Int>()
    private val reportList = ArrayList<Map<String, String>>()
    private val userMap = LinkedHashMap<String, Map<String, String>>()
    private val sentByAndroidId = HashMap<String, MutableSet<String>>()

    private val server: HttpServer =
        HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private var executor: ExecutorService? = null

    /** "http://127.0.0.1:<real port>/", always ending in '/'. */
    val rootUrl: String = "http://127.0.0.1:${server.address.port}/"

    /** Reports received by ReportWallpaper.php, oldest first (keys WallpaperId, Title, Description, AndroidId, IsLive). */
    val reports: List<Map<String, String>> get() = synchronized(lock) { reportList.toList() }

    /** Fields last sent to AddUpdateUserInfo.php by each AndroidId, with the server-assigned UserId. */
    val users: Map<String, Map<String, String>> get() = synchronized(lock) { LinkedHashMap(userMap) }

    /** Current download count of a wallpaper, or null for an unknown id. */
    fun downloadCount(wallpaperId: String): Int? = synchronized(lock) { downloadCounts[wallpaperId] }

    init {
        val root = dataFile.reader(StandardCharsets.UTF_8).use { gson.fromJson(it, JsonObject::class.java) }
            ?: error("$dataFile is empty")
        appConfig = root.getAsJsonObject("AppConfig") ?: error("$dataFile: AppConfig missing")
        categories = root.getAsJsonArray("Categories").map { it.asJsonObject }
        wallpapers = root.getAsJsonArray("Wallpapers").map { element ->
            val json = element.asJsonObject
            Wallpaper(json.str("WallpaperId"), json.str("CategoryId"),
                LocalDateTime.parse(json.str("CreatedDate"), DATE_FORMAT), json)
        }
        for (w in wallpapers) downloadCounts[w.id] = w.json.get("DownloadCount")?.asInt ?: 0
        server.createContext("/") { exchange -> handle(exchange) }
    }

    fun start(): ApiServer {
        val pool = Executors.newCachedThreadPool { r -> Thread(r, "hdw-api").apply { isDaemon = true } }
        executor = pool
        server.executor = pool
        server.start()
        return this
    }

    fun stop() {
        server.stop(0)
        executor?.shutdownNow()
    }

    // ---- HTTP plumbing ----

    private fun handle(exchange: HttpExchange) {
        try {
            val path = exchange.requestURI.path ?: "/"
            if (path.startsWith("/images/")) {
                serveImage(exchange, path.removePrefix("/images/"))
                return
            }
            val endpoint = path.removePrefix("/")
            if (endpoint !in ENDPOINTS) {
                sendText(exchange, 404, "Not found")
                return
            }
            val params = try {
                parseForm(exchange.requestBody.readBytes().toString(StandardCharsets.UTF_8))
            } catch (e: IllegalArgumentException) {
                sendText(exchange, 400, "Bad form body")
                return
            }
            val reply = synchronized(lock) { answer(endpoint, params) }
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(reply).toByteArray(StandardCharsets.UTF_8))
        } catch (e: Exception) {
            e.printStackTrace()
            try { sendText(exchange, 500, "Server error") } catch (ignored: Exception) { }
        } finally {
            exchange.close()
        }
    }

    private fun serveImage(exchange: HttpExchange, name: String) {
        val file = File(imagesDir, name)
        if (!NAME_PATTERN.matches(name) || !name.endsWith(".png") || !file.isFile) {
            sendText(exchange, 404, "Not found")
            return
        }
        send(exchange, 200, "image/png", file.readBytes())
    }

    private fun sendText(exchange: HttpExchange, code: Int, text: String) =
        send(exchange, code, "text/plain; charset=utf-8", text.toByteArray(StandardCharsets.UTF_8))

    private fun send(exchange: HttpExchange, code: Int, contentType: String, body: ByteArray) {
        exchange.responseHeaders.set("Content-Type", contentType)
        exchange.sendResponseHeaders(code, if (body.isEmpty()) -1L else body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun parseForm(body: String): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        for (pair in body.split('&')) {
            if (pair.isEmpty()) continue
            val eq = pair.indexOf('=')
            val key = if (eq < 0) pair else pair.substring(0, eq)
            val value = if (eq < 0) "" else pair.substring(eq + 1)
            map[URLDecoder.decode(key, StandardCharsets.UTF_8)] = URLDecoder.decode(value, StandardCharsets.UTF_8)
        }
        return map
    }

    // ---- Endpoints (called with [lock] held) ----

    private fun answer(endpoint: String, p: Map<String, String>): JsonObject = when (endpoint) {
        "GetAppConfig.php" -> ok("App config", obj("AppConfigInfo", copy(appConfig).apply {
            addProperty("ServerDateTime", LocalDateTime.now().format(DATE_FORMAT))
        }))
        "AddUpdateUserInfo.php" -> addUpdateUser(p)
        "GetCategoryList.php" -> ok("Category list", obj("CategoryList", JsonArray().apply {
            for (c in categories) add(categoryJson(c))
        }))
        "GetWallpaperListByCategoryId.php" -> {
            val categoryId = p["CategoryId"]?.trim().orEmpty()
            when {
                categoryId.isEmpty() -> fail("Missing CategoryId")
                categories.none { it.str("CategoryId") == categoryId } -> fail("Unknown category")
                else -> page(p, wallpapers.filter { it.categoryId == categoryId }.sortedWith(NEWEST_FIRST))
            }
        }
        "GetRecentWallpaperList.php" -> page(p, wallpapers.sortedWith(NEWEST_FIRST))
        "GetPopularWallpaperList.php" -> page(p, wallpapers.sortedWith(
            compareByDescending<Wallpaper> { downloadCounts[it.id] ?: 0 }.then(NEWEST_FIRST)))
        // One page of shuffled wallpapers; PageNo is not needed (the app only asks for page 0).
        "GetRandomWallpaperList.php" -> listReply(wallpapers.shuffled(random).take(PAGE_SIZE))
        "GetRandomWallpaper.php" -> randomWallpaper(p)
        "ReportWallpaper.php" -> withWallpaper(p) { w ->
            reportList += mapOf(
                "WallpaperId" to w.id,
                "Title" to p["Title"].orEmpty(),
                "Description" to p["Description"].orEmpty(),
                "AndroidId" to p["AndroidId"].orEmpty(),
                "IsLive" to p["IsLive"].orEmpty()
            )
            ok("Report submitted", JsonObject())
        }
        "UpdateWallpaperDownloadCount.php" -> withWallpaper(p) { w ->
            val count = (downloadCounts[w.id] ?: 0) + 1
            downloadCounts[w.id] = count
            ok("Download count updated", JsonObject().apply {
                addProperty("WallpaperId", w.id)
                addProperty("DownloadCount", count)
            })
        }
        else -> fail("Unknown request")
    }

    private fun addUpdateUser(p: Map<String, String>): JsonObject {
        val androidId = p["AndroidId"]?.trim().orEmpty()
        if (androidId.isEmpty()) return fail("Missing AndroidId")
        val old = userMap[androidId]
        val userId = old?.get("UserId") ?: (userMap.size + 1).toString()
        userMap[androidId] = LinkedHashMap(old.orEmpty()).apply {
            putAll(p)
            put("AndroidId", androidId)
            put("UserId", userId) // the app always sends 0; the server assigns the real id
        }
        return ok(if (old == null) "User info added" else "User info updated", obj("UserInfo", JsonObject().apply {
            addProperty("UserId", userId.toInt())
            addProperty("NotificationToken", p["NotificationToken"].orEmpty())
        }))
    }

    private fun randomWallpaper(p: Map<String, String>): JsonObject {
        val androidId = p["AndroidId"]?.trim().orEmpty()
        val skipDuplicate = p["IsSkipDuplicate"]?.trim() == "1"
        if (wallpapers.isEmpty()) return fail("No wallpapers")
        if (skipDuplicate && androidId.isEmpty()) return fail("Missing AndroidId")
        val sent = sentByAndroidId.getOrPut(androidId) { HashSet() }
        var candidates = if (skipDuplicate) wallpapers.filter { it.id !in sent } else wallpapers
        if (candidates.isEmpty()) { // every wallpaper was sent to this device: start over
            sent.clear()
            candidates = wallpapers
        }
        val pick = candidates.random(random)
        if (androidId.isNotEmpty()) sent += pick.id
        return ok("Random wallpaper", obj("WallpaperData", wallpaperJson(pick)))
    }

    private fun withWallpaper(p: Map<String, String>, action: (Wallpaper) -> JsonObject): JsonObject {
        val id = p["WallpaperId"]?.trim().orEmpty()
        if (id.isEmpty()) return fail("Missing WallpaperId")
        val wallpaper = wallpapers.firstOrNull { it.id == id } ?: return fail("Unknown wallpaper")
        return action(wallpaper)
    }

    private fun page(p: Map<String, String>, sorted: List<Wallpaper>): JsonObject {
        val pageNo = p["PageNo"]?.trim()?.toIntOrNull()
        if (pageNo == null || pageNo < 0) return fail("Invalid PageNo")
        val from = pageNo.toLong() * PAGE_SIZE
        if (pageNo > 0 && from >= sorted.size) return fail("No more wallpapers")
        return listReply(sorted.drop(from.toInt()).take(PAGE_SIZE))
    }

    private fun listReply(list: List<Wallpaper>) = ok("Wallpaper list", obj("WallpaperList", JsonArray().apply {
        for (w in list) add(wallpaperJson(w))
    }))

    // ---- JSON helpers ----

    private fun wallpaperJson(w: Wallpaper): JsonObject = copy(w.json).apply {
        absolutizeUrls(this)
        addProperty("DownloadCount", downloadCounts[w.id] ?: 0)
    }

    private fun categoryJson(c: JsonObject): JsonObject = copy(c).apply {
        absolutizeUrls(this)
        val id = c.str("CategoryId")
        addProperty("WallpaperCount", wallpapers.count { it.categoryId == id })
    }

    private fun absolutizeUrls(json: JsonObject) {
        for (key in URL_KEYS) {
            val url = json.get(key)?.takeUnless { it.isJsonNull }?.asString ?: continue
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                json.addProperty(key, rootUrl + url.removePrefix("/"))
            }
        }
    }

    private fun ok(status: String, data: JsonObject) = JsonObject().apply {
        addProperty("ResponseCode", OK_CODE)
        addProperty("ResponseStatus", status)
        add("ResponseData", data)
    }

    private fun fail(status: String) = JsonObject().apply {
        addProperty("ResponseCode", FAIL_CODE)
        addProperty("ResponseStatus", status)
    }

    /** Shallow copy: only top-level properties are ever replaced. */
    private fun copy(json: JsonObject) = JsonObject().also { c -> for ((k, v) in json.entrySet()) c.add(k, v) }

    private fun obj(key: String, value: JsonElement) = JsonObject().apply { add(key, value) }

    private fun JsonObject.str(key: String): String =
        get(key)?.takeUnless { it.isJsonNull }?.asString ?: error("data file: \"$key\" missing in $this")

    companion object {
        const val PAGE_SIZE = 15
        const val OK_CODE = "111"
        const val FAIL_CODE = "112"

        private val ENDPOINTS = setOf(
            "GetAppConfig.php", "AddUpdateUserInfo.php", "GetCategoryList.php",
            "GetWallpaperListByCategoryId.php", "GetRecentWallpaperList.php", "GetPopularWallpaperList.php",
            "GetRandomWallpaperList.php", "GetRandomWallpaper.php", "ReportWallpaper.php",
            "UpdateWallpaperDownloadCount.php"
        )
        private val URL_KEYS = listOf("SmallImageUrl", "MediumImageUrl", "LargeImageUrl")
        private val DATE_FORMAT: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        private val NAME_PATTERN = Regex("[A-Za-z0-9_-][A-Za-z0-9._-]*")
        private val NEWEST_FIRST = compareByDescending<Wallpaper> { it.created }.thenBy { it.id.toIntOrNull() ?: 0 }
    }
}

/** Runs the server alone until the process is killed (-Dhdw.server.port, -Dhdw.server.data). */
fun main() {
    val server = ApiServer().start()
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    println("HDW stand-in API server listening at ${server.rootUrl}")
    CountDownLatch(1).await()
}
