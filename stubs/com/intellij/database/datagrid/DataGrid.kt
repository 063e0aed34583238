// Stand-in for the Database plugin: data grid from a TSV file, geo columns.
package com.intellij.database.datagrid

import com.intellij.database.Dbms
import com.intellij.database.console.client.DatabaseSessionClientWithFile
import com.intellij.database.data.types.GeoHelper
import com.intellij.database.run.ui.*
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.util.*
import com.intellij.util.containers.JBIterable
import java.io.File

class GridRow
data class GridColumn(val name: String, val typeName: String?)

data class ModelIndex<T>(val value: Int) {
  companion object { fun forRow(grid: DataGrid, row: Int) = ModelIndex<GridRow>(row) }
}

interface GridModel<R, C> {
  fun getColumn(column: ModelIndex<C>): C?
  fun getValueAt(row: ModelIndex<R>, column: ModelIndex<C>): Any?
}

class GridRequestSource {
  interface RequestPlace
}

interface DataGridListener {
  fun onSelectionChanged(dataGrid: DataGrid) {}
  fun onContentChanged(dataGrid: DataGrid, place: GridRequestSource.RequestPlace?) {}
}

object GridUtil { @JvmStatic fun getDataGrid(dataContext: DataContext) = dataContext.grid }

object DataGridUtil {
  fun getDbms(grid: DataGrid) = grid.dbms
  fun getDataGridClient(grid: DataGrid) = grid.client
}

open class DataGrid(val dbms: Dbms, val client: DatabaseSessionClientWithFile?) : UserDataHolder(), GridModel<GridRow, GridColumn>, Disposable {
  private var columns = listOf<GridColumn>()
  private var rows = listOf<List<String?>>()
  protected var columnModelCount = 0L
  private val listeners = mutableListOf<DataGridListener>()
  val selectionModel = SelectionModel()
  val visibleRows get() = indices<GridRow>(rows.indices)
  val visibleColumns get() = indices<GridColumn>(columns.indices)

  private fun <T> indices(list: Iterable<Int>) = JBIterable(list.map { ModelIndex<T>(it) })
  /**
   * Returns the grid itself for every access type, where the plugin's grid can give a different
   * model per DataAccessType.
   */
  fun getDataModel(type: DataAccessType): GridModel<GridRow, GridColumn> = this
  override fun getColumn(column: ModelIndex<GridColumn>) = columns.getOrNull(column.value)
  override fun getValueAt(row: ModelIndex<GridRow>, column: ModelIndex<GridColumn>) = rows[row.value].getOrNull(column.value)
  override fun dispose() {}

  fun addDataGridListener(listener: DataGridListener, parent: Disposable) {
    listeners += listener
    Disposer.register(parent) { listeners -= listener }
  }

  fun load(file: File) {
    val lines = file.readLines().filter { it.isNotBlank() }.map { line -> line.split('\t').map { it.ifEmpty { null } } }
    val header = lines[0].map { GridColumn(it!!.substringBefore(':'), it.substringAfter(':', "").ifEmpty { null }) }
    if (header != columns) columnModelCount++
    columns = header
    rows = lines.drop(1)
    listeners.toList().forEach { it.onContentChanged(this, null) }
  }

  inner class SelectionModel {
    private var selected = listOf<Int>()
    val selectedRows get() = indices<GridRow>(selected)
    /**
     * The scroll flag is ignored here, while the plugin's selection model can scroll to the row.
     */
    fun setRowSelection(row: ModelIndex<GridRow>, scroll: Boolean) = setSelection(listOf(row.value))

    fun setSelection(rows: List<Int>) {
      selected = rows
      println("grid: selected rows $rows")
      listeners.toList().forEach { it.onSelectionChanged(this@DataGrid) }
    }
  }
}

class ResultGrid(dbms: Dbms, client: DatabaseSessionClientWithFile?) : DataGrid(dbms, client), ColumnModelModification {
  override val columnModelModificationTracker = ModificationTracker { columnModelCount }
}

object GeoViewer {
  private val wkt = Regex("(?i)^(SRID=\\d+;)?\\s*(MULTI)?(POINT|LINESTRING|POLYGON)\\s*\\(")
  private val lon = Regex("(?i)(.*?)(lon|lng|longitude)")

  @JvmStatic fun hasApplicableColumns(grid: DataGrid) = collectGeoColumns(grid).any() || collectCoordinateColumns(grid).any()

  fun collectGeoColumns(grid: DataGrid) = grid.visibleColumns.asIterable().filter { c ->
    val values = grid.visibleRows.asIterable().mapNotNull { grid.getValueAt(it, c) }
    grid.getColumn(c)?.typeName?.let { GeoHelper.EP.forDbms(grid.dbms).isGeoType(it) } == true ||
    values.isNotEmpty() && values.all { wkt.containsMatchIn(it) }
  }

  fun collectCoordinateColumns(grid: DataGrid): JBIterable<Pair<ModelIndex<GridColumn>, ModelIndex<GridColumn>>> {
    val columns = grid.visibleColumns.asIterable()
    return columns.filterMap { c ->
      val prefix = lon.matchEntire(grid.getColumn(c)!!.name)?.groupValues?.get(1) ?: return@filterMap null
      columns.find { Regex("(?i)" + Regex.escape(prefix) + "(lat|latitude)").matches(grid.getColumn(it)!!.name) }?.let { c to it }
    }
  }

  fun toWkt(value: Any?, helper: GeoHelper, column: GridColumn) = value?.let { helper.toEWkt(it.toString()) }
}
