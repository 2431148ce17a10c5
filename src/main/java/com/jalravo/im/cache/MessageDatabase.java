/*
 * Opens one SQLite file through a single eagerly built SQLiteOpenHelper and hands out the table
 * helpers that share it. The constructor builds the helpers. SQLiteOpenHelper later calls onCreate
 * or onUpgrade on the first database open, and these create or adjust each table.
 */
package com.jalravo.im.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalravo.MainApplication;

public class MessageDatabase extends SQLiteOpenHelper {

    private static final int VERSION = 31;
    private static final String DATA_NAME = "MESSAGE_DB";

    /**
     * Built when the class is first loaded, so the application context must already be available
     * by then.
     */
    private static final MessageDatabase instance = new MessageDatabase(MainApplication.getAppContext(), DATA_NAME, null, VERSION);

    private SingleMessageTable singleMessageTable;
    private GroupMessageTable groupMessageTable;
    private RecentlyMessageTable recentlyMessageTable;
    private BorrowTable borrowTable;

    public static final MessageDatabase Instance() {
        return instance;
    }


    public BorrowTable getBorrowTable() {
        return borrowTable;
    }

    private MessageDatabase(Context context, String name,
                            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

        // Runs after super, so the table helpers receive a fully constructed helper; the
        // recent-message helper gets the application context instead.
        init();
    }

    private void init() {
        singleMessageTable = new SingleMessageTable(this);
        groupMessageTable = new GroupMessageTable(this);
        recentlyMessageTable = new RecentlyMessageTable(MainApplication.getAppContext());
        borrowTable = new BorrowTable(this);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        singleMessageTable.createTable(db);
        groupMessageTable.createTable(db);
        borrowTable.createTable(db);
        // Runs only when the database file is first created, after the three tables exist.
        recentlyMessageTable.loadMessage();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        singleMessageTable.onUpgrade(db, oldVersion, newVersion);
        groupMessageTable.onUpgrade(db, oldVersion, newVersion);
        // BorrowTable is created here only for databases upgrading from version 3 or earlier.
        if(oldVersion <= 3){
            borrowTable.createTable(db);
        }
    }


    public GroupMessageTable getGroupMessageTable() {
        return groupMessageTable;
    }

    public SingleMessageTable getSingleMessageTable() {
        return singleMessageTable;
    }

    public RecentlyMessageTable getRecentlyMessageTable() {
        return recentlyMessageTable;
    }

}
