// Stand-in for the Database plugin: result view types.
package com.intellij.database.run.ui

import com.intellij.openapi.util.ModificationTracker

interface ColumnModelModification {
  val columnModelModificationTracker: ModificationTracker
}

enum class DataAccessType { DATABASE_DATA }
