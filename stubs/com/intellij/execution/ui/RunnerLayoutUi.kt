// Stand-in for the IDE: tabs, printed.
package com.intellij.execution.ui

import com.intellij.execution.ui.layout.PlaceInGrid
import com.intellij.openapi.util.Disposer
import com.intellij.ui.content.Content
import javax.swing.JComponent

class RunnerLayoutUi {
  private val contents = mutableListOf<Content>()

  /**
   * The component, icon and focusable arguments are dropped here, whereas the platform's content
   * keeps its component.
   */
  fun createContent(id: String, component: JComponent, displayName: String, icon: String, focusable: JComponent) = Content(id, displayName)
  fun findContent(key: String) = contents.find { it.name == key }
  fun selectAndFocus(content: Content, requestFocus: Boolean, forced: Boolean) = println("tab ${content.displayName}: selected")

  fun addContent(content: Content, defaultTabId: Int, place: PlaceInGrid, minimized: Boolean) {
    contents += content
    println("tab ${content.displayName}: added $place")
  }

  fun removeContent(content: Content, dispose: Boolean) = contents.remove(content).also {
    if (it) println("tab ${content.displayName}: removed")
    if (it && dispose) Disposer.dispose(content)
  }
}
