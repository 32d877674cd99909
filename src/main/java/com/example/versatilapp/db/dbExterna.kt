/*
 * Reads articles from the external PostgreSQL database and writes stock adjustments to it. Every
 * public call opens its own connection with conectar and closes it through use, so no connection
 * is shared between calls. getArticulos and getArticulosAll go through consultar, which holds the
 * common SELECT and appends the caller's WHERE clause. Its inner join keeps only articles that
 * have a stock row in the warehouse, and its left join with COALESCE gives cost 0 where the branch
 * has no price. enviarAjuste is the only writer and groups its statements in one transaction.
 */
package com.example.versatilapp.db

import android.content.Context

import com.example.versatilapp.R
import com.example.versatilapp.data.ArticulosAllData
import com.example.versatilapp.data.ArticulosData
import com.example.versatilapp.data.ClaData

import java.sql.Connection
import java.sql.DriverManager
import java.sql.ResultSet

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The external database (PostgreSQL over JDBC, settings db_url, db_user and db_password). Every
 * call runs off the main thread.
 */
class dbExterna(private val context: Context) {

    private fun conectar(): Connection = DriverManager.getConnection(
        context.getString(R.string.db_url),
        context.getString(R.string.db_user),
        context.getString(R.string.db_password)
    )

    /**
     * The articles with stock in the warehouse whose code or alternate code, or with [parcial]
     * also whose name, contains the text; without [parcial] the code or the alternate code must
     * equal it. At most [limite] rows, with the unit cost at branch [idSucursal].
     */
    suspend fun getArticulos(
        almacenId: Int, texto: String, limite: Int, parcial: Boolean, context: Context, idSucursal: Int
    ): List<ArticulosData> = withContext(Dispatchers.IO) {
        // ILIKE makes the partial match ignore case; the exact match uses plain =.
        val comparacion = if (parcial) "ILIKE" else "="
        // For texto "tor", a partial search binds "%tor%", which matches codes or names that
        // contain tor anywhere.
        val patron = if (parcial) "%$texto%" else texto
        // Values are bound in placeholder order: almacenId and idSucursal for the joins, the
        // pattern twice for the codes, then parcial, which turns the name test off when false,
        // then the pattern for the name and finally the row limit.
        consultar(
            "WHERE a.art_codigo $comparacion ? OR a.art_codigoalterno $comparacion ? " +
                "OR (? AND a.art_nombre ILIKE ?) ORDER BY a.art_nombre LIMIT ?",
            almacenId, idSucursal, patron, patron, parcial, patron, limite
        ) { rs ->
            ArticulosData(
                rs.getString("art_codigo"), rs.getString("art_nombre"),
                rs.getFloat("exi_existencia"), rs.getString("inv_fechacaptura"),
                rs.getDouble("spre_costounidadm1")
            )
        }
    }

    /** The article with this code in the warehouse, with the unit cost at the user's branch (idSucu). */
    suspend fun getArticulosAll(almacenId: Int, codigo: String, context: Context): ArticulosAllData? =
        withContext(Dispatchers.IO) {
            // The branch is read from MyPrefs here rather than passed in, so the session must
            // already be stored.
            val idSucu = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                .getString("idSucu", null)!!.toInt()
            // firstOrNull gives null when the code does not exist or has no stock row in this
            // warehouse.
            consultar("WHERE a.art_codigo = ?", almacenId, idSucu, codigo) { rs ->
                ArticulosAllData(
                    rs.getInt("art_id"), rs.getString("art_codigo"), rs.getString("art_codigoalterno"),
                    rs.getString("art_nombre"), rs.getFloat("exi_existencia"),
                    rs.getString("inv_fechacaptura"), rs.getDouble("spre_costounidadm1")
                )
            }.firstOrNull()
        }

    suspend fun getClaData(codigo: String): ClaData = withContext(Dispatchers.IO) {
        conectar().use { con ->
            con.prepareStatement("SELECT cla1, cla2 FROM articulos WHERE art_codigo = ?").use { ps ->
                ps.setString(1, codigo)
                // A code with no row throws IllegalStateException rather than returning an empty
                // classification; NULL columns come back as nulls.
                ps.executeQuery().use { rs ->
                    if (!rs.next()) throw IllegalStateException("Artículo $codigo no encontrado")
                    ClaData(rs.getString("cla1"), rs.getString("cla2"))
                }
            }
        }
    }

    /**
     * Writes the adjustment in one transaction: its header, a line per article, and each article's
     * stock in the warehouse set to its new value, captured now.
     */
    suspend fun enviarAjuste(
        userId: Int, almacenId: Int, idSucu: String, motivo: String,
        totalAjustePositivo: Float, totalAjusteNegativo: Float, articulos: List<ArticulosAllData>
    ) = withContext(Dispatchers.IO) {
        // Autocommit is turned off so that the header, the lines and the stock updates become
        // visible only together, at commit.
        conectar().use { con ->
            con.autoCommit = false
            // INSERT ... RETURNING yields a row, so it runs with executeQuery. Its first column is
            // the new aju_id that every detail line refers to, which is why the header must be
            // written first.
            val ajuId = con.prepareStatement(
                "INSERT INTO ajustes (usuario_id, alm_id, suc_id, motivo, total_positivo, total_negativo, fecha) " +
                    "VALUES (?, ?, ?, ?, ?, ?, now()) RETURNING aju_id"
            ).use { ps ->
                ps.setInt(1, userId)
                ps.setInt(2, almacenId)
                // idSucu arrives as text and is parsed here; a non-numeric value throws
                // NumberFormatException before the header is sent.
                ps.setInt(3, idSucu.toInt())
                ps.setString(4, motivo)
                ps.setFloat(5, totalAjustePositivo)
                ps.setFloat(6, totalAjusteNegativo)
                ps.executeQuery().use { rs -> rs.next(); rs.getInt(1) }
            }
            con.prepareStatement(
                "INSERT INTO ajustes_detalle (aju_id, art_codigo, tipo_operacion, cantidad, exi_existencia, " +
                    "exi_nuevaexistencia, spre_costounidadm1, cla1, cla2) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)"
            ).use { ps ->
                articulos.forEach {
                    ps.setInt(1, ajuId)
                    ps.setString(2, it.art_codigo)
                    ps.setInt(3, it.tipoOperacion)
                    // Uses setObject because cantidad is nullable, which setFloat cannot express.
                    ps.setObject(4, it.cantidad)
                    ps.setFloat(5, it.exi_existencia)
                    ps.setFloat(6, it.exi_nuevaexistencia)
                    ps.setDouble(7, it.spre_costounidadm1)
                    ps.setString(8, it.cla1)
                    ps.setString(9, it.cla2)
                    ps.executeUpdate()
                }
            }
            con.prepareStatement(
                "UPDATE existencias SET exi_existencia = ?, inv_fechacaptura = now() WHERE alm_id = ? AND art_codigo = ?"
            ).use { ps ->
                articulos.forEach {
                    // The stock is set to the new value, not moved by a delta: a stock of 10 with
                    // a new stock of 7 writes 7, whatever tipoOperacion says.
                    ps.setFloat(1, it.exi_nuevaexistencia)
                    ps.setInt(2, almacenId)
                    ps.setString(3, it.art_codigo)
                    ps.executeUpdate()
                }
            }
            // Reached only when every statement succeeded. With an empty list it commits just the
            // header.
            con.commit()
        }
    }

    /** Articles with stock in the warehouse and the unit cost at the branch, filtered by [filtro]. */
    private fun <T> consultar(filtro: String, almacenId: Int, idSucursal: Int, vararg valores: Any, fila: (ResultSet) -> T): List<T> =
        conectar().use { con ->
            con.prepareStatement(
                "SELECT a.art_id, a.art_codigo, a.art_codigoalterno, a.art_nombre, e.exi_existencia, " +
                    "to_char(e.inv_fechacaptura, 'YYYY-MM-DD HH24:MI:SS.MS') AS inv_fechacaptura, " +
                    "COALESCE(p.spre_costounidadm1, 0) AS spre_costounidadm1 FROM articulos a " +
                    "JOIN existencias e ON e.art_codigo = a.art_codigo AND e.alm_id = ? " +
                    "LEFT JOIN sucursal_precios p ON p.art_codigo = a.art_codigo AND p.suc_id = ? $filtro"
            ).use { ps ->
                (listOf<Any>(almacenId, idSucursal) + valores).forEachIndexed { i, valor -> ps.setObject(i + 1, valor) }
                // toList reads every row before use closes the ResultSet, the statement and the
                // connection, so callers get a plain list. The sequence stops when rs.next()
                // returns false.
                ps.executeQuery().use { rs -> generateSequence { if (rs.next()) fila(rs) else null }.toList() }
            }
        }
}
