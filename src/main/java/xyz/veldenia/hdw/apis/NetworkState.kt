/*
 * Three request states that Resource stores in its status field.
 */
package xyz.veldenia.hdw.apis

enum class NetworkState {

    SUCCESS,ERROR,LOADING

}
