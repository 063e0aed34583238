// Stand-in for JCEF in the IDE: prints the scripts it runs.
package com.intellij.ui.jcef

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.registry.Registry
import java.lang.reflect.Proxy
import javax.swing.*
import org.cef.CefSettings
import org.cef.browser.*
import org.cef.handler.*

object JBCefApp { @JvmStatic fun isSupported() = Registry.get("ide.browser.jcef.enabled").asBoolean() }

open class JBCefBrowserBase : Disposable {
  val jbCefClient get() = this
  private val displayHandlers = mutableListOf<CefDisplayHandler>()
  private val loadHandlers = mutableListOf<CefLoadHandler>()
  val component: JComponent = JPanel()
  val queries = mutableListOf<JBCefJSQuery>()
  private val scripts = mutableListOf<String>()
  private var url = "about:blank"
  private val frame = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CefFrame::class.java)) { _, _, _ -> null } as CefFrame
  /**
   * Every CefBrowser call returns the current url, and only executeJavaScript has an effect,
   * printing and keeping the script; nothing is rendered.
   */
  val cefBrowser = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CefBrowser::class.java)) { _, method, args ->
    if (method.name == "executeJavaScript") println("js> ${args[0]}".also { scripts += args[0] as String })
    url
  } as CefBrowser

  init { open += this }

  fun addDisplayHandler(handler: CefDisplayHandler, browser: CefBrowser) = displayHandlers.add(handler)
  fun addLoadHandler(handler: CefLoadHandler, browser: CefBrowser) = loadHandlers.add(handler)

  fun loadHTML(html: String, url: String = "about:blank") {
    this.url = url
    println("page: $url, " + (html.lines().find { "let defaultLayer" in it }?.trim() ?: html))
    // Load end is reported on the next Swing event with status 200, only while not disposed, and
    // nothing is fetched or drawn.
    SwingUtilities.invokeLater { if (this in open) loadHandlers.forEach { it.onLoadEnd(cefBrowser, frame, 200) } }
  }

  fun callBridge(function: String, arg: String) {
    val query = scripts.firstNotNullOfOrNull { Regex("$function: function\\(arg\\) \\{jsQuery(\\d+)").find(it) } ?: return println("page: no dg.$function")
    queries[query.groupValues[1].toInt()].handler(arg)
  }

  fun console(text: String) = displayHandlers.forEach { it.onConsoleMessage(cefBrowser, CefSettings.LogSeverity.LOGSEVERITY_INFO, text, url, 0) }

  override fun dispose() {
    open -= this
    println("browser: disposed")
  }

  companion object { val open = mutableListOf<JBCefBrowserBase>() }
}

class JBCefBrowser : JBCefBrowserBase()

class JBCefJSQuery private constructor(private val browser: JBCefBrowserBase) {
  var handler: (String) -> Any? = {}
  fun addHandler(handler: (String) -> Any?) { this.handler = handler }
  fun inject(param: String) = "jsQuery${browser.queries.indexOf(this)}($param)"

  companion object {
    fun create(browser: JBCefBrowserBase) = JBCefJSQuery(browser).also { browser.queries += it }
  }
}
