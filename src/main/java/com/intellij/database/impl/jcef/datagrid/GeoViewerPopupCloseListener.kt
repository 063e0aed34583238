/*
 * Disposes the viewer when its popup closes, which also releases the browser and alarm registered
 * under the viewer.
 */
package com.intellij.database.impl.jcef.datagrid

import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.util.Disposer

// Disposes the viewer once its popup is closed.
internal class GeoViewerPopupCloseListener(private val viewer: GeoViewerContent) : JBPopupListener {
  override fun onClosed(event: LightweightWindowEvent) {
    Disposer.dispose(viewer)
  }
}
