/*
 * Declares the Retrofit endpoints. Each suspend method sends a form-url-encoded POST to a PHP
 * script named relative to the Retrofit base URL, with the map's entries as form fields, and
 * decodes the body into BaseResponse of the matching payload type. Endpoints whose payload the app
 * does not read use BaseResponse<Any>.
 */
package xyz.veldenia.hdw.apis

import java.util.HashMap

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

import xyz.veldenia.hdw.models.AppConfigModelInfoResponse
import xyz.veldenia.hdw.models.BaseResponse
import xyz.veldenia.hdw.models.CategoryResponse
import xyz.veldenia.hdw.models.RandomWallpaperResponse
import xyz.veldenia.hdw.models.WallpaperResponse

interface APIService {
    @FormUrlEncoded
    @POST("GetAppConfig.php")
    suspend fun getAppConfig(@FieldMap hashMap: HashMap<String, Any>): BaseResponse<AppConfigModelInfoResponse>

    @FormUrlEncoded
    @POST("AddUpdateUserInfo.php")
    suspend fun addUpdateUserInfoAPI(@FieldMap hashMap: HashMap<String, Any>): BaseResponse<Any>

    @FormUrlEncoded
    @POST("GetCategoryList.php")
    suspend fun getCategoryList(@FieldMap hashMap: HashMap<String, Any>): BaseResponse<CategoryResponse>

    @FormUrlEncoded
    @POST("GetWallpaperListByCategoryId.php")
    suspend fun getWallpaperListByCategoryId(@FieldMap hashMap: HashMap<String, Any>): BaseResponse<WallpaperResponse>

    @FormUrlEncoded
    @POST("GetRecentWallpaperList.php")
    suspend fun getRecentWallpaperList(@FieldMap hashMap: HashMap<String, Any>): BaseResponse<WallpaperResponse>

    @FormUrlEncoded
    @POST("GetPopularWallpaperList.php")
    suspend fun getPopularWallpaperList(@FieldMap hashMap: HashMap<String, Any>): BaseResponse<WallpaperResponse>

    @FormUrlEncoded
    @POST("GetRandomWallpaperList.php")
    suspend fun getRandomWallpaperList(@FieldMap hashMap: HashMap<String, Any>): BaseResponse<WallpaperResponse>

    @FormUrlEncoded
    @POST("GetRandomWallpaper.php")
    suspend fun getRandomWallpaper(@FieldMap hashMap: HashMap<String, Any>): BaseResponse<RandomWallpaperResponse>

    @FormUrlEncoded
    @POST("ReportWallpaper.php")
    suspend fun reportWallpaper(@FieldMap hashMap: HashMap<String, Any>): BaseResponse<Any>

    @FormUrlEncoded
    @POST("UpdateWallpaperDownloadCount.php")
    suspend fun updateWallpaperDownloadCount(@FieldMap hashMap: HashMap<String, Any>): BaseResponse<Any>

}
