// Stand-in for the IDE: disposer, keys, trackers.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable

object Disposer {
  private val children = HashMap<Disposable, MutableList<Disposable>>()
  fun register(parent: Disposable, child: Disposable) = children.getOrPut(parent) { mutableListOf() }.add(child)
  fun dispose(disposable: Disposable) {
    // A child disposed on its own stays in its parent's list and is disposed again with the
    // parent, whereas the platform Disposer disposes each object once.
    children.remove(disposable)?.asReversed()?.forEach(::dispose)
    disposable.dispose()
  }
}

data class Key<T>(val name: String) {
  companion object { fun <T> create(name: String) = Key<T>(name) }
}

fun interface ModificationTracker {
  fun getModificationCount(): Long

  companion object {
    @JvmField val NEVER_CHANGED = ModificationTracker { 0 }
  }
}

open class UserDataHolder {
  private val userData = HashMap<Key<*>, Any?>()
  @Suppress("UNCHECKED_CAST")
  fun <T> getUserData(key: Key<T>) = userData[key] as T?
  fun <T> putUserData(key: Key<T>, value: T?) = userData.put(key, value)
}
