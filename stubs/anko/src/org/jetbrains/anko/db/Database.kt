// Stand-in for Anko SQLite (not served here): a managed open helper and table/insert/delete/update/parse helpers over SQLiteDatabase.
package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import java.util.concurrent.atomic.AtomicInteger

/**
 * Opens the database on the first use {} and closes it when the last nested use {} ends.
 */
abstract class ManagedSQLiteOpenHelper(
    ctx: Context,
    name: String?,
    factory: SQLiteDatabase.CursorFactory? = null,
    version: Int = 1
) : SQLiteOpenHelper(ctx, name, factory, version) {

    private val counter = AtomicInteger()
    private var db: SQLiteDatabase? = null

    fun <T> use(f: SQLiteDatabase.() -> T): T {
        try {
            return openDatabase().f()
        } finally {
            closeDatabase()
        }
    }

    @Synchronized
    private fun openDatabase(): SQLiteDatabase {
        // Unlike Anko, which fetches writableDatabase only when the count reaches 1, this stub
        // also fetches it again whenever the held database is not open.
        if (counter.incrementAndGet() == 1 || db?.isOpen != true) {
            db = writableDatabase
        }
        return db!!
    }

    @Synchronized
    private fun closeDatabase() {
        if (counter.decrementAndGet() == 0) {
            db?.close()
        }
    }
}

class SqlTypeModifier internal constructor(internal val modifier: String)

class SqlType internal constructor(private val name: String, private val modifiers: String? = null) {
    operator fun plus(m: SqlTypeModifier): SqlType =
        SqlType(name, if (modifiers == null) m.modifier else "$modifiers ${m.modifier}")

    internal fun render(): String = if (modifiers == null) name else "$name $modifiers"
}

val INTEGER: SqlType = SqlType("INTEGER")
val TEXT: SqlType = SqlType("TEXT")
val PRIMARY_KEY: SqlTypeModifier = SqlTypeModifier("PRIMARY KEY")

interface RowParser<out T> {
    fun parseRow(columns: Array<Any?>): T
}

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val name = tableName.replace("`", "``")
    val ifNotExistsText = if (ifNotExists) "IF NOT EXISTS " else ""
    execSQL(columns.joinToString(", ", prefix = "CREATE TABLE $ifNotExistsText`$name`(", postfix = ");") {
        "${it.first} ${it.second.render()}"
    })
}

/** Returns the new row id, or -1 when the row could not be inserted. */
fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long =
    insert(tableName, null, values.toContentValues())

/** "{name}" in the where clause is replaced by the value of the argument called name, strings quoted and escaped. */
fun SQLiteDatabase.delete(tableName: String, whereClause: String = "", vararg args: Pair<String, Any>): Int {
    val where = applyArguments(whereClause, args)
    return delete(tableName, if (where.isEmpty()) null else where, null)
}

fun SQLiteDatabase.update(tableName: String, vararg values: Pair<String, Any?>): UpdateQueryBuilder =
    UpdateQueryBuilder(this, tableName, values)

class UpdateQueryBuilder internal constructor(
    private val db: SQLiteDatabase,
    private val tableName: String,
    private val values: Array<out Pair<String, Any?>>
) {
    private var selection: String? = null
    private var selectionArgs: Array<out String>? = null

    /** A plain SQLite where clause with "?" placeholders. */
    fun whereSimple(select: String, vararg args: String): UpdateQueryBuilder {
        selection = select
        selectionArgs = args
        return this
    }

    /** Returns the number of rows changed. */
    fun exec(): Int = db.update(tableName, values.toContentValues(), selection, selectionArgs)
}

/** Reads every row from the first; INTEGER comes as Long, REAL as Double, TEXT as String, BLOB as ByteArray, NULL as null. */
fun <T> Cursor.parseList(parser: RowParser<T>): List<T> {
    val list = ArrayList<T>(count)
    if (moveToFirst()) {
        do {
            list.add(parser.parseRow(Array(columnCount) { readColumn(it) }))
        } while (moveToNext())
    }
    return list
}

private fun Cursor.readColumn(index: Int): Any? = when (getType(index)) {
    Cursor.FIELD_TYPE_NULL -> null
    Cursor.FIELD_TYPE_INTEGER -> getLong(index)
    Cursor.FIELD_TYPE_FLOAT -> getDouble(index)
    Cursor.FIELD_TYPE_BLOB -> getBlob(index)
    else -> getString(index)
}

private fun Array<out Pair<String, Any?>>.toContentValues(): ContentValues {
    val values = ContentValues()
    for ((key, value) in this) {
        when (value) {
            null -> values.putNull(key)
            is Boolean -> values.put(key, value)
            is Byte -> values.put(key, value)
            is ByteArray -> values.put(key, value)
            is Double -> values.put(key, value)
            is Float -> values.put(key, value)
            is Int -> values.put(key, value)
            is Long -> values.put(key, value)
            is Short -> values.put(key, value)
            is String -> values.put(key, value)
            else -> throw IllegalArgumentException("Non-supported value type ${value.javaClass.name} for column $key")
        }
    }
    return values
}

private val ARG_PATTERN = Regex("\\{([^}]+)\\}")

private fun applyArguments(whereClause: String, args: Array<out Pair<String, Any>>): String {
    // With no arguments the clause is returned untouched here, braces and all. Anko still scans it
    // and throws for a {name} with no value.
    if (args.isEmpty()) return whereClause
    val values = args.toMap()
    return ARG_PATTERN.replace(whereClause) { match ->
        val key = match.groupValues[1]
        val value = values[key] ?: throw IllegalStateException("Can't find a value for key $key")
        // A Boolean becomes true or false here, where Anko writes 1 or 0. Values of other
        // non-numeric, non-String types go in unquoted here, where Anko quotes them.
        if (value is String) "'" + value.replace("'", "''") + "'" else value.toString()
    }
}
