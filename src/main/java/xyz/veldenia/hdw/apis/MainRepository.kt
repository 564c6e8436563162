package xyz.veldenia.hdw.apis

import xyz.veldenia.hdw.models.AppConfigModelInfoResponse
import xyz.veldenia.hdw.models.BaseResponse
import xyz.veldenia.hdw.models.CategoryResponse
import xyz.veldenia.hdw.models.RandomWallpaperResponse
import xyz.veldenia.hdw.models.WallpaperResponse

/**
 * Thin pass-through to APIHelper; every call forwards the caller's map unchanged as request
 * parameters and returns the BaseResponse as received, with no caching or error mapping here.
 */
class MainRepository(private val apiHelper: APIHelper) {

    /**
     * The payload is nullable, so callers must handle a response that carries no data.
     */
    suspend fun getAppConfig(map: HashMap<String, Any>): BaseResponse<AppConfigModelInfoResponse?> = apiHelper.getAppConfig(map)

    suspend fun addUpdateUserInfoAPI(map: HashMap<String, Any>): BaseResponse<Any?> = apiHelper.addUpdateUserInfoAPI(map)

    suspend fun getCategoryList(map: HashMap<String, Any>): BaseResponse<CategoryResponse?> = apiHelper.getCategoryList(map)

    /**
     * The three list calls below and this one share WallpaperResponse, so list screens can parse
     * them with one model.
     */
    suspend fun getWallpaperListByCategoryId(map: HashMap<String, Any>): BaseResponse<WallpaperResponse?> = apiHelper.getWallpaperListByCategoryId(map)
    suspend fun getRecentWallpaperList(map: HashMap<String, Any>): BaseResponse<WallpaperResponse?> = apiHelper.getRecentWallpaperList(map)

    suspend fun getPopularWallpaperList(map: HashMap<String, Any>): BaseResponse<WallpaperResponse?> = apiHelper.getPopularWallpaperList(map)
    suspend fun getRandomWallpaperList(map: HashMap<String, Any>): BaseResponse<WallpaperResponse?> = apiHelper.getRandomWallpaperList(map)

    suspend fun getRandomWallpaper(map: HashMap<String, Any>): BaseResponse<RandomWallpaperResponse?> = apiHelper.getRandomWallpaper(map)

    suspend fun reportWallpaper(map: HashMap<String, Any>): BaseResponse<Any?> = apiHelper.reportWallpaper(map)

    suspend fun updateWallpaperDownloadCount(map: HashMap<String, Any>): BaseResponse<Any?> = apiHelper.updateWallpaperDownloadCount(map)


}
