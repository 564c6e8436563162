package xyz.veldenia.hdw.models

/**
 * ResponseData is null by default, so callers must null-check before reading the payload.
 */
data class BaseResponse<T>(val ResponseCode: String = "", val ResponseStatus: String = "", val ResponseData: T? = null)
