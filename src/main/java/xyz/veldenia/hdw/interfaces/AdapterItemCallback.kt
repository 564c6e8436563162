/*
 * Single-method callback that receives an Int position, named for adapter item clicks.
 */
package xyz.veldenia.hdw.interfaces

interface AdapterItemCallback {
    fun onAdapterItemClick(mPos: Int)
}
