/*
 * Hosts the two screens in fragment_container and seeds the session before either screen is
 * created. onCreate stores the session first, then sets the layout and adds Productos. The
 * btnCarrito button swaps in Carrito and puts it on the back stack.
 */
package com.example.versatilapp

import android.content.Context
import android.os.Bundle
import android.widget.Button

import androidx.appcompat.app.AppCompatActivity

import com.example.versatilapp.db.DataBaseHelper

/** Shows Productos, and Carrito on top of it until Back. */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before any fragment exists, so the screens find the session in MyPrefs and the
        // branch in SQLite.
        guardarSesion()
        setContentView(R.layout.activity_main)
        // On recreation the fragment manager restores the fragment that was shown, so adding
        // Productos again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.fragment_container, Productos()).commit()
        }
        findViewById<Button>(R.id.btnCarrito).setOnClickListener {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, Carrito())
                .addToBackStack(null)
                .commit()
        }
    }

    /** Stores the session that both screens read, from the settings, where it is absent. */
    private fun guardarSesion() {
        val sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        // Writes only on the first run, so later changes to these resources do not reach a device
        // that already has a session.
        if (!sharedPreferences.contains("userId")) {
            sharedPreferences.edit()
                .putInt("userId", resources.getInteger(R.integer.user_id))
                .putString("nombre", getString(R.string.nombre))
                .putInt("almacenId", resources.getInteger(R.integer.almacen_id))
                .putString("almacen", getString(R.string.almacen))
                .putString("idSucu", getString(R.string.id_sucu))
                .apply()
        }
        val dbHelper = DataBaseHelper(this)
        // apply() updates the in-memory preferences at once, so idSucu can be read here even on
        // the first run.
        if (dbHelper.getStoredSUCData() == null) {
            dbHelper.guardarSucursal(sharedPreferences.getString("idSucu", null)!!.toInt())
        }
    }
}
