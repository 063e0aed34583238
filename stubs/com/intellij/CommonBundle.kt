// Stand-in for the IDE: common texts, by key.
package com.intellij

/**
 * Returns the key itself; the IDE returns the localized text.
 */
object CommonBundle { fun message(key: String) = key }
