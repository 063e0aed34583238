// Stand-in for the IDE: runs the plug-in on a grid file and typed commands.
package com.intellij.ide

import com.intellij.database.Dbms
import com.intellij.database.console.JdbcConsole
import com.intellij.database.datagrid.ResultGrid
import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.project.*
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.ui.jcef.JBCefBrowserBase
import com.intellij.util.Alarm
import java.io.File
import javax.swing.SwingUtilities

fun main(args: Array<String>) {
  val grid = ResultGrid(Dbms.POSTGRES, if ("popup" in args) null else JdbcConsole())
  grid.load(File(args[0]))
  val loader = Thread.currentThread().contextClassLoader
  val plugin = loader.getResource("META-INF/plugin.xml")!!.readText()
  val actions = Regex("class=\"(.+?)\" text=\"(.+?)\"").findAll(plugin).map {
    loader.loadClass(it.groupValues[1]).getDeclaredConstructor().newInstance() as DumbAwareAction to Presentation(it.groupValues[2])
  }.toList()
  val event = { p: Presentation -> AnActionEvent(Project(), DataContext(grid), p) }
  while (true) {
    val line = Messages.input.readLine()?.trim() ?: break
    val arg = line.substringAfter(' ', "")
    val page = JBCefBrowserBase.open.lastOrNull()
    SwingUtilities.invokeAndWait {
      when (line.substringBefore(' ')) {
        "update" -> actions.forEach { (action, p) -> action.update(event(p)); println(p) }
        "show" -> actions[0].let { (action, p) -> action.actionPerformed(event(p)) }
        "close" -> actions[1].let { (action, p) -> action.actionPerformed(event(p)) }
        "select" -> grid.selectionModel.setSelection(arg.split(' ').filter { it.isNotEmpty() }.map { it.toInt() })
        "click" -> page?.callBridge("selectInTable", arg)
        "layer" -> page?.callBridge("storeLayer", arg)
        "console" -> page?.console(arg)
        "load" -> grid.load(File(arg))
        "cancel" -> JBPopupFactory.shown?.cancel()
      }
    }
    var busy = true
    while (busy) {
      Thread.sleep(50)
      SwingUtilities.invokeAndWait { busy = Alarm.pending.isNotEmpty() }
    }
  }
}
