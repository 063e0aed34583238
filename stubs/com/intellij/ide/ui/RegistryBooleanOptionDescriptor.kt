// Stand-in for the IDE: restart, printed.
package com.intellij.ide.ui

import javax.swing.JComponent

/**
 * Only prints here; the IDE offers to restart.
 */
object RegistryBooleanOptionDescriptor { @JvmStatic fun suggestRestart(parent: JComponent?) = println("IDE: restart suggested") }
