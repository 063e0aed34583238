// Stand-in for the IDE: colours, light theme.
package com.intellij.ui

import java.awt.Color

object ColorUtil { fun toHtmlColor(c: Color) = "#%02x%02x%02x".format(c.red, c.green, c.blue) }

/**
 * Always true here; the IDE follows the current theme.
 */
object JBColor { fun isBright() = true }
