/*
 * Wraps APIService with one suspend method per endpoint, each forwarding its form-field map
 * unchanged and returning the decoded BaseResponse, so callers depend on this class rather than on
 * the Retrofit interface. It adds no state, retries or error handling. Whatever the underlying
 * call throws reaches the caller, and every method must be called from a coroutine.
 */
package xyz.veldenia.hdw.apis

import java.util.HashMap

import xyz.veldenia.hdw.models.AppConfigModelInfoResponse
import xyz.veldenia.hdw.models.BaseResponse
import xyz.veldenia.hdw.models.CategoryResponse
import xyz.veldenia.hdw.models.RandomWallpaperResponse
import xyz.veldenia.hdw.models.WallpaperResponse

class APIHelper(private val apiService: APIService) {

    suspend fun getAppConfig(hashMap: HashMap<String, Any>): BaseResponse<AppConfigModelInfoResponse> =
        apiService.getAppConfig(hashMap)

    suspend fun addUpdateUserInfoAPI(hashMap: HashMap<String, Any>): BaseResponse<Any> =
        apiService.addUpdateUserInfoAPI(hashMap)

    suspend fun getCategoryList(hashMap: HashMap<String, Any>): BaseResponse<CategoryResponse> =
        apiService.getCategoryList(hashMap)

    suspend fun getWallpaperListByCategoryId(hashMap: HashMap<String, Any>): BaseResponse<WallpaperResponse> =
        apiService.getWallpaperListByCategoryId(hashMap)

    suspend fun getRecentWallpaperList(hashMap: HashMap<String, Any>): BaseResponse<WallpaperResponse> =
        apiService.getRecentWallpaperList(hashMap)

    suspend fun getPopularWallpaperList(hashMap: HashMap<String, Any>): BaseResponse<WallpaperResponse> =
        apiService.getPopularWallpaperList(hashMap)

    suspend fun getRandomWallpaperList(hashMap: HashMap<String, Any>): BaseResponse<WallpaperResponse> =
        apiService.getRandomWallpaperList(hashMap)

    /**
     * Returns a RandomWallpaperResponse, while getRandomWallpaperList returns a WallpaperResponse;
     * GetRandomWallpaper posts to the same GetRandomWallpaper.php through Volley instead of
     * through this path.
     */
    suspend fun getRandomWallpaper(hashMap: HashMap<String, Any>): BaseResponse<RandomWallpaperResponse> =
        apiService.getRandomWallpaper(hashMap)

    suspend fun reportWallpaper(hashMap: HashMap<String, Any>): BaseResponse<Any> =
        apiService.reportWallpaper(hashMap)

    suspend fun updateWallpaperDownloadCount(hashMap: HashMap<String, Any>): BaseResponse<Any> =
        apiService.updateWallpaperDownloadCount(hashMap)

}
