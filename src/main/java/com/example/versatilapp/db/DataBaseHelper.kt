/*
 * Keeps the local list and the branch in an SQLite file on the device. SQLiteOpenHelper opens the
 * file lazily and runs onCreate on the first readableDatabase or writableDatabase call. Articles
 * enter with registerArticulo, change with updateExistencia and updateProduct, and leave with
 * eliminarArticulos or eliminarTodos. They are read back with obtenerArticulosDesdeSQLite, and
 * every change is keyed by art_codigo. The sucursal table holds the branch, which guardarSucursal
 * writes and getStoredSUCData reads.
 */
package com.example.versatilapp.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.example.versatilapp.data.ArticulosAllData
import com.example.versatilapp.data.SucursalData

/** The device's own database: the local list of articles (sqlite_articulos) and the user's branch. */
class DataBaseHelper(context: Context) : SQLiteOpenHelper(context, "versatilapp.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // SQLite reserves names that begin with "sqlite_" unless the schema is writable.
        db.execSQL("PRAGMA writable_schema = ON")
        // art_codigo is the primary key, so each article code can appear only once in the local
        // list.
        db.execSQL(
            "CREATE TABLE sqlite_articulos (art_id INTEGER, art_codigo TEXT PRIMARY KEY, " +
                "art_codigoalterno TEXT, art_nombre TEXT, exi_existencia REAL, inv_fechacaptura TEXT, " +
                "spre_costounidadm1 REAL, tipoOperacion INTEGER, cantidad REAL, " +
                "exi_nuevaexistencia REAL, cla1 TEXT, cla2 TEXT)"
        )
        db.execSQL("CREATE TABLE sucursal (id INTEGER)")
        db.execSQL("PRAGMA writable_schema = OFF")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun obtenerArticulosDesdeSQLite(): List<ArticulosAllData> {
        val articulos = mutableListOf<ArticulosAllData>()
        // rowid is SQLite's hidden row number, so the list keeps a fixed order between reads. use
        // closes the cursor even if reading a row throws.
        readableDatabase.rawQuery("SELECT * FROM sqlite_articulos ORDER BY rowid", null).use { c ->
            while (c.moveToNext()) {
                // Columns are looked up by name, so their order in the table does not matter; an
                // unknown name throws.
                fun texto(columna: String) = c.getString(c.getColumnIndexOrThrow(columna))
                fun real(columna: String) = c.getDouble(c.getColumnIndexOrThrow(columna))
                articulos.add(
                    ArticulosAllData(
                        art_id = c.getInt(c.getColumnIndexOrThrow("art_id")),
                        art_codigo = texto("art_codigo"),
                        art_codigoalterno = texto("art_codigoalterno"),
                        art_nombre = texto("art_nombre"),
                        exi_existencia = real("exi_existencia").toFloat(),
                        inv_fechacaptura = texto("inv_fechacaptura"),
                        spre_costounidadm1 = real("spre_costounidadm1"),
                        tipoOperacion = c.getInt(c.getColumnIndexOrThrow("tipoOperacion")),
                        cantidad = real("cantidad").toFloat(),
                        exi_nuevaexistencia = real("exi_nuevaexistencia").toFloat(),
                        cla1 = texto("cla1"),
                        cla2 = texto("cla2")
                    )
                )
            }
        }
        return articulos
    }

    /**
     * The classification is taken from the cla1 and cla2 arguments, not from the article's own
     * fields. insertOrThrow raises SQLiteConstraintException when the code is already in the list,
     * where insert would return -1.
     */
    fun registerArticulo(articulo: ArticulosAllData, cla1: String?, cla2: String?) {
        val values = ContentValues().apply {
            put("art_id", articulo.art_id)
            put("art_codigo", articulo.art_codigo)
            put("art_codigoalterno", articulo.art_codigoalterno)
            put("art_nombre", articulo.art_nombre)
            put("exi_existencia", articulo.exi_existencia)
            put("inv_fechacaptura", articulo.inv_fechacaptura)
            put("spre_costounidadm1", articulo.spre_costounidadm1)
            put("tipoOperacion", articulo.tipoOperacion)
            put("cantidad", articulo.cantidad)
            put("exi_nuevaexistencia", articulo.exi_nuevaexistencia)
            put("cla1", cla1)
            put("cla2", cla2)
        }
        writableDatabase.insertOrThrow("sqlite_articulos", null, values)
    }

    /**
     * Sets only the new stock and the quantity; tipoOperacion is written separately by
     * updateProduct. A code that is not in the list updates no row and raises nothing.
     */
    fun updateExistencia(codigo: String, nuevaExistencia: Float, cantidad: Float?) {
        val values = ContentValues().apply {
            put("exi_nuevaexistencia", nuevaExistencia)
            put("cantidad", cantidad)
        }
        writableDatabase.update("sqlite_articulos", values, "art_codigo = ?", arrayOf(codigo))
    }

    fun updateProduct(codigo: String, tipoOperacion: Int) {
        val values = ContentValues().apply { put("tipoOperacion", tipoOperacion) }
        writableDatabase.update("sqlite_articulos", values, "art_codigo = ?", arrayOf(codigo))
    }

    /**
     * Issues one delete per code. An empty list deletes nothing, and a code that is not present is
     * skipped without error.
     */
    fun eliminarArticulos(codigos: List<String>) {
        codigos.forEach { writableDatabase.delete("sqlite_articulos", "art_codigo = ?", arrayOf(it)) }
    }

    fun eliminarTodos() {
        // A null where clause deletes every row but keeps the table.
        writableDatabase.delete("sqlite_articulos", null, null)
    }

    /**
     * Reads only the first row; null means no branch has been stored yet.
     */
    fun getStoredSUCData(): SucursalData? =
        readableDatabase.rawQuery("SELECT id FROM sucursal", null).use { c ->
            if (c.moveToFirst()) SucursalData(c.getInt(0)) else null
        }

    fun guardarSucursal(id: Int) {
        writableDatabase.insert("sucursal", null, ContentValues().apply { put("id", id) })
    }
}
