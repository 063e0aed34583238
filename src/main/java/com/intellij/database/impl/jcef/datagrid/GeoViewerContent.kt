/*
 * Shows grid geometry on a map drawn by an HTML page in an embedded browser, either as a tab in a
 * session log view or in a popup. Loading the page triggers injection of a `window.dg` bridge and
 * a map rebuild. Grid content changes schedule a debounced rebuild, and grid selection changes
 * push the selected row indices to the page. A rebuild clears the map and sends each visible row's
 * geometry and coordinate columns as WKT, along with the row's other values, and then reapplies
 * the selection. Clicking a feature selects the row through the bridge, and the `selecting`
 * counter keeps that selection from being sent back.
 */
package com.intellij.database.impl.jcef.datagrid

import com.intellij.CommonBundle
import com.intellij.database.DatabaseBundle
import com.intellij.database.console.JdbcConsole
import com.intellij.database.console.client.DatabaseSessionClientWithFile
import com.intellij.database.console.session.DatabaseSessionViewService
import com.intellij.database.data.types.BaseConversionGraph
import com.intellij.database.data.types.GeoHelper
import com.intellij.database.datagrid.DataGrid
import com.intellij.database.datagrid.DataGridListener
import com.intellij.database.datagrid.DataGridUtil
import com.intellij.database.datagrid.GeoViewer
import com.intellij.database.datagrid.GridColumn
import com.intellij.database.datagrid.GridModel
import com.intellij.database.datagrid.GridRequestSource
import com.intellij.database.datagrid.GridRow
import com.intellij.database.datagrid.GridUtil
import com.intellij.database.datagrid.ModelIndex
import com.intellij.database.dbimport.ObjectToTextConverter
import com.intellij.database.run.session.LogView
import com.intellij.database.run.ui.DataAccessType
import com.intellij.execution.ui.layout.PlaceInGrid
import com.intellij.icons.AllIcons
import com.intellij.ide.util.PropertiesComponent
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.ui.popup.IconButton
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.text.StringUtil
import com.intellij.ui.ColorUtil
import com.intellij.ui.JBColor
import com.intellij.ui.content.Content
import com.intellij.ui.jcef.JBCefBrowser
import com.intellij.ui.jcef.JBCefJSQuery
import com.intellij.util.Alarm
import com.intellij.util.containers.JBIterable

import java.util.concurrent.atomic.AtomicInteger

import javax.swing.JComponent

import org.cef.browser.CefBrowser
import org.cef.browser.CefFrame
import org.cef.handler.CefLoadHandlerAdapter
import org.intellij.lang.annotations.Language

/**
 * Matches an EWKT prefix such as "SRID=3857;" in any letter case and captures the numeric code.
 */
internal val sridPattern: Regex = Regex("^srid=(\\d+);", RegexOption.IGNORE_CASE)

class GeoViewerContent(private val grid: DataGrid) : Disposable {
  private val bro = JBCefBrowser()
  // Runs requests on the Swing thread and is disposed with this viewer, because the viewer is its
  // parent.
  private val alarm = Alarm(Alarm.ThreadToUse.SWING_THREAD, this)
  // Counts grid selections in progress that the map started; while it is above zero, the grid
  // listener does not echo the selection back to the page.
  private val selecting = AtomicInteger()
  val component: JComponent

  init {
    // Makes the browser a child of this viewer, so disposing the viewer also disposes the browser.
    Disposer.register(this, bro)
    bro.jbCefClient.addDisplayHandler(GeoViewerConsoleHandler(), bro.cefBrowser)
    component = bro.component
    loadViewer()

    // JS bridge exposing table selection and layer persistence to the page
    @Language("JavaScript")
    val injection = """
      window.dg = {
        ${simpleInject("selectInTable") { str -> selectInTable(StringUtil.parseInt(str, -1)) }},
        ${simpleInject("storeLayer") { name -> PropertiesComponent.getInstance().setValue("GeoViewer.layer", name, defaultLayer) }},
      };
      document.getElementById("mapid").style["background-color"] = "${ColorUtil.toHtmlColor(EditorColorsManager.getInstance().globalScheme.defaultBackground)}";
    """.trimIndent()
    bro.jbCefClient.addLoadHandler(object : CefLoadHandlerAdapter() {
      override fun onLoadEnd(browser: CefBrowser, frame: CefFrame, httpStatusCode: Int) {
        // Blank-page loads are skipped, so the bridge and map rebuild only follow loads of the
        // viewer page.
        if (browser.url == "about:blank") return
        // Runs on every load of the viewer page, because each load gets a new window object
        // without `dg`.
        exec(injection)
        scheduleMapUpdate()
      }
    }, bro.cefBrowser)
    grid.addDataGridListener(object : DataGridListener {
      override fun onSelectionChanged(dataGrid: DataGrid) {
        // Selections made through selectInTable are skipped here, so the map's own click is not
        // sent back to it.
        if (selecting.get() == 0) updateSelection()
      }

      override fun onContentChanged(dataGrid: DataGrid, place: GridRequestSource.RequestPlace?) {
        scheduleMapUpdate()
      }
    }, this)
  }

  private fun loadViewer() {
    // The page's `let defaultLayer = null` becomes the escaped, quoted stored layer, for example
    // `let defaultLayer = "CartoDB.Positron"`. If reading the page throws an exception, the
    // browser instead shows its message.
    try {
      val stream = GeoViewerContent::class.java.classLoader.getResourceAsStream("resources/geo-viewer.html")
                   ?: throw AssertionError("No geo-viewer")
      var htmlContent = FileUtil.loadTextAndClose(stream)
      // substitute the stored layer as the page's initial layer
      htmlContent = Regex("""(?<=let defaultLayer = )null""").replace(htmlContent, storedLayer.str())
      bro.loadHTML(htmlContent, "geo-viewer.html")
    }
    catch (e: Exception) {
      bro.loadHTML("<html><body><h1>fail:" + e.message + "</h1></body></html>")
    }
  }

  // Ignores -1, the parse fallback. The selection change is posted to the UI thread, and the
  // counter is raised around it, so the grid listener skips its echo.
  private fun selectInTable(idx: Int) {
    if (idx == -1) return
    ApplicationManager.getApplication().invokeLater {
      selecting.incrementAndGet()
      try { grid.selectionModel.setRowSelection(ModelIndex.forRow(grid, idx), true) }
      finally { selecting.decrementAndGet() }
    }
  }

  // Creates one JS query per bridge function. Its handler runs the action and returns null, so the
  // page gets no reply. The result is an object-literal entry such as `storeLayer: function(arg)
  // {...}`, where the body passes `arg` to the query.
  private fun simpleInject(name: String, action: (String) -> Unit): String {
    @Language("JavaScript")
    val injection = JBCefJSQuery.create(bro).apply {
      addHandler { str -> action(str); null }
    }.inject("arg")
    return "$name: function(arg) {$injection}"
  }

  // Picks a light base map in bright themes and a dark one otherwise.
  private val defaultLayer get() = "CartoDB." + if (JBColor.isBright()) "Positron" else "DarkMatter"
  private val storedLayer: String get() = PropertiesComponent.getInstance().getValue("GeoViewer.layer", defaultLayer)
  // Cancelling before adding coalesces a burst of changes into one rebuild, run 300 ms after the
  // last one.
  private fun scheduleMapUpdate() {
    alarm.cancelAllRequests()
    alarm.addRequest(::updateMap, 300)
  }

  // Fire-and-forget: the page's return value is not read.
  private fun exec(@Language("JavaScript") js: String) {
    bro.cefBrowser.executeJavaScript(js, GeoViewerContent::class.java.name, 0)
  }

  // Row model indices are joined with ", ", so rows 2 and 5 give `selectFeaturesFromTable([2,
  // 5])`. An empty selection also zooms out to every feature.
  private fun updateSelection() {
    val selection = grid.selectionModel.selectedRows.asIterable().joinToString { it.value.toString() }
    exec("selectFeaturesFromTable([$selection])")
    if (selection.isEmpty()) viewAll()
  }

  private fun viewAll() {
    exec("viewAll(true)")
  }

  // Rebuilds the whole map from the visible rows, so it depends on clearFeatures running first.
  private fun updateMap() {
    exec("clearFeatures()")
    val data = grid.getDataModel(DataAccessType.DATABASE_DATA)
    val dbms = DataGridUtil.getDbms(grid)
    val helper = GeoHelper.EP.forDbms(dbms)
    val cvt = ObjectToTextConverter(BaseConversionGraph.get(grid))

    val geoCols = GeoViewer.collectGeoColumns(grid).collect()
    val coordCols = GeoViewer.collectCoordinateColumns(grid).collect()
    // Geometry columns and both columns of each coordinate pair are left out of a feature's
    // attribute list. If there are none, only the selection is refreshed.
    val excludeFromData = geoCols.append(coordCols.flatten { JBIterable.of(it.first, it.second) }).toSet()
    if (excludeFromData.isNotEmpty()) {
      for (rIdx in grid.visibleRows.asIterable()) {
        val rowData = getRowData(data, rIdx, excludeFromData, cvt)
        for (cIdx in geoCols) {
          val col = data.getColumn(cIdx) ?: continue
          val typeName = col.typeName
          val cellVal = data.getValueAt(rIdx, cIdx)
          // Native geometry types go through the DBMS geo helper. Other geometry columns, such as
          // text holding WKT, use the grid's text conversion.
          val wkt = if (typeName != null && helper.isGeoType(typeName)) {
            GeoViewer.toWkt(cellVal, helper!!, col)
          }
          else {
            cvt.convert(cellVal, col)?.toString()
          }
          if (wkt == null) continue
          // Normalises SRID-tagged EWKT before it reaches the page.
          val rWkt = reProjectEWkt(wkt)
          // Sends the quoted WKT, the row index the page uses for selection, and the row's
          // name/value pairs.
          exec("addWktFeature(${rWkt.str()}, ${rIdx.value}, [$rowData])")
        }
        for (colCoord in GeoViewer.collectCoordinateColumns(grid)) {
          // A pair is skipped when either value converts to null. For example, lon 13.4 and lat
          // 52.5 give "POINT (13.4 52.5)", with longitude first.
          val lon = strData(cvt, data, rIdx, colCoord.first) ?: continue
          val lat = strData(cvt, data, rIdx, colCoord.second) ?: continue
          exec("addWktFeature(${"POINT ($lon $lat)".str()}, ${rIdx.value}, [$rowData])")
        }
      }
    }
    // Reapplies the grid selection to the freshly added features.
    updateSelection()
  }

  // For "SRID=3857;POINT(1 2)", the prefix is cut off and "POINT(1 2)" is reprojected from 3857.
  // Input without a prefix, tagged 4326, or with a code too large for an Int is returned
  // unchanged, prefix included.
  private fun reProjectEWkt(eWkt: String): String {
    val m = sridPattern.find(eWkt) ?: return eWkt
    val sridText = m.groups[1]?.value
    if (sridText == null || sridText == "4326") return eWkt
    val srid = sridText.toIntOrNull() ?: return eWkt
    val wkt = eWkt.substring(m.range.last + 1)
    return GeoHelper.reProjectWkt(wkt, srid)
  }

  // Returns null when the column is missing or the value converts to null.
  private fun strData(cvt: ObjectToTextConverter, data: GridModel<GridRow, GridColumn>, rIdx: ModelIndex<GridRow>, cIdx: ModelIndex<GridColumn>): Any? {
    return data.getColumn(cIdx)?.let { cvt.convert(data.getValueAt(rIdx, cIdx), it) }
  }

  // Produces JS array pairs such as `["city", "Berlin"], ["pop", null]`. A null value becomes the
  // JS literal null, and a null column name becomes an empty string.
  private fun getRowData(data: GridModel<GridRow, GridColumn>, rIdx: ModelIndex<GridRow>, geoCols: Set<ModelIndex<GridColumn>>, cvt: ObjectToTextConverter): String =
    grid.visibleColumns.asIterable().filter { it !in geoCols }.filterMap { cIdx ->
      val col = data.getColumn(cIdx) ?: return@filterMap null
      col.name to cvt.convert(data.getValueAt(rIdx, cIdx), col)?.toString()
    }.joinToString { "[${(it.first ?: "").str()}, ${it.second?.str()}]" }

  val preferableFocusComponent: JComponent get() = component

  // Escapes the string and wraps it in double quotes, so it can be used as a JS string literal in
  // generated scripts.
  private fun String.str(): String = StringUtil.wrapWithDoubleQuote(StringUtil.escapeStringCharacters(this))

  // Nothing to release directly; the browser, alarm and grid listener are all registered under
  // this disposable.
  override fun dispose() {}

  companion object {
    internal val LOG = Logger.getInstance(GeoViewerContent::class.java)
    private val GEO_VIEWER = GeoViewerContent::class.java.simpleName
    private val GEO_VIEWER_KEY: Key<GeoViewerContent> = Key.create(GEO_VIEWER)

    @JvmStatic
    fun close(e: AnActionEvent) {
      val view = getLogView(e) ?: return
      val viewer = view.getViewer() ?: return
      view.ui.removeContent(viewer, true)
    }

    @JvmStatic
    fun LogView<*>?.getViewer(): Content? {
      return this?.run { ui.findContent(GEO_VIEWER) }
    }

    @JvmStatic
    fun getLogView(e: AnActionEvent): LogView<DatabaseSessionClientWithFile>? {
      val grid = GridUtil.getDataGrid(e.dataContext) ?: return null
      val client = getClient(grid, e) ?: return null
      return DatabaseSessionViewService.getInstance().getClientViewIfAny(client)
    }

    @JvmStatic
    fun show(e: AnActionEvent) {
      val grid = GridUtil.getDataGrid(e.dataContext) ?: return
      val view = getLogView(e)
      if (view != null) {
        view.getViewer()?.let {
          val prevViewer = it.getUserData(GEO_VIEWER_KEY)
          if (prevViewer?.grid == grid) {
            view.ui.selectAndFocus(it, false, false)
            return
          }
          view.ui.removeContent(it, true)
        }
        val content = addGeoViewer(view, grid)
        view.show(true, false)
        view.ui.selectAndFocus(content, false, false)
      }
      else {
        val viewer = GeoViewerContent(grid)
        JBPopupFactory.getInstance()
          .createComponentPopupBuilder(viewer.component, viewer.preferableFocusComponent).run {
            setCancelOnClickOutside(false)
            setCancelOnWindowDeactivation(false)
            setTitle(DatabaseBundle.message("geo.viewer"))
            setResizable(true)
            setMovable(true)
            setRequestFocus(true)
            setCancelButton(IconButton(CommonBundle.message("action.text.close"), AllIcons.Actions.Close, AllIcons.Actions.CloseHovered))
            addListener(GeoViewerPopupCloseListener(viewer))
            createPopup()
          }.showInBestPositionFor(e.dataContext)
      }
    }

    /**
     * The tab owns the viewer, and disposing the grid removes the tab. The user data lets show
     * compare the tab's grid, and the tab is placed on the right.
     */
    private fun addGeoViewer(view: LogView<*>, grid: DataGrid): Content {
      val viewer = GeoViewerContent(grid)
      val content = view.ui.createContent(
        GEO_VIEWER,
        viewer.component,
        DatabaseBundle.message("geo.viewer"),
        AllIcons.Nodes.PpWeb,
        viewer.preferableFocusComponent
      )
      Disposer.register(content, viewer)
      Disposer.register(grid) {
        view.ui.removeContent(content, true)
      }
      content.putUserData(GEO_VIEWER_KEY, viewer)
      view.ui.addContent(content, 0, PlaceInGrid.right, false)
      return content
    }

    private fun getClient(grid: DataGrid, e: AnActionEvent): DatabaseSessionClientWithFile? {
      return (DataGridUtil.getDataGridClient(grid) ?: JdbcConsole.findConsole(e)) as DatabaseSessionClientWithFile?
    }
  }
}
