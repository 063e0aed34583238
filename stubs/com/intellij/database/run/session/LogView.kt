// Stand-in for the Database plugin: session view.
package com.intellij.database.run.session

import com.intellij.execution.ui.RunnerLayoutUi

class LogView<C>(val ui: RunnerLayoutUi) {
  fun show(focus: Boolean, activate: Boolean) {}
}
