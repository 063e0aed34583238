// Stand-in for the IDE: application.
package com.intellij.openapi.application

import javax.swing.SwingUtilities

object ApplicationManager {
  fun getApplication() = this
  fun invokeLater(runnable: Runnable) = SwingUtilities.invokeLater(runnable)
}
