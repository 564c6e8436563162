/*
 * Sealed base for data update events; its subclasses must share this package and module.
 */
package xyz.veldenia.hdw.events

sealed class DataUpdateEvents: EventListener
