// Stand-in for the Database plugin: a console (none in the event).
package com.intellij.database.console

import com.intellij.database.console.client.DatabaseSessionClientWithFile
import com.intellij.openapi.actionSystem.AnActionEvent

class JdbcConsole : DatabaseSessionClientWithFile {
  /**
   * Always null here; the plugin looks the console up from the event.
   */
  companion object { fun findConsole(e: AnActionEvent): JdbcConsole? = null }
}
