// Stand-in for the IDE: project, action base.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnActionEvent

class Project

abstract class DumbAwareAction {
  abstract fun getActionUpdateThread(): ActionUpdateThread
  /**
   * Abstract here, whereas AnAction's update has an empty default body.
   */
  abstract fun update(e: AnActionEvent)
  abstract fun actionPerformed(e: AnActionEvent)
}
