// Stand-in for the IDE: action keys.
package com.intellij.openapi.actionSystem.ex

import com.intellij.openapi.util.Key

object ActionUtil { @JvmField val TOOLTIP_TEXT = Key.create<String>("TOOLTIP_TEXT") }
