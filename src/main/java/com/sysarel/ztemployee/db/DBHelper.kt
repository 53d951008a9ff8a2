/*
 * Keeps the app's work data in a local SQLite database named zt through Anko's managed helper:
 * saved drafts, per-user task copies, and device and device check lists cached with a property id.
 * Every insert, delete and query method runs inside use, which opens the database for the block
 * and releases it afterwards, so callers never hold a connection. The device and device check
 * writes empty their table before inserting, so each call replaces the whole cache. Draft and task
 * payloads are stored as text and read back as JSON with the shared Gson instance, and every
 * reader takes columns by position, so it depends on the column order set in onCreate.
 */
package com.sysarel.ztemployee.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.google.gson.Gson
import com.sysarel.ztemployee.entity.DeviceBaseInfo
import com.sysarel.ztemployee.entity.DraftEntity
import com.sysarel.ztemployee.entity.PatrolInfoEntity
import com.sysarel.ztemployee.entity.RepairEntity
import com.sysarel.ztemployee.entity.RepairInfoEntity
import com.sysarel.ztemployee.entity.StationEntity
import com.sysarel.ztemployee.entity.TaskDraftEntity
import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.RowParser
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.createTable
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.update

/**
 * Schema version 4 is passed here, so raising this number makes SQLite call onUpgrade on devices
 * that already have an older file.
 */
class DBHelper(context: Context) : ManagedSQLiteOpenHelper(context, "zt", null, 4) {

    /**
     * Created on first use and shared by the draft and task row parsers.
     */
    internal val gson by lazy { Gson() }

    companion object {
        private var instance: DBHelper? = null
        /**
         * Returns the cached helper once one exists, so the context given on later calls is
         * ignored and only the first caller's context is used to build it.
         */
        fun getInstance(context: Context) = instance
                ?: DBHelper(context).also {
                    instance = it
                }
    }

    /**
     * Each createTable passes true for if-not-exists, so calling this again from onUpgrade leaves
     * any table that was not dropped, with its rows, in place.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        db?.createTable("draft", true,
                "id" to INTEGER + PRIMARY_KEY,
                "type" to INTEGER,
                "content" to TEXT,
                "create_time" to TEXT
        )

        // The task and userId pair identifies a saved task, since insertTask and queryTaskById
        // match on both; only id is a declared key, so uniqueness is kept by insertTask rather
        // than by the schema.
        db?.createTable("task", true,
                "id" to INTEGER + PRIMARY_KEY,
                "taskId" to TEXT,
                "userId" to TEXT,
                "task" to TEXT,
                "content" to TEXT,
                "create_time" to TEXT
        )

        // The device id comes from the server and is a text primary key, and propertyId records
        // the property that the cached list was loaded for.
        db?.createTable("device", true,
                "id" to TEXT + PRIMARY_KEY,
                "code" to TEXT,
                "description" to TEXT,
                "gradeName" to TEXT,
                "installationTime" to TEXT,
                "maintainName" to TEXT,
                "maintainPhone" to TEXT,
                "model" to TEXT,
                "name" to TEXT,
                "position" to TEXT,
                "purchaseLot" to TEXT,
                "purchaseTime" to TEXT,
                "state" to TEXT,
                "supplierName" to TEXT,
                "supplierPhone" to TEXT,
                "typeName" to TEXT,
                "useRange" to TEXT,
                "warrantyTime" to TEXT,
                "propertyId" to TEXT
        )

        // Rows are looked up by driverId and type in queryDeviceCheck, and columns 2 and 3 are
        // integers that the reader turns into Int.
        db?.createTable("device_check", true,
                "id" to TEXT + PRIMARY_KEY,
                "driverId" to TEXT,
                "checkItems" to INTEGER,
                "type" to INTEGER,
                "name" to TEXT,
                "passRate" to TEXT,
                "planTime" to TEXT,
                "userName" to TEXT,
                "executeTime" to TEXT,
                "propertyId" to TEXT
        )

        db?.createTable("device_check", true,
                "id" to TEXT + PRIMARY_KEY,
                "driverId" to TEXT,
                "checkItems" to INTEGER,
                "type" to INTEGER,
                "name" to TEXT,
                "passRate" to TEXT,
                "planTime" to TEXT,
                "userName" to TEXT,
                "executeTime" to TEXT,
                "propertyId" to TEXT
        )
    }

    override fun onOpen(db: SQLiteDatabase) {
        super.onOpen(db)
        if (!db.isReadOnly) {
            db.execSQL("PRAGMA foreign_keys=ON")
        }
    }

    /**
     * Only draft and task are dropped and rebuilt, which discards saved drafts and tasks; device
     * and device_check keep their rows because onCreate skips tables that already exist.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        if (newVersion > oldVersion) {
            db?.execSQL("DROP TABLE IF EXISTS draft")
            db?.execSQL("DROP TABLE IF EXISTS task")
            onCreate(db)
        }
    }


    /**
     * The delete without a where clause clears every device row, whatever its property, so after
     * the call the table holds exactly this list with all rows tagged with the given propertyId.
     */
    fun insertDevice(list: List<DeviceBaseInfo>, propertyId: String) {
        use {
            delete("device")
            list.forEach {
                insert("device",
                        "id" to it.id,
                        "code" to it.code,
                        "gradeName" to it.gradeName,
                        "description" to it.description,
                        "installationTime" to it.installationTime,
                        "maintainName" to it.maintainName,
                        "maintainPhone" to it.maintainPhone,
                        "model" to it.model,
                        "name" to it.name,
                        "position" to it.position,
                        "purchaseLot" to it.purchaseLot,
                        "purchaseTime" to it.purchaseTime,
                        "state" to it.state,
                        "supplierName" to it.supplierName,
                        "supplierPhone" to it.supplierPhone,
                        "typeName" to it.typeName,
                        "useRange" to it.useRange,
                        "warrantyTime" to it.warrantyTime,
                        "propertyId" to propertyId
                )
            }
        }
    }

    /**
     * Same full-table replace as insertDevice: all device_check rows are removed first, then each
     * entry is inserted with the given propertyId.
     */
    fun insertDeviceCheck(list: List<RepairInfoEntity>, propertyId: String) {
        use {
            delete("device_check")
            list.forEach {
                insert("device_check",
                        "id" to it.id,
                        "driverId" to it.driverId,
                        "checkItems" to it.checkItems,
                        "executeTime" to it.executeTime,
                        "name" to it.name,
                        "passRate" to it.passRate,
                        "planTime" to it.planTime,
                        "type" to it.type,
                        "userName" to it.userName,
                        "propertyId" to propertyId
                )
            }
        }
    }

    /**
     * Returns the new row id from insert, which delDraftById can later take; the millisecond time
     * goes into a TEXT column, so SQLite stores it as text and queryDraft reads it as a String.
     */
    fun insertDraft(type: Int, draft: String): Long {
        return use {
            insert("draft",
                    "type" to type,
                    "content" to draft,
                    "create_time" to System.currentTimeMillis()
            )
        }
    }

    /**
     * The id is a Long, so building the where clause by interpolation only ever puts digits into
     * the SQL; the result is the number of rows removed, 0 if none matched.
     */
    fun delDraftById(id: Long): Int {
        return use {
            delete("draft", "id = $id")
        }
    }

    fun queryDraft(): List<DraftEntity> {
        return use {
            // Sorting by create_time puts the newest drafts first; the parser expects the columns
            // in the order id, type, content, create_time.
            val cursor = rawQuery("select * from draft order by create_time desc ", arrayOf())
            val list = cursor.parseList(object :
                    RowParser<DraftEntity> {
                override fun parseRow(columns: Array<Any?>): DraftEntity {
                    // Anko hands SQLite integers over as Long, which is why both id and type are
                    // cast to Long.
                    val id = columns[0] as Long
                    val type = columns[1] as Long
                    // A null content gives a draft with no RepairEntity instead of a parse
                    // failure.
                    val task = if (columns[2] != null) {
                        gson.fromJson(columns[2] as String, RepairEntity::class.java)
                    } else null
                    val time = columns[3] as String
                    return DraftEntity(id, type, task, time)
                }
            })
            cursor.close()
            list
        }
    }

    fun queryDraftCount(): Int {
        return use {
            val cursor = rawQuery("select COUNT(*) from draft ", arrayOf())
            // COUNT(*) yields one row even for an empty table, so this gives 0 when there are no
            // drafts, and the fallback covers a cursor with no rows.
            val count = if (cursor.moveToFirst()) {
                cursor.getInt(0)
            } else {
                0
            }
            cursor.close()
            count
        }
    }

    /**
     * Acts as an upsert keyed on taskId and userId: a new pair inserts and returns its row id,
     * while an existing pair only rewrites the task column and returns the number of rows updated,
     * for example 1.
     */
    fun insertTask(userId: String, taskId: String, task: String): Long {
        return use {
            if (queryTaskById(taskId, userId).isEmpty()) {
                insert("task", "userId" to userId, "taskId" to taskId, "task" to task)
            } else {
                update("task", "task" to task).whereSimple("taskId = ? and userId = ?", taskId, userId).exec().toLong()
            }
        }
    }

    fun delTaskById(taskId: String): Int {
        return use {
            // Anko fills the {taskId} placeholder from the named argument; only taskId is matched,
            // so a task with that id is removed for every user.
            delete("task", "taskId = {taskId}", "taskId" to taskId)
        }
    }

    fun queryDeviceCheck(id: String, type: Int): List<RepairInfoEntity> {
        return use {
            // The id is bound as a parameter while type is an Int written straight into the SQL
            // text.
            val cursor = rawQuery("select * from device_check where driverId = ? and type = $type", arrayOf(id))
            val list = cursor.parseList(object :
                    RowParser<RepairInfoEntity> {
                override fun parseRow(columns: Array<Any?>): RepairInfoEntity {
                    // Every text column must be non-null here, since casting a null to String
                    // throws and fails the whole query.
                    val id = columns[0] as String
                    val driverId = columns[1] as String
                    val checkItems = (columns[2] as Long).toInt()
                    val type = (columns[3] as Long).toInt()
                    val name = columns[4] as String
                    val passRate = columns[5] as String
                    val planTime = columns[6] as String
                    val userName = columns[7] as String
                    val executeTime = columns[8] as String
                    return RepairInfoEntity(id, driverId, checkItems, type, name, passRate, planTime, userName, executeTime)
                }
            })
            cursor.close()
            list
        }
    }

    fun queryDevice(code: String): List<DeviceBaseInfo> {
        return use {
            val cursor = rawQuery("select * from device where code = ?", arrayOf(code))
            val list = cursor.parseList(object :
                    RowParser<DeviceBaseInfo> {
                override fun parseRow(columns: Array<Any?>): DeviceBaseInfo {
                    // Indices follow the table order, where description is column 2 and gradeName
                    // column 3, so the two reads are swapped relative to the constructor
                    // arguments; propertyId in column 18 is not read.
                    val id = columns[0] as String
                    val code = columns[1] as String
                    val gradeName = columns[3] as String
                    val description = columns[2] as String
                    val installationTime = columns[4] as String
                    val maintainName = columns[5] as String
                    val maintainPhone = columns[6] as String
                    val model = columns[7] as String
                    val name = columns[8] as String
                    val position = columns[9] as String
                    val purchaseLot = columns[10] as String
                    val purchaseTime = columns[11] as String
                    val state = columns[12] as String
                    val supplierName = columns[13] as String
                    val supplierPhone = columns[14] as String
                    val typeName = columns[15] as String
                    val useRange = columns[16] as String
                    val warrantyTime = columns[17] as String
                    return DeviceBaseInfo(id, code, gradeName, description, installationTime, maintainName, maintainPhone, model, name, position, purchaseLot, purchaseTime, state, supplierName, supplierPhone, typeName, useRange, warrantyTime)
                }
            })
            cursor.close()
            list
        }
    }

    fun queryTask(userId: String): List<TaskDraftEntity> {
        return use {
            // Returns every saved task of the user, in no set order.
            val cursor = rawQuery("select * from task where userId = ?", arrayOf(userId))
            val list = cursor.parseList(object :
                    RowParser<TaskDraftEntity> {
                override fun parseRow(columns: Array<Any?>): TaskDraftEntity {
                    // Column 0 is the local row id and is skipped; column 3 holds the task JSON,
                    // parsed into PatrolInfoEntity.
                    val taskId = columns[1] as String
                    val userId = columns[2] as String
                    val task: PatrolInfoEntity = gson.fromJson(columns[3] as String, PatrolInfoEntity::class.java)
                    // Stations are not stored in this table, so every task read here has an empty
                    // station list.
                    val stations = emptyList<StationEntity>()
                    return TaskDraftEntity(taskId, userId, task, stations)
                }
            })
            cursor.close()
            list
        }
    }

    /**
     * insertTask uses only whether this list is empty to choose between insert and update.
     */
    fun queryTaskById(taskId: String, userId: String): List<TaskDraftEntity> {
        return use {
            val cursor = rawQuery("select * from task where taskId = ? and userId = ?", arrayOf(taskId, userId))
            val list = cursor.parseList(object :
                    RowParser<TaskDraftEntity> {
                override fun parseRow(columns: Array<Any?>): TaskDraftEntity {
                    val task = columns[3] as String
                    // The stored task JSON in column 3 is parsed straight into TaskDraftEntity.
                    return gson.fromJson(task, TaskDraftEntity::class.java)
                }
            })
            cursor.close()
            list
        }
    }
}
