// Stand-in for the IDE: alarm, platform.
package com.intellij.util

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import javax.swing.Timer

class Alarm(threadToUse: ThreadToUse, parent: Disposable) : Disposable {
  enum class ThreadToUse { SWING_THREAD }

  init { Disposer.register(parent, this) }

  fun addRequest(request: Runnable, delayMillis: Int) = Timer(delayMillis) { pending -= it.source as Timer; request.run() }.run {
    isRepeats = false
    pending[this] = this@Alarm
    start()
  }

  fun cancelAllRequests() = pending.filterValues { it == this }.keys.forEach { it.stop(); pending -= it }

  override fun dispose() = cancelAllRequests()

  companion object { val pending = HashMap<Timer, Alarm>() }
}

object PlatformUtils { @JvmStatic fun isDataGrip() = System.getProperty("idea.platform.prefix") == "DataGrip" }
