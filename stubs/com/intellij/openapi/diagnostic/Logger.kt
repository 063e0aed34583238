// Stand-in for the IDE: log, printed.
package com.intellij.openapi.diagnostic

class Logger(private val name: String) {
  /**
   * Prints to stdout; the IDE logger writes to its log.
   */
  fun warn(message: String) = println("log: WARN [$name] $message")

  companion object { fun getInstance(c: Class<*>) = Logger(c.simpleName) }
}
