// Stand-in for the IDE: tab content.
package com.intellij.ui.content

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.UserDataHolder

class Content(val name: String, val displayName: String) : UserDataHolder(), Disposable {
  override fun dispose() {}
}
