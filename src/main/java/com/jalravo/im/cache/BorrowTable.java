/*
 * Stores borrow records in a SQLite table keyed by borrowId, one row per borrow, through the
 * shared MessageDatabase helper. BookMessage holds one row in memory, and createTable defines the
 * columns. Each read or write method opens the writable database on every call. Rows link two
 * users by fromId and toId, and queryBorrowIds treats that pair as unordered, returning ids with
 * the newest time first. isBorrowRecoderExist checks whether a borrowId is stored and inserts a
 * bare row when it is not.
 */
package com.jalravo.im.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class BorrowTable {
    public static final String TABLE_NAME = "BorrowMessage";

    /**
     * Helper shared with the other tables; each method asks it for the writable database instead
     * of keeping one.
     */
    private MessageDatabase database;

    public BorrowTable(MessageDatabase database) {
        this.database = database;
    }

    /**
     * In-memory form of one row; id has no matching column, and updateOrInsert reads the fields
     * directly rather than through the getters.
     */
    public static class BookMessage {
        private long id;
        private long borrowId;
        private long time;
        private String imgPic;
        private int processState;//处理状态0未处理1 同意借阅2拒绝借阅
        private String bookName;
        private long fromId;
        private long toId;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getBorrowId() {
            return borrowId;
        }

        public void setBorrowId(long borrowId) {
            this.borrowId = borrowId;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public String getImgPic() {
            return imgPic;
        }

        public void setImgPic(String imgPic) {
            this.imgPic = imgPic;
        }

        public int getProcessState() {
            return processState;
        }

        public void setProcessState(int processState) {
            this.processState = processState;
        }

        public String getBookName() {
            return bookName;
        }

        public void setBookName(String bookName) {
            this.bookName = bookName;
        }

        public long getFromId() {
            return fromId;
        }

        public void setFromId(long fromId) {
            this.fromId = fromId;
        }

        public long getToId() {
            return toId;
        }

        public void setToId(long toId) {
            this.toId = toId;
        }
    }

    /**
     * Called from MessageDatabase with the database being opened; borrowId is declared integer
     * primary key, so it is the rowid and a second row with the same id is rejected.
     */
    public void createTable(SQLiteDatabase db) {
        //borrowId：借阅ID，time：借阅发出时的时间（后续续借中会变化），imgPic：书图标url，processState处理状态0未处理1 同意借阅2拒绝借阅，bookName：书名，fromId,toId:用户ID
        String str0 = "create table " + TABLE_NAME + " (" +
                "borrowId integer primary key," +
                "time integer," +
                "imgPic text," +
                "processState integer," +
                "bookName text," +
                "fromId integer," +
                "toId integer" +

                ")";
        db.execSQL(str0);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public List<Long> queryBorrowIds(long fromId,long toId){
        // Both clauses match one pair in either direction: with fromId 5 and toId 9 the bound
        // values match rows 5→9 and 9→5, latest time first.
        String sql = "select  borrowId from " + TABLE_NAME + " where ( fromId = ? and toId = ? ) "+" or ( toId = ? and fromId = ?)  "+" order by time desc";
        String[] param = new String[]{String.valueOf(fromId),String.valueOf(toId),String.valueOf(fromId),String.valueOf(toId)};
        SQLiteDatabase db = database.getWritableDatabase();
        Cursor cursor = db.rawQuery(sql, param);
        try {
            // No rows gives a new empty list rather than null, and the finally block closes the
            // cursor on every return path.
            if (cursor != null && cursor.getCount() > 0) {
                int borrowId = cursor.getColumnIndex("borrowId");
                List<Long> bids = new ArrayList<Long>(cursor.getCount());
                while (cursor.moveToNext()) {
                    long bid = cursor.getLong(borrowId);
                    bids.add(bid);
                }
                return bids;
            }
            return new ArrayList<Long>(0);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public void updateOrInsert(BookMessage bookMessage){
        // replace into deletes any row with the same borrowId before inserting, so every column is
        // overwritten, including time and processState.
        String sql = "replace into "+ TABLE_NAME + " ( borrowId,time,imgPic,processState,bookName,fromId,toId)"+" values(?,?,?,?,?,?,?)";
        SQLiteDatabase db = database.getWritableDatabase();
        db.execSQL(sql, new Object[]{
                bookMessage.borrowId,
                bookMessage.time,
                bookMessage.imgPic,
                bookMessage.processState,
                bookMessage.bookName,
                bookMessage.fromId,
                bookMessage.toId});
    }

    /**
     * Stamps the current clock as time, which moves the row to the front of queryBorrowIds;
     * borrowId is written back unchanged, and an unknown id updates nothing.
     */
    public void updateTime(long borrowId){
        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("time",System.currentTimeMillis());
        values.put("borrowId",borrowId);
        db.update(TABLE_NAME,values,"borrowId = ?",new String[]{String.valueOf(borrowId)});
    }

    /**
     * Leaves imgPic, bookName and processState null; returns the new rowid, which equals borrowId,
     * or -1 when the insert fails, as it does for an existing id.
     */
    public long addNewMessage(long borrowId, long fromId, long toId) {
        SQLiteDatabase db = database.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fromId", fromId);
        values.put("time", System.currentTimeMillis());
        values.put("borrowId", Long.valueOf(borrowId));
        values.put("toId", toId);
        return db.insert(TABLE_NAME, null, values);
    }

    /**
     * fromId and toId are used only for the insert when no row has borrowId; returns true if a row
     * was already there, false otherwise, even after adding one.
     */
    public boolean isBorrowRecoderExist(long borrowId, long fromId, long toId) {
        SQLiteDatabase db = database.getWritableDatabase();
        String sql = "select  borrowId from " +TABLE_NAME + " where borrowId" + " = ? ";
        String[] param = new String[]{String.valueOf(borrowId)};
        Cursor cursor = db.rawQuery(sql, param);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                return true;
            } else {
                addNewMessage(borrowId, fromId, toId);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }
}
