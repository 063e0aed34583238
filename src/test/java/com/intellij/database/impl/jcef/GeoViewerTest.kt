/*
 * Runs the Geo Viewer example program in a separate JVM for each test, feeding it grid files and
 * typed commands on standard input, and checks what it prints. Each assertion therefore fixes an
 * exact print format and command order. The `grid` helper writes the temporary TSV files that load
 * commands read. The `states` and `assertHas` helpers inspect the printed action states and text.
 */
package com.intellij.database.impl.jcef

import java.io.File
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class GeoViewerTest {
  /**
   * Options starting with -D go before the class name, so they become JVM system properties. The
   * rest follow the grid path as program arguments. Closing the writer ends standard input, which
   * ends the example's command loop so readText can return.
   */
  private fun run(input: String, vararg args: String): String {
    val (settings, rest) = args.partition { it.startsWith("-D") }
    val process = ProcessBuilder(listOf("java", "-cp", System.getProperty("java.class.path")) + settings +
                                 "com.intellij.ide.GeoViewerExampleKt" + "stubs/sample.tsv" + rest).start()
    process.outputStream.writer().use { it.write(input) }
    return process.inputStream.reader().readText()
  }

  private fun grid(text: String) = File.createTempFile("grid", ".tsv").apply { writeText(text) }.path
  /**
   * substring(17) cuts the 17 characters of "Show Geo Viewer: ", leaving only the state word, such
   * as enabled or disabled.
   */
  private fun states(output: String) = Regex("Show Geo Viewer: (\\w+)").findAll(output).map { it.value.substring(17) }.toList()
  private fun assertHas(output: String, vararg parts: String) = parts.forEach { assertTrue(it in output, it) }

  @Test fun showNeedsGeoColumns() {
    // The four files are a typed geometry column with no rows, a column holding only WKT, a_lng
    // with a_lat sharing the prefix a_, and a_lon with b_lat. The last pair has different
    // prefixes, so there is no pair and the action is disabled.
    val files = listOf("g:geometry", "s\nPOINT (1 2)", "a_lng\ta_lat\n1\t2", "a_lon\tb_lat\n1\t2")
    assertEquals(listOf("enabled", "enabled", "enabled", "disabled"), states(run(files.joinToString("") { "load ${grid(it)}\nupdate\n" })))
  }

  @Test fun showAddsTabOnceAndCloseRemovesIt() {
    assertHas(run("update\nshow\nupdate\nshow\nclose\nupdate\n"), "added right\ntab Geo Viewer: selected", "Close Geo Viewer: enabled\ntab Geo Viewer: selected\ntab Geo Viewer: removed\nbrowser: disposed\nShow Geo Viewer: enabled\nClose Geo Viewer: hidden")
  }

  @Test fun closingPopupDisposesViewer() {
    // The popup argument builds the grid without a console, so show opens a popup. After cancel
    // the browser is disposed, and a later selection reaches only the grid.
    assertTrue(run("show\ncancel\nselect 1\n", "popup").endsWith("closed\nbrowser: disposed\ngrid: selected rows [1]\n"))
  }

  @Test fun mapGetsGeoCellsInDegreesAndLonLatPairs() {
    assertHas(run("show\nload ${grid("name\ts\nx\tPOINT (1 2)")}\n"), "(\"SRID=4326;POINT (13.4 52.52)\", 0, [[\"id\", \"1\"], [\"name\", \"Berlin\"]])",
              "(\"POLYGON ((13 52", "(\"POINT (2.34639952212019 48.85326434139968)\", 1", "(\"POINT (2.35 48.85)\", 1",
              "clearFeatures()\njs> addWktFeature(\"POINT (1 2)\", 0, [[\"name\", \"x\"]])")
  }

  @Test fun selectionGoesBothWaysWithoutEcho() {
    assertTrue(run("show\nselect 0 1\nselect\nclick 0\n").endsWith("([0, 1])\ngrid: selected rows []\njs> selectFeaturesFromTable([])\njs> viewAll(true)\ngrid: selected rows [0]\n"))
  }

  @Test fun layerIsStoredForTheNextPage() {
    assertHas(run("show\nlayer CartoDB.DarkMatter\nclose\nshow\n"), "= \"CartoDB.Positron\"", "= \"CartoDB.DarkMatter\"")
  }

  @Test fun withoutJCefWarnsOrOffersToEnableIt() {
    assertHas(run("update\nshow\n", "-Dide.browser.jcef.enabled=false"), "disabled (Geo Viewer requires JCEF)", "[JCEF Is Not Available]")
    // The example answers the DataGrip dialog from input: no leaves JCEF off, while yes turns it
    // on and suggests a restart.
    val output = run("show\nno\nupdate\nshow\nyes\nupdate\n", "-Dide.browser.jcef.enabled=false", "-Didea.platform.prefix=DataGrip")
    assertEquals(listOf("disabled", "enabled"), states(output))
    assertHas(output, "IDE: restart suggested")
  }

  @Test fun pageConsoleGoesToLog() {
    assertTrue(run("show\nconsole map ready\n").endsWith("WARN [GeoViewerContent] map ready\n"))
  }
}
