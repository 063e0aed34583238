// Stand-in for the IDE: action events.
package com.intellij.openapi.actionSystem

import com.intellij.database.datagrid.DataGrid
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.UserDataHolder

enum class ActionUpdateThread { BGT }

/**
 * Holds only a grid, whereas the platform's DataContext is an interface queried by data keys.
 */
class DataContext(val grid: DataGrid?)

class AnActionEvent(val project: Project?, val dataContext: DataContext, val presentation: Presentation)

class Presentation(private val text: String) : UserDataHolder() {
  var visible = true
  var enabled = true

  fun setEnabledAndVisible(value: Boolean) {
    enabled = value
    visible = value
  }

  fun <T> putClientProperty(key: Key<T>, value: T?) = putUserData(key, value)

  override fun toString() = "$text: " + (if (!visible) "hidden" else if (enabled) "enabled" else "disabled") +
                            (getUserData(ActionUtil.TOOLTIP_TEXT)?.let { " ($it)" } ?: "")
}
