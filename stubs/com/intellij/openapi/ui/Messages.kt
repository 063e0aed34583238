// Stand-in for the IDE: dialogs, printed; answers from input.
package com.intellij.openapi.ui

import com.intellij.openapi.project.Project

object Messages {
  const val YES = 0
  val input = System.`in`.bufferedReader()

  @JvmStatic fun getCancelButton() = "Cancel"
  @JvmStatic fun getWarningIcon() = "Warning"
  @JvmStatic fun showWarningDialog(project: Project?, message: String, title: String) = println("dialog: [$title] $message")

  @JvmStatic fun showYesNoDialog(project: Project?, message: String, title: String, yesText: String, noText: String, icon: String): Int {
    println("dialog: [$title] $message [$yesText/$noText]")
    // The answer is a line read from standard input instead of a modal dialog. A line starting
    // with y gives YES and anything else gives 1.
    return if (input.readLine()?.trim()?.startsWith("y", true) == true) YES else YES + 1
  }
}
