// Stand-in for the Database plugin: value to text.
package com.intellij.database.dbimport

import com.intellij.database.data.types.BaseConversionGraph
import com.intellij.database.datagrid.GridColumn

class ObjectToTextConverter(graph: BaseConversionGraph) {
  fun convert(value: Any?, column: GridColumn): String? = value?.toString()
}
