// Stand-in for the VPN core's database (its library is not served): the profiles in SQLite, by the
// names the app calls (j.c() the profile DAO: e next order, b create, f get, d update, a delete,
// c list).
package com.github.shadowsocks.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.blankj.utilcode.util.Utils

object PrivateDatabase {
    object j {
        private var dao: ProfileDao? = null

        /**
         * The DAO of the running app's database.
         */
        @Synchronized
        fun c(): ProfileDao {
            val app = Utils.getApp()
            // This stub reuses its DAO only while Utils.getApp() returns the same application
            // object, and opens a new helper on any other; the VPN core's own Room database is
            // built once per process.
            return dao?.takeIf { it.context === app } ?: ProfileDao(app).also { dao = it }
        }
    }

    class ProfileDao(val context: Context) : SQLiteOpenHelper(context, "profile.db", null, 1) {
        override fun onCreate(db: SQLiteDatabase) {
            db.execSQL(
                "CREATE TABLE profile (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, host TEXT NOT NULL, " +
                    "remotePort INTEGER NOT NULL, password TEXT NOT NULL, method TEXT NOT NULL, " +
                    "userOrder INTEGER NOT NULL, udpFallback INTEGER)"
            )
        }

        override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

        fun e(): Long? = readableDatabase.rawQuery("SELECT MAX(userOrder) + 1 FROM profile", null).use {
            if (it.moveToFirst() && !it.isNull(0)) it.getLong(0) else null
        }

        fun b(profile: e_2): Long = writableDatabase.insertOrThrow("profile", null, values(profile))

        fun f(id: Long): e_2? = query("id = ?", arrayOf(id.toString())).firstOrNull()

        fun d(profile: e_2): Int =
            writableDatabase.update("profile", values(profile), "id = ?", arrayOf(profile.id.toString()))

        fun a(id: Long): Int = writableDatabase.delete("profile", "id = ?", arrayOf(id.toString()))

        fun c(): List<e_2> = query(null, null)

        private fun query(selection: String?, args: Array<String>?): List<e_2> =
            readableDatabase.query("profile", null, selection, args, null, null, "userOrder").use { cursor ->
                generateSequence { if (cursor.moveToNext()) profile(cursor) else null }.toList()
            }

        private fun profile(cursor: Cursor) = e_2(
            id = cursor.getLong(cursor.getColumnIndexOrThrow("id")),
            name = cursor.getString(cursor.getColumnIndexOrThrow("name")),
            host = cursor.getString(cursor.getColumnIndexOrThrow("host")),
            remotePort = cursor.getInt(cursor.getColumnIndexOrThrow("remotePort")),
            password = cursor.getString(cursor.getColumnIndexOrThrow("password")),
            method = cursor.getString(cursor.getColumnIndexOrThrow("method")),
            userOrder = cursor.getLong(cursor.getColumnIndexOrThrow("userOrder")),
            udpFallback = cursor.getColumnIndexOrThrow("udpFallback").let { if (cursor.isNull(it)) null else cursor.getLong(it) }
        )

        private fun values(profile: e_2) = ContentValues().apply {
            put("name", profile.name)
            put("host", profile.host)
            put("remotePort", profile.remotePort)
            put("password", profile.password)
            put("method", profile.method)
            put("userOrder", profile.userOrder)
            put("udpFallback", profile.udpFallback)
        }
    }
}
