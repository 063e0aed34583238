// Stand-in for the IDE: disposable.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}
