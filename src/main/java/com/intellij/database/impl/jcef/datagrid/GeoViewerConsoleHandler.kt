/*
 * Logs every browser console message at warn level, whatever its severity, source or line, and
 * returns true to mark it handled.
 */
package com.intellij.database.impl.jcef.datagrid

import org.cef.CefSettings
import org.cef.browser.CefBrowser
import org.cef.handler.CefDisplayHandlerAdapter

// Routes browser console output to the plugin log.
internal class GeoViewerConsoleHandler : CefDisplayHandlerAdapter() {
  override fun onConsoleMessage(browser: CefBrowser, level: CefSettings.LogSeverity, message: String, source: String, line: Int): Boolean {
    GeoViewerContent.LOG.warn(message)
    return true
  }
}
