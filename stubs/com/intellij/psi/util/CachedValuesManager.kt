// Stand-in for the IDE: cached values.
package com.intellij.psi.util

import com.intellij.openapi.project.Project
import com.intellij.openapi.util.*

fun interface CachedValueProvider<T> {
  fun compute(): Result<T>

  class Result<T>(val value: T, vararg val dependencies: ModificationTracker) {
    companion object { @JvmStatic fun <T> create(value: T, vararg dependencies: ModificationTracker) = Result(value, *dependencies) }
  }
}

object CachedValuesManager {
  @JvmStatic fun getManager(project: Project) = this

  fun <T> getCachedValue(holder: UserDataHolder, provider: CachedValueProvider<T>): T {
    val key = Key.create<Pair<CachedValueProvider.Result<T>, List<Long>>>(provider.javaClass.name)
    val counts = { result: CachedValueProvider.Result<T> -> result.dependencies.map { it.getModificationCount() } }
    val cached = holder.getUserData(key)?.takeIf { counts(it.first) == it.second }?.first
    return (cached ?: provider.compute().also { holder.putUserData(key, it to counts(it)) }).value
  }
}
