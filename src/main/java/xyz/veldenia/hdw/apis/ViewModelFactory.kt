/*
 * Creates MainViewModel over a new MainRepository that wraps the given APIHelper. Asking for any
 * class that isAssignableFrom rejects throws IllegalArgumentException.
 */
package xyz.veldenia.hdw.apis

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory(private val apiHelper: APIHelper)  : ViewModelProvider.Factory {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        if (modelClass.isAssignableFrom(MainViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return MainViewModel(MainRepository(apiHelper)) as T
        }
        throw IllegalArgumentException("Unknown class name")
    }

}
