/*
 * Wraps each repository call in a LiveData stream that emits a loading Resource first and then
 * exactly one success or error Resource. Every method runs its call inside a liveData builder on
 * Dispatchers.IO. Only the response code "111" is treated as success, and an empty responseStatus
 * is replaced by a localized fallback message. The caller's hashMap goes straight to the matching
 * repository method. getAppConfig also writes the received config to PreferenceUtils before it
 * emits success.
 */
package xyz.veldenia.hdw.apis

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import java.util.ArrayList
import java.util.HashMap
import kotlinx.coroutines.Dispatchers
import xyz.veldenia.hdw.R
import xyz.veldenia.hdw.models.AppConfigModelInfoResponse
import xyz.veldenia.hdw.models.CategoryModel
import xyz.veldenia.hdw.models.WallpaperModel
import xyz.veldenia.hdw.utils.PreferenceUtils

/**
 * Holds no state besides the repository, so each method call returns a new LiveData that makes its
 * own request. The builder block starts when that LiveData gets an active observer.
 */
class MainViewModel(
    private val mainRepository: MainRepository
) : ViewModel() {
    /**
     * Success carries the whole response object, not just appConfigInfo. It is emitted only when
     * the code is "111", responseData is non-null and appConfigInfo is non-null. Every other
     * outcome emits an error with the resolved message.
     */
    fun getAppConfig(
        context: Context,
        hashMap: HashMap<String, *>
    ): LiveData<Resource<AppConfigModelInfoResponse?>?> {
        // Running on Dispatchers.IO keeps the repository call and the preference write off the
        // main thread. emit switches back to deliver values to observers.
        return liveData(Dispatchers.IO) {
            // Loading is emitted with null data before the request, so observers can show progress
            // while the call is in flight.
            emit(Resource.loading(null))
            try {
                val responseObj = mainRepository.getAppConfig(hashMap)
                val errorType = responseObj.responseCode
                var message = responseObj.responseStatus
                // If responseStatus is "", message becomes the msg_something_went_wrong string. A
                // non-empty status is kept verbatim and only used by the error branches.
                if (message.isEmpty()) message = context.getString(R.string.msg_something_went_wrong)
                // Only the exact string "111" passes. For example, a responseCode of "112" or ""
                // skips straight to the final error branch.
                if (errorType == "111") {
                    val response = responseObj.responseData
                    if (response != null) {
                        val appConfigModel = response.appConfigInfo
                        // A response that arrives with code "111" but no appConfigInfo is reported
                        // as an error and nothing is saved. The save happens before the success
                        // emit, so observers that react to success can read the stored config.
                        if (appConfigModel != null) {
                            // Save app config to preferences
                            PreferenceUtils.setAppConfigToPref(appConfigModel)

                            // success
                            emit(Resource.success(response))
                        } else {
                            // failure
                            emit(Resource.error(null, message))
                        }
                    } else {
                        // failure
                        emit(Resource.error(null, message))
                    }
                } else {
                    // failure
                    emit(Resource.error(null, message))
                }
            } catch (e: Exception) {
                // Any exception from the repository call, including failures thrown while fetching
                // or reading the response, ends the stream with an error instead of propagating.
                e.printStackTrace()
                // A null exception message falls back to the literal text. An empty message is
                // passed through as "".
                emit(Resource.error(null, e.message ?: "Error Occurred!"))
            }
        }
    }

    /**
     * Success reports only true and ignores any responseData. Callers learn nothing beyond whether
     * the code was "111".
     */
    fun addUpdateUserInfoAPI(
        context: Context,
        hashMap: HashMap<String, *>
    ): LiveData<Resource<Boolean?>?> {
        return liveData(Dispatchers.IO) {
            // Resolved once before the request, so the empty-status path and the exception path
            // both use the same fallback text.
            val dSomeThingWrong = context.getString(R.string.msg_something_went_wrong)
            emit(Resource.loading(null))
            try {
                val responseObj = mainRepository.addUpdateUserInfoAPI(hashMap)
                val errorType = responseObj.responseCode
                var message = responseObj.responseStatus
                // Same empty-status rule as the other methods, using the pre-fetched string.
                if (message.isEmpty()) message = dSomeThingWrong
                if (errorType == "111") {
                    // success
                    emit(Resource.success(true))
                } else {
                    // failure
                    emit(Resource.error(null, message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Unlike the other methods, an exception message that is null or empty is replaced
                // with the localized text. For example, an exception with message "" yields
                // msg_something_went_wrong, where getAppConfig would emit "".
                val errorMsg = if (e.message.isNullOrEmpty()) dSomeThingWrong else e.message
                // The elvis only satisfies the nullable type of e.message for the Resource.error
                // parameter.
                emit(Resource.error(null, errorMsg ?: ""))
            }
        }
    }

    /**
     * An empty categoryList still counts as success and is emitted as an empty list. Only a null
     * list or null responseData becomes an error.
     */
    fun getCategoryList(
        context: Context,
        hashMap: HashMap<String, *>
    ): LiveData<Resource<ArrayList<CategoryModel>?>?> {
        return liveData(Dispatchers.IO) {
            emit(Resource.loading(null))
            try {
                val responseObj = mainRepository.getCategoryList(hashMap)
                val errorType = responseObj.responseCode
                var message = responseObj.responseStatus
                if (message.isEmpty()) message = context.getString(R.string.msg_something_went_wrong)
                // Same "111" check and nested null checks as getAppConfig, but nothing is
                // persisted on success.
                if (errorType == "111") {
                    val response = responseObj.responseData
                    if (response != null) {
                        val list = response.categoryList
                        if (list != null) {
                            // success
                            emit(Resource.success(list))
                        } else {
                            // failure
                            emit(Resource.error(null, message))
                        }
                    } else {
                        // failure
                        emit(Resource.error(null, message))
                    }
                } else {
                    // failure
                    emit(Resource.error(null, message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                emit(Resource.error(null, e.message ?: "Error Occurred!"))
            }
        }
    }

    /**
     * Follows the same flow as getCategoryList but reads wallpaperList from the response data.
     */
    fun getWallpaperListByCategoryId(
        context: Context,
        hashMap: HashMap<String, *>
    ): LiveData<Resource<ArrayList<WallpaperModel>?>?> {
        return liveData(Dispatchers.IO) {
            emit(Resource.loading(null))
            try {
                val responseObj = mainRepository.getWallpaperListByCategoryId(hashMap)
                val errorType = responseObj.responseCode
                var message = responseObj.responseStatus
                if (message.isEmpty()) message = context.getString(R.string.msg_something_went_wrong)
                // A non-"111" code, missing responseData or null wallpaperList each emit the same
                // error message. Observers cannot tell these three cases apart.
                if (errorType == "111") {
                    val response = responseObj.responseData
                    if (response != null) {
                        val list = response.wallpaperList
                        if (list != null) {
                            // success
                            emit(Resource.success(list))
                        } else {
                            // failure
                            emit(Resource.error(null, message))
                        }
                    } else {
                        // failure
                        emit(Resource.error(null, message))
                    }
                } else {
                    // failure
                    emit(Resource.error(null, message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // The literal fallback appears only when the exception carries no message.
                emit(Resource.error(null, e.message ?: "Error Occurred!"))
            }
        }
    }

    /**
     * Shares the wallpaperList response shape with the other wallpaper list calls. Only the
     * repository method differs.
     */
    fun getRecentWallpaperList(
        context: Context,
        hashMap: HashMap<String, *>
    ): LiveData<Resource<ArrayList<WallpaperModel>?>?> {
        return liveData(Dispatchers.IO) {
            emit(Resource.loading(null))
            try {
                val responseObj = mainRepository.getRecentWallpaperList(hashMap)
                val errorType = responseObj.responseCode
                var message = responseObj.responseStatus
                if (message.isEmpty()) message = context.getString(R.string.msg_something_went_wrong)
                // Same three-step gate: code "111", non-null responseData, non-null wallpaperList.
                if (errorType == "111") {
                    val response = responseObj.responseData
                    if (response != null) {
                        val list = response.wallpaperList
                        if (list != null) {
                            // success
                            emit(Resource.success(list))
                        } else {
                            // failure
                            emit(Resource.error(null, message))
                        }
                    } else {
                        // failure
                        emit(Resource.error(null, message))
                    }
                } else {
                    // failure
                    emit(Resource.error(null, message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                emit(Resource.error(null, e.message ?: "Error Occurred!"))
            }
        }
    }

    /**
     * Identical handling to getRecentWallpaperList, delegating to getPopularWallpaperList on the
     * repository.
     */
    fun getPopularWallpaperList(
        context: Context,
        hashMap: HashMap<String, *>
    ): LiveData<Resource<ArrayList<WallpaperModel>?>?> {
        return liveData(Dispatchers.IO) {
            emit(Resource.loading(null))
            try {
                val responseObj = mainRepository.getPopularWallpaperList(hashMap)
                val errorType = responseObj.responseCode
                var message = responseObj.responseStatus
                if (message.isEmpty()) message = context.getString(R.string.msg_something_went_wrong)
                // Success delivers the list object taken from the response. An empty list is a
                // success, not an error.
                if (errorType == "111") {
                    val response = responseObj.responseData
                    if (response != null) {
                        val list = response.wallpaperList
                        if (list != null) {
                            // success
                            emit(Resource.success(list))
                        } else {
                            // failure
                            emit(Resource.error(null, message))
                        }
                    } else {
                        // failure
                        emit(Resource.error(null, message))
                    }
                } else {
                    // failure
                    emit(Resource.error(null, message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                emit(Resource.error(null, e.message ?: "Error Occurred!"))
            }
        }
    }

    /**
     * Same flow again, delegating to getRandomWallpaperList. The caller's hashMap is the only
     * input that varies the request.
     */
    fun getRandomWallpaperList(
        context: Context,
        hashMap: HashMap<String, *>
    ): LiveData<Resource<ArrayList<WallpaperModel>?>?> {
        return liveData(Dispatchers.IO) {
            emit(Resource.loading(null))
            try {
                val responseObj = mainRepository.getRandomWallpaperList(hashMap)
                val errorType = responseObj.responseCode
                var message = responseObj.responseStatus
                if (message.isEmpty()) message = context.getString(R.string.msg_something_went_wrong)
                // Failure cases all fall back to the resolved message, so the UI sees the server
                // status text when one was sent.
                if (errorType == "111") {
                    val response = responseObj.responseData
                    if (response != null) {
                        val list = response.wallpaperList
                        if (list != null) {
                            // success
                            emit(Resource.success(list))
                        } else {
                            // failure
                            emit(Resource.error(null, message))
                        }
                    } else {
                        // failure
                        emit(Resource.error(null, message))
                    }
                } else {
                    // failure
                    emit(Resource.error(null, message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                emit(Resource.error(null, e.message ?: "Error Occurred!"))
            }
        }
    }

    /**
     * Returns a single WallpaperModel from wallpaperData rather than a list. A null wallpaperData
     * is reported as an error even when the code is "111".
     */
    fun getRandomWallpaper(
        context: Context,
        hashMap: HashMap<String, *>
    ): LiveData<Resource<WallpaperModel?>?> {
        return liveData(Dispatchers.IO) {
            emit(Resource.loading(null))
            try {
                val responseObj = mainRepository.getRandomWallpaper(hashMap)
                val errorType = responseObj.responseCode
                var message = responseObj.responseStatus
                if (message.isEmpty()) message = context.getString(R.string.msg_something_went_wrong)
                // Same code check as the list methods. The extracted value is the single object,
                // not a collection.
                if (errorType == "111") {
                    val response = responseObj.responseData
                    if (response != null) {
                        val wallpaperModel = response.wallpaperData
                        if (wallpaperModel != null) {
                            // success
                            emit(Resource.success(wallpaperModel))
                        } else {
                            // failure
                            emit(Resource.error(null, message))
                        }
                    } else {
                        // failure
                        emit(Resource.error(null, message))
                    }
                } else {
                    // failure
                    emit(Resource.error(null, message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                emit(Resource.error(null, e.message ?: "Error Occurred!"))
            }
        }
    }

    /**
     * The return type is a star-projected Resource, so observers get no typed payload. Success
     * uses the two-argument Resource.success with null data and the label_success string as its
     * message.
     */
    fun reportWallpaper(
        context: Context,
        hashMap: HashMap<String, *>
    ): LiveData<Resource<*>> {
        return liveData(Dispatchers.IO) {
            emit(Resource.loading(null))
            try {
                val responseObj = mainRepository.reportWallpaper(hashMap)
                val errorType = responseObj.responseCode
                var message = responseObj.responseStatus
                if (message.isEmpty()) message = context.getString(R.string.msg_something_went_wrong)
                // No responseData is inspected here. Code "111" alone is enough for success.
                if (errorType == "111") {
                    // success
                    emit(Resource.success(null,context.resources.getString(R.string.label_success)))
                } else {
                    // failure
                    emit(Resource.error(null, message))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                emit(Resource.error(null, e.message ?: "Error Occurred!"))
            }
        }
    }

    /**
     * Same shape as reportWallpaper: success holds null data plus the label_success text, and
     * failure carries the server status or the fallback.
     */
    fun updateWallpaperDownloadCount(
        context: Context,
        hashMap: HashMap<String, *>
    ): LiveData<Resource<*>> {
        return liveData(Dispatchers.IO) {
            emit(Resource.loading(null))
            try {
                val responseObj = mainRepository.updateWallpaperDownloadCount(hashMap)
                val errorType = responseObj.responseCode
                var message = responseObj.responseStatus
                if (message.isEmpty()) message = context.getString(R.string.msg_something_went_wrong)
                // Only the response code decides the outcome. Any response body is ignored.
                if (errorType == "111") {
                    // success
                    emit(Resource.success(null,context.resources.getString(R.string.label_success)))
                } else {
                    // failure
                    emit(Resource.error(null, message))
                }
            } catch (e: Exception) {
                // Exceptions here end the stream with an error just like the other calls, so a
                // failed count update only reaches observers of this LiveData.
                e.printStackTrace()
                emit(Resource.error(null, e.message ?: "Error Occurred!"))
            }
        }
    }
}
