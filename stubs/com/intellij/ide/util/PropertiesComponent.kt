// Stand-in for the IDE: stored settings.
package com.intellij.ide.util

object PropertiesComponent {
  /**
   * Values live only in memory for one run, unlike the IDE's PropertiesComponent, which persists
   * them.
   */
  private val values = HashMap<String, String>()
  fun getInstance() = this
  fun getValue(name: String, defaultValue: String) = values[name] ?: defaultValue

  fun setValue(name: String, value: String, defaultValue: String) = if (value == defaultValue) values.remove(name) else values.put(name, value)
}
