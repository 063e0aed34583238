// Stand-in for the Database plugin: PostGIS geo helper.
package com.intellij.database.data.types

import com.intellij.database.Dbms
import com.intellij.database.datagrid.DataGrid
import org.locationtech.jts.geom.CoordinateFilter
import org.locationtech.jts.io.*
import org.locationtech.proj4j.*

object BaseConversionGraph { fun get(grid: DataGrid) = this }

object GeoHelper {
  object EP { fun forDbms(dbms: Dbms?) = GeoHelper }

  fun isGeoType(typeName: String) = typeName.lowercase() in setOf("geometry", "geography")

  fun toEWkt(hexWkb: String): String {
    val geometry = WKBReader().read(WKBReader.hexToBytes(hexWkb))
    return (if (geometry.srid != 0) "SRID=${geometry.srid};" else "") + WKTWriter().write(geometry)
  }

  fun reProjectWkt(wkt: String, srid: Int): String {
    val crs = CRSFactory()
    val transform = CoordinateTransformFactory().createTransform(crs.createFromName("EPSG:$srid"), crs.createFromName("EPSG:4326"))
    val geometry = WKTReader().read(wkt)
    geometry.apply(CoordinateFilter { c ->
      val p = transform.transform(ProjCoordinate(c.x, c.y), ProjCoordinate())
      c.x = p.x
      c.y = p.y
    })
    return WKTWriter().write(geometry)
  }
}
