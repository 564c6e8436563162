/*
 * Pairs a payload and a message with a NetworkState, and its companion factories each fix the
 * status.
 */
package xyz.veldenia.hdw.apis

data class Resource<out T>(val status: NetworkState, val data: T, val message: String) {
    companion object {


        fun <T> success(data: T, msg:String = ""): Resource<T> =
                Resource(NetworkState.SUCCESS, data, msg)

        /**
         * Unlike success and loading, error needs an explicit message.
         */
        fun <T> error(data: T, msg: String): Resource<T> =
            Resource(NetworkState.ERROR, data, msg)

        fun <T> loading(data: T): Resource<T> =
                Resource(NetworkState.LOADING, data, "")
    }
}
