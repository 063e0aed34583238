// Stand-in for the Database plugin: texts and DBMS.
package com.intellij.database

import java.util.ResourceBundle

object DatabaseBundle { @JvmStatic fun message(key: String): String = ResourceBundle.getBundle("messages.DatabaseBundle").getString(key) }

enum class Dbms { POSTGRES }
