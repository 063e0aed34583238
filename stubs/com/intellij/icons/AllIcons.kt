// Stand-in for the IDE: icon names.
package com.intellij.icons

object AllIcons {
  object Actions { const val Close = "Close"; const val CloseHovered = "CloseHovered" }
  object Nodes { const val PpWeb = "PpWeb" }
}
