// Stand-in for the IDE: light colour scheme.
package com.intellij.openapi.editor.colors

import java.awt.Color

object EditorColorsManager {
  val globalScheme = EditorColorsScheme()
  fun getInstance() = this
}

class EditorColorsScheme {
  /**
   * Fixed white here; the IDE takes it from the current scheme.
   */
  val defaultBackground: Color = Color.WHITE
}
