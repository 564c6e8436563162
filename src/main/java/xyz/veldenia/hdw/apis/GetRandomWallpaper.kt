/*
 * Fetches one random wallpaper with Volley rather than the Retrofit APIService. It posts the
 * stored Android ID and skip-duplicate flag to GetRandomWallpaper.php under the server root kept
 * in preferences. The JSON envelope is read by hand, and only the nested WallpaperData object
 * becomes a WallpaperModel through Gson. A queued request ends in onSuccess with that model or
 * onFailure with null, delivered on Volley's callback thread.
 */
package xyz.veldenia.hdw.apis

import android.content.Context

import com.android.volley.toolbox.StringRequest
import com.google.gson.Gson

import org.json.JSONObject

import xyz.veldenia.hdw.models.WallpaperModel
import xyz.veldenia.hdw.utils.PreferenceUtils
import xyz.veldenia.hdw.volley.VolleySingleton

class GetRandomWallpaper(val context: Context) {

    fun callAPI(onSuccess: (WallpaperModel) -> Unit = {}, onFailure: (WallpaperModel?) -> Unit = {}) {
        try {
            val url = "${PreferenceUtils.getServerRootFromPref()}GetRandomWallpaper.php"
            // The anonymous subclass exists only to override getParams, which Volley calls while
            // building the POST body, so the preference values are read at send time rather than
            // when callAPI runs.
            val request = object: StringRequest(Method.POST, url, { response ->
                try {
                    if (response != null && response.isNotEmpty()) {
                        val jsonObject = JSONObject(response)
                        val responseCode = jsonObject.getInt("ResponseCode")
                        // Only code 111 calls onSuccess; any other code calls onFailure with null,
                        // as an empty body does below.
                        if (responseCode == 111) { // valid data
                            val responseData = jsonObject.getJSONObject("ResponseData")
                            val wallpaperJson = responseData.getJSONObject("WallpaperData")
                            val wallpaperModel = Gson().fromJson(wallpaperJson.toString(), WallpaperModel::class.java)
                            onSuccess(wallpaperModel)
                        } else {
                            onFailure(null)
                        }
                    } else {
                        onFailure(null)
                    }
                }
                catch (ex: Exception) {
                    ex.printStackTrace()
                    // Also reached when onSuccess itself throws, so that handler's failure is
                    // followed by a call to onFailure.
                    onFailure(null)
                }
            }, { error ->
                error?.printStackTrace()
                onFailure(null)
            }) {
                override fun getParams(): Map<String, String> {
                    val param = HashMap<String, String>()
                    param["AndroidId"] = PreferenceUtils.getAndroidIdFromPref(context)
                    param["IsSkipDuplicate"] = if (PreferenceUtils.getIsSkipDuplicateFromPref()) "1" else "0"
                    return param
                }
            }
            VolleySingleton.getInstance(context).addToRequestQueue(request)
        }
        catch (ex: Exception) {
            // Only setup errors land here, such as building the URL or queueing the request, and
            // in that case neither callback runs.
            ex.printStackTrace()
        }
    }
}
