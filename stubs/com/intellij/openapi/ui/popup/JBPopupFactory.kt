// Stand-in for the IDE: popups, printed.
package com.intellij.openapi.ui.popup

import com.intellij.openapi.actionSystem.DataContext
import javax.swing.JComponent

class IconButton(tooltip: String, icon: String, hoveredIcon: String)

class LightweightWindowEvent

interface JBPopupListener {
  fun onClosed(event: LightweightWindowEvent)
}

class JBPopup {
  private var title = ""
  private val listeners = mutableListOf<JBPopupListener>()
  fun setCancelOnClickOutside(value: Boolean) {}
  fun setCancelOnWindowDeactivation(value: Boolean) {}
  fun setTitle(value: String) { title = value }
  fun setResizable(value: Boolean) {}
  fun setMovable(value: Boolean) {}
  fun setRequestFocus(value: Boolean) {}
  fun setCancelButton(button: IconButton) {}
  fun addListener(listener: JBPopupListener) { listeners += listener }
  /**
   * Returns the same object, so builder and popup are one here, whereas the platform builder
   * creates a new JBPopup.
   */
  fun createPopup() = this

  fun showInBestPositionFor(dataContext: DataContext) {
    JBPopupFactory.shown = this
    println("popup: $title shown")
  }

  fun cancel() {
    JBPopupFactory.shown = null
    println("popup: $title closed")
    listeners.forEach { it.onClosed(LightweightWindowEvent()) }
  }
}

object JBPopupFactory {
  var shown: JBPopup? = null
  fun getInstance() = this
  fun createComponentPopupBuilder(component: JComponent, focusable: JComponent) = JBPopup()
}
