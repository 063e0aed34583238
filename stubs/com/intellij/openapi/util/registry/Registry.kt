// Stand-in for the IDE: registry, from system properties.
package com.intellij.openapi.util.registry

class Registry private constructor(private val key: String) {
  fun asBoolean() = values[key] ?: (System.getProperty(key) != "false")

  fun setValue(value: Boolean) = values.put(key, value)

  companion object {
    private val values = HashMap<String, Boolean>()
    @JvmStatic fun get(key: String) = Registry(key)
  }
}
