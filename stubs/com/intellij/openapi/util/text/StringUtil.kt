// Stand-in for the IDE: string helpers.
package com.intellij.openapi.util.text

object StringUtil {
  fun parseInt(text: String?, defaultValue: Int) = text?.toIntOrNull() ?: defaultValue
  fun wrapWithDoubleQuote(text: String) = "\"$text\""
  /**
   * Escapes only backslash, double quote and newline, whereas the platform method also escapes
   * tab, carriage return and other control characters.
   */
  fun escapeStringCharacters(text: String) = text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")
}
