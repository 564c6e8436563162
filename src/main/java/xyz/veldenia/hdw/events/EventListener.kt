/*
 * Sealed marker interface; its implementors must live in this package and module.
 */
package xyz.veldenia.hdw.events

sealed interface EventListener
