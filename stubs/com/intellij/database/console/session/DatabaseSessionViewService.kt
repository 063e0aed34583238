// Stand-in for the Database plugin: session views.
package com.intellij.database.console.session

import com.intellij.database.console.client.DatabaseSessionClientWithFile
import com.intellij.database.run.session.LogView
import com.intellij.execution.ui.RunnerLayoutUi

object DatabaseSessionViewService {
  private val views = HashMap<DatabaseSessionClientWithFile, LogView<DatabaseSessionClientWithFile>>()
  fun getInstance() = this
  fun getClientViewIfAny(client: DatabaseSessionClientWithFile) = views.getOrPut(client) { LogView(RunnerLayoutUi()) }
}
