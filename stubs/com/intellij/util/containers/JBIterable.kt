// Stand-in for the IDE: iterables.
package com.intellij.util.containers

/**
 * Backed by a list and computed eagerly at each call, whereas the platform JBIterable is lazy.
 */
class JBIterable<E>(private val items: List<E>) : Iterable<E> by items {
  fun collect() = this
  fun asIterable() = this
  fun append(other: Iterable<E>) = JBIterable(items + other)
  fun <T> flatten(function: (E) -> Iterable<T>) = JBIterable(items.flatMap(function))
  fun filter(condition: (E) -> Boolean) = JBIterable(items.filter(condition))
  fun <T> filterMap(function: (E) -> T?) = JBIterable(items.mapNotNull(function))

  companion object { fun <E> of(vararg elements: E) = JBIterable(elements.toList()) }
}
