/*
 * Wraps named SharedPreferences files in a small key-value helper that reads typed values with
 * fallbacks and writes them synchronously. The object builds three shared Prefs instances once,
 * each bound to its own preference file name. Every put, remove and clear goes through one Editor
 * per instance and is committed at once, returning the instance so calls can be chained. Arbitrary
 * objects are stored through Java serialization as Base64 text in a string entry, and getObject
 * reverses those steps.
 */
package com.zalratec.hailiangxs.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.zalratec.hailiangxs.XsApp
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.StreamCorruptedException

object PrefsProvider {
    @JvmField
    val defaultPrefs = Prefs("pzzs_prefs")

    @JvmField
    val secondaryPrefs = Prefs("pzzs_prefs2")

    @JvmField
    val mainCache = Prefs("pzzs_main_cache")

    class Prefs(name: String) {
        // Runs while the PrefsProvider object initializes, so the first access to PrefsProvider
        // must come after XsApp.getInstance() can supply the application.
        val context: XsApp = XsApp.getInstance()
        val prefs: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)
        // One editor is reused for every write, and commit saves synchronously on the calling
        // thread, so writes here block until stored.
        val editor: SharedPreferences.Editor = prefs.edit()

        fun getBoolean(key: String, defaultVal: Boolean): Boolean {
            return prefs.getBoolean(key, defaultVal)
        }

        fun getBoolean(key: String): Boolean {
            return prefs.getBoolean(key, false)
        }

        fun getString(key: String, defaultVal: String): String {
            // getString is declared nullable, so the elvis fallback keeps the result non-null and
            // equal to defaultVal in that case.
            return prefs.getString(key, defaultVal) ?: defaultVal
        }

        fun getString(key: String): String {
            return prefs.getString(key, "") ?: ""
        }

        fun getInt(key: String, defaultVal: Int): Int {
            return prefs.getInt(key, defaultVal)
        }

        fun getInt(key: String): Int {
            return prefs.getInt(key, 0)
        }

        fun getFloat(key: String, defaultVal: Float): Float {
            return prefs.getFloat(key, defaultVal)
        }

        fun getFloat(key: String): Float {
            return prefs.getFloat(key, 0f)
        }

        fun getLong(key: String, defaultVal: Long): Long {
            return prefs.getLong(key, defaultVal)
        }

        fun getLong(key: String): Long {
            return prefs.getLong(key, 0L)
        }

        val all: Map<String, *>
            get() = prefs.all

        // Checks presence only, so it is true even when the stored value has a different type than
        // the caller expects.
        fun exists(key: String): Boolean {
            return prefs.contains(key)
        }

        fun putString(key: String, value: String): Prefs {
            editor.putString(key, value)
            editor.commit()
            return this
        }

        fun putInt(key: String, value: Int): Prefs {
            editor.putInt(key, value)
            editor.commit()
            return this
        }

        fun putFloat(key: String, value: Float): Prefs {
            editor.putFloat(key, value)
            editor.commit()
            return this
        }

        fun putLong(key: String, value: Long): Prefs {
            editor.putLong(key, value)
            editor.commit()
            return this
        }

        fun putBoolean(key: String, value: Boolean): Prefs {
            editor.putBoolean(key, value)
            editor.commit()
            return this
        }

        // Serializes the object and stores it as a Base64 string
        fun putObject(key: String, obj: Any) {
            val byteArrayOutputStream = ByteArrayOutputStream()
            var objectOutputStream: ObjectOutputStream? = null
            try {
                objectOutputStream = ObjectOutputStream(byteArrayOutputStream)
                objectOutputStream.writeObject(obj)
                // Base64.DEFAULT breaks the output into lines, which the matching DEFAULT decode
                // in getObject accepts.
                val productBase64 = Base64.encode(byteArrayOutputStream.toByteArray(), Base64.DEFAULT)
                val productBase64Str = String(productBase64)
                editor.putString(key, productBase64Str)
                editor.commit()
            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                try {
                    byteArrayOutputStream.close()
                    if (objectOutputStream != null) {
                        objectOutputStream.close()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }

        fun <T> getObject(key: String, clazz: Class<T>): T? {
            // An absent key returns null before any decoding or stream is created.
            if (!prefs.contains(key)) {
                return null
            }
            // The entry must be a string written by putObject, since it is decoded as Base64 and
            // read back as a serialized stream.
            val base64: ByteArray = Base64.decode(prefs.getString(key, null), Base64.DEFAULT)
            val byteArrayInputStream = ByteArrayInputStream(base64)
            var objectInputStream: ObjectInputStream? = null
            var result: Any? = null
            try {
                objectInputStream = ObjectInputStream(byteArrayInputStream)
                result = objectInputStream.readObject()
            } catch (e: StreamCorruptedException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: ClassNotFoundException) {
                e.printStackTrace()
            } finally {
                try {
                    byteArrayInputStream.close()
                    objectInputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            // The cast to the erased T is not checked at runtime, so an object of another class is
            // returned as is and only fails where the caller uses it as T; a failed read leaves
            // result null.
            return result as? T
        }

        fun remove(key: String): Prefs {
            editor.remove(key)
            editor.commit()
            return this
        }

        // Clears every key in this instance's file only; the other Prefs files are left untouched.
        fun removeAll(): Prefs {
            editor.clear()
            editor.commit()
            return this
        }
    }
}
