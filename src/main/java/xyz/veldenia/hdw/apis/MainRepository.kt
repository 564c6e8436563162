/*
 * Passes each request's parameter map from the caller straight to the matching APIHelper suspend
 * call and returns that call's BaseResponse unchanged. Every method casts its star-projected map
 * to HashMap<String, Any> before the call. The repository keeps no state of its own beyond the
 * helper it was built with.
 */
package xyz.veldenia.hdw.apis

import xyz.veldenia.hdw.models.AppConfigModelInfoResponse
import xyz.veldenia.hdw.models.BaseResponse
import xyz.veldenia.hdw.models.CategoryResponse
import xyz.veldenia.hdw.models.RandomWallpaperResponse
import xyz.veldenia.hdw.models.WallpaperResponse

/**
 * Covers every map cast below. Generic type arguments are erased at runtime, so a cast of
 * HashMap<String, *> to HashMap<String, Any> cannot fail at runtime, whatever value types the map
 * holds.
 */
@Suppress("UNCHECKED_CAST")
class MainRepository(private val apiHelper: APIHelper) {

    /**
     * Callers may pass a map with any value type, such as HashMap<String, String>. The same map
     * object goes on to the helper.
     */
    suspend fun getAppConfig(map: HashMap<String, *>): BaseResponse<AppConfigModelInfoResponse?> = apiHelper.getAppConfig(map as HashMap<String, Any>)

    suspend fun addUpdateUserInfoAPI(map: HashMap<String, *>): BaseResponse<Any?> = apiHelper.addUpdateUserInfoAPI(map as HashMap<String, Any>)

    suspend fun getCategoryList(map: HashMap<String, *>): BaseResponse<CategoryResponse?> = apiHelper.getCategoryList(map as HashMap<String, Any>)

    /**
     * These four wallpaper list calls share the WallpaperResponse payload and differ only in which
     * helper endpoint they reach.
     */
    suspend fun getWallpaperListByCategoryId(map: HashMap<String, *>): BaseResponse<WallpaperResponse?> = apiHelper.getWallpaperListByCategoryId(map as HashMap<String, Any>)
    suspend fun getRecentWallpaperList(map: HashMap<String, *>): BaseResponse<WallpaperResponse?> = apiHelper.getRecentWallpaperList(map as HashMap<String, Any>)

    suspend fun getPopularWallpaperList(map: HashMap<String, *>): BaseResponse<WallpaperResponse?> = apiHelper.getPopularWallpaperList(map as HashMap<String, Any>)
    suspend fun getRandomWallpaperList(map: HashMap<String, *>): BaseResponse<WallpaperResponse?> = apiHelper.getRandomWallpaperList(map as HashMap<String, Any>)

    suspend fun getRandomWallpaper(map: HashMap<String, *>): BaseResponse<RandomWallpaperResponse?> = apiHelper.getRandomWallpaper(map as HashMap<String, Any>)

    suspend fun reportWallpaper(map: HashMap<String, *>): BaseResponse<Any?> = apiHelper.reportWallpaper(map as HashMap<String, Any>)

    suspend fun updateWallpaperDownloadCount(map: HashMap<String, *>): BaseResponse<Any?> = apiHelper.updateWallpaperDownloadCount(map as HashMap<String, Any>)


}
