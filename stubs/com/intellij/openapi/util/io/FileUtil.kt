// Stand-in for the IDE: file helpers.
package com.intellij.openapi.util.io

import java.io.InputStream

object FileUtil {
  fun loadTextAndClose(stream: InputStream) = stream.use { it.reader().readText() }
}
