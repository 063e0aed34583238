package com.intellij.database.impl.jcef.datagrid

internal val sridPattern: Regex = Regex("^srid=(\\d+);", RegexOption.IGNORE_CASE)
