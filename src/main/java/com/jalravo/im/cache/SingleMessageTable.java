/*
 * Stores one-to-one chat messages in the SQLite table "SingleMessage" and reads them back as
 * SingleMessage objects. It gets its connection from the supplied MessageDatabase on each call.
 * Writes go through addNewMessage, updateTimeAndStatus, updateSendingToError and deleteByBookId.
 * Reads filter by sender and receiver ids, optionally by bookId, and some page with LIMIT/OFFSET.
 * Every list-returning read that yields messages goes through parseAndCloseCursor, which maps
 * columns to fields and closes the cursor. createTable must run on a database before any other
 * method touches it.
 */
package com.jalravo.im.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jalravo.im.base.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless apart from the database reference, so every method opens its own query against
 * whatever getWritableDatabase() returns at call time.
 */
public class SingleMessageTable {

    /**
     * Set once by the constructor and used by every query and write; a null value here makes the
     * first call fail.
     */
    private MessageDatabase database =null;

    /**
     * Used directly in most SQL strings, while queryBorrowIds spells the name out, so renaming the
     * table means editing both.
     */
    public static final String TABLE_NAME = "SingleMessage";

    public SingleMessageTable(MessageDatabase database) {
        this.database = database;
    }

    /**
     * Row model for one message; text maps to the "content" column, and existFileInCloud and tip
     * are held only in memory because no column stores them.
     */
    public static class SingleMessage{
        private long msgId;
        private long fromId;
        private long toId;
        private long time;
        private int type;
        //0:sending 1:success, 2:fail
        private int status;
        private String text;
        private int existFileInCloud;
        private long bookId;

        /**
         * Matched by existMsgTag to tell whether a tagged message is already stored, and rewritten
         * by updateTimeAndStatus.
         */
        private String msgTag;

        private String data1;

        /**
         * 临时字段，不写入数据库
         */
        private String tip;

        public long getMsgId() {
            return msgId;
        }

        public void setMsgId(long msgId) {
            this.msgId = msgId;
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

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getExistFileInCloud() {
            return existFileInCloud;
        }

        public void setExistFileInCloud(int existFileInCloud) {
            this.existFileInCloud = existFileInCloud;
        }

        public long getBookId() {
            return bookId;
        }

        public void setBookId(long bookId) {
            this.bookId = bookId;
        }

        public String getMsgTag() {
            return msgTag;
        }

        public void setMsgTag(String msgTag) {
            this.msgTag = msgTag;
        }

        public String getData1() {
            return data1;
        }

        public void setData1(String data1) {
            this.data1 = data1;
        }

        public String getTip() {
            return tip;
        }

        public void setTip(String tip) {
            this.tip = tip;
        }
    }

    /**
     * Defines msgId as an autoincrement primary key, so SQLite assigns ids in rising order; the
     * paged query by chat relies on that order to find the newest messages.
     */
    public void createTable(SQLiteDatabase db){
        String CREATE_TABLE =
                "create table " + TABLE_NAME + " (" +
                        "msgId " + " integer primary key autoincrement," +
                        "msgTag" + " text" + "," +
                        "fromId" + " integer" + "," +
                        "toId" + " integer" + "," +
                        "time" + " integer" + "," +
                        "type" + " integer" + "," +
                        "status" + " integer" + "," +
                        "content" + " text" + "," +
                        "bookId" + " integer" + "," +
                        "data1" + " text" +
                        ")";
        db.execSQL(CREATE_TABLE);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 插入一条消息
     * @param message
     * @return msgId
     */
    public long addNewMessage(SingleMessage message){
        // Note that no msgId is put into the values below; SQLite assigns it, and any msgId
        // already set on the message is ignored.
        Log.d("Im","SingleMessage addNewMessage:"+message.getBookId()+","+message.getText());
        ContentValues values = new ContentValues();
        values.put("fromId", message.getFromId());
        values.put("toId", message.getToId());
        values.put("time", message.getTime());
        values.put("type", message.getType());
        values.put("status", message.getStatus());
        values.put("content", message.getText());
        values.put("bookId", message.getBookId());
        values.put("msgTag", message.getMsgTag());
        values.put("data1", message.getData1());
        // Android's insert returns the new row id, which equals msgId here, or -1 on failure; e.g.
        // the first row in an empty table yields 1.
        return  database.getWritableDatabase().insert(TABLE_NAME, null, values);
    }

    /**
     * Updates at most the one row whose primary key equals msgId; if no row matches, nothing
     * changes and no error is raised.
     */
    public void updateTimeAndStatus(long time, int status, long msgId, String msgTag) {
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("status", status);
        values.put("msgTag", msgTag);
        database.getWritableDatabase().update(TABLE_NAME,values," msgId = ? " , new String[]{String.valueOf(msgId)});
    }

    /**
     * 解析游标为消息集合并关闭游标
     * @param cursor
     * @return
     */
    private List<SingleMessage> parseAndCloseCursor(Cursor cursor) {
        List<SingleMessage> messages = null;
        try {
            // A null cursor or zero rows both yield an empty list, so callers always get a
            // non-null list back.
            if(cursor!=null&&cursor.getCount()>0) {
                int msgIdIndex = cursor.getColumnIndex("msgId");
                int fromIdIndex = cursor.getColumnIndex("fromId");
                int toIdIndex = cursor.getColumnIndex("toId");
                int timeIndex = cursor.getColumnIndex("time");
                int typeIndex = cursor.getColumnIndex("type");
                int statusIndex = cursor.getColumnIndex("status");
                int contentIndex = cursor.getColumnIndex("content");
                int bookIdIndex = cursor.getColumnIndex("bookId");
                int msgTagIndex = cursor.getColumnIndex("msgTag");
                int data1Index = cursor.getColumnIndex("data1");
                // Presized to the row count, since every row becomes exactly one message.
                messages = new ArrayList<SingleMessage>(cursor.getCount());
                while (cursor.moveToNext()) {
                    SingleMessage  message = new SingleMessage();
                    // Assigns fields directly, which works because SingleMessage is nested in this
                    // class.
                    message.msgId =  cursor.getLong(msgIdIndex);
                    message.fromId =  cursor.getLong(fromIdIndex);
                    message.toId =  cursor.getLong(toIdIndex);
                    message.time =  cursor.getLong(timeIndex);
                    message.type =  cursor.getInt(typeIndex);
                    message.status =  cursor.getInt(statusIndex);
                    message.text =  cursor.getString(contentIndex);
                    message.bookId = cursor.getLong(bookIdIndex);
                    message.msgTag = cursor.getString(msgTagIndex);
                    message.data1 = cursor.getString(data1Index);
                    messages.add(message);
                }
            }else {
                messages = new ArrayList<SingleMessage>(0);
            }
        } finally {
            // Runs in finally so the cursor is closed even when reading a column throws partway
            // through.
            if(cursor!=null){
                cursor.close();
            }
        }
        return messages;
    }

    /**
     * 查询消息集合
     * @param userId
     * @return
     */
    public List<SingleMessage> query(long userId) {
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        // Matches messages the user sent or received with anyone; no order is given, so row order
        // is whatever SQLite returns.
        Cursor cursor = sqLiteDatabase.query(TABLE_NAME, null, "fromId = ? or toId = ? ", new String[]{String.valueOf(userId), String.valueOf(userId)}, null, null, null);
        return parseAndCloseCursor(cursor);
    }

    /**
     * 查询消息集合
     * @param userId
     * @return
     */
    public List<SingleMessage> queryOrdersDesc(long userId) {
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        // Same filter as query(userId) but newest time first.
        Cursor cursor = sqLiteDatabase.query(TABLE_NAME, null, "fromId = ? or toId = ? ", new String[]{String.valueOf(userId), String.valueOf(userId)}, null, null, " time DESC ");
        return parseAndCloseCursor(cursor);
    }

    public List<SingleMessage> queryOrdersDescByFromId(long fromId, long toId) {
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        //从fromId到toId的消息
        Cursor cursor = sqLiteDatabase.query(TABLE_NAME, null, "fromId = ? and toId = ? ", new String[]{String.valueOf(fromId), String.valueOf(toId)}, null, null, " time DESC ");
        return parseAndCloseCursor(cursor);
    }

    public List<SingleMessage> query(long chatId ,int offset, int limit){
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        //取最新的一页消息，再按正序返回
        String sql = "select * from( select * from "+TABLE_NAME+" where (( fromId = ? and toId = ?)  or (fromId = ? and toId = ?) ) order by msgId desc Limit  ? offset "+" ?"+") order by msgId asc";
        // Bind order follows the placeholders: chatId and the id from getImUserId() for one
        // direction, the pair swapped for the other, then limit before offset.
        Cursor cursor = sqLiteDatabase.rawQuery(sql,new String[]{String.valueOf(chatId), String.valueOf(UserManager.Instance().getImUserId()), String.valueOf(UserManager.Instance().getImUserId()), String.valueOf(chatId),String.valueOf(limit),String.valueOf(offset)});
        return parseAndCloseCursor(cursor);
    }

    public List<Long> queryBorrowIds(long userId ,long chatId){
        List<Long> bookIds = null;
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        // Distinct with bookId > 0 returns each positive bookId once, whichever direction the
        // messages went.
        String sql = "select Distinct  bookId from SingleMessage where (( fromId = ? and toId = ? )  or ( toId = ? and fromId = ?))  and  bookId > 0 ";
        Cursor cursor = sqLiteDatabase.rawQuery(sql,new String[]{String.valueOf(userId), String.valueOf(chatId), String.valueOf(userId), String.valueOf(chatId)});
        try {
            // As in parseAndCloseCursor, an empty result gives an empty list rather than null.
            if(cursor!=null&&cursor.getCount()>0) {
                int bookIdIndex = cursor.getColumnIndex("bookId");
                bookIds = new ArrayList<Long>(cursor.getCount());
                while (cursor.moveToNext()) {
                    long bookId =  cursor.getLong(bookIdIndex);
                    bookIds.add(bookId);
                }
            }else {
                bookIds = new ArrayList<Long>(0);
            }
        } finally {
            if(cursor!=null){
                cursor.close();
            }
        }
        return bookIds;
    }

    /**
     * 分支bookId 查询消息集合
     * @param userId
     * @return
     */
    public List<SingleMessage> queryGroupByBookId(long userId ,long bookId) {
        List<SingleMessage> messages = null;
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        // A positive bookId selects that exact book; zero or negative selects every message
        // between the two users whose bookId is zero or negative, so the caller's value below 1 is
        // not itself matched.
        if (bookId >0){
            // The five arguments bind in order to bookId, then the two direction pairs built from
            // userId and getImUserId().
            Cursor cursor = sqLiteDatabase.query(TABLE_NAME, null, "bookId = ? and (( fromId = ? and toId = ?)  or (fromId = ? and toId = ?) ) ", new String[]{String.valueOf(bookId) ,String.valueOf(userId), String.valueOf(UserManager.Instance().getImUserId()), String.valueOf(UserManager.Instance().getImUserId()), String.valueOf(userId)}, null, null, null);
            messages=  parseAndCloseCursor(cursor);
        }else {
            Cursor cursor = sqLiteDatabase.query(TABLE_NAME, null, "bookId <= 0 and (( fromId = ? and toId = ?)  or (fromId = ? and toId = ?) ) ", new String[]{String.valueOf(userId), String.valueOf(UserManager.Instance().getImUserId()), String.valueOf(UserManager.Instance().getImUserId()), String.valueOf(userId)}, null, null, null);
            messages=  parseAndCloseCursor(cursor);
        }
        return messages;
    }

    /**
     * 删除两个用户之间的全部消息
     * @param userId
     * @param chatId
     * @param bookId
     * @return
     */
    public int deleteByBookId(long userId ,long chatId, long bookId) {
        // Removes messages in both directions between userId and chatId and returns the number of
        // rows deleted.
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        return sqLiteDatabase.delete(TABLE_NAME, "(( fromId = ? and toId = ?)  or (fromId = ? and toId = ?) ) ", new String[]{String.valueOf(userId), String.valueOf(chatId), String.valueOf(chatId), String.valueOf(userId)});
    }

    /**
     * 分支bookId 查询消息集合
     * @param userId
     * @return
     */
    public List<SingleMessage> queryGroupByBookId(long userId ,long bookId , int offset, int limit) {
        List<SingleMessage> messages = null;
        SQLiteDatabase sqLiteDatabase = database.getWritableDatabase();
        // Same bookId split as the unpaged queryGroupByBookId, but each page is chosen by time, so
        // messages with equal time have no fixed order across pages.
        if (bookId > 0){
            // Newest page first, then reversed to ascending time; e.g. limit 10, offset 10 returns
            // the 11th to 20th newest messages, oldest first.
            String sql = "select * from( select * from "+TABLE_NAME+" where bookId = ? and (( fromId = ? and toId = ?)  or (fromId = ? and toId = ?) ) order by time desc Limit  ? offset "+" ?"+") order by time asc";
            Cursor cursor = sqLiteDatabase.rawQuery(sql,new String[]{String.valueOf(bookId) ,String.valueOf(userId), String.valueOf(UserManager.Instance().getImUserId()), String.valueOf(UserManager.Instance().getImUserId()), String.valueOf(userId),String.valueOf(limit),String.valueOf(offset)});
            messages=  parseAndCloseCursor(cursor);
        }else {
            String sql = "select * from( select * from "+TABLE_NAME+" where bookId <= 0 and (( fromId = ? and toId = ?)  or (fromId = ? and toId = ?) ) order by time desc Limit  ? offset "+" ?"+") order by time asc";
            Cursor cursor = sqLiteDatabase.rawQuery(sql,new String[]{String.valueOf(userId), String.valueOf(UserManager.Instance().getImUserId()), String.valueOf(UserManager.Instance().getImUserId()), String.valueOf(userId),String.valueOf(limit),String.valueOf(offset)});
            messages=  parseAndCloseCursor(cursor);
        }
        return messages;
    }


    /**
     * Counts messages the user sent or received with anyone, split by the same bookId rule as
     * queryGroupByBookId.
     */
    public int sumUserId(long userId, long bookId){
        int existCount = 0;
        if (bookId > 0) {
            String  sql = "select count(*) from "+TABLE_NAME+" where bookId = ? and ( fromId = ? or toId = ?)";
            Cursor cursor = database.getWritableDatabase().rawQuery(sql,new String[]{String.valueOf(bookId),String.valueOf(userId),String.valueOf(userId)});
            // count(*) always returns one row, so moveToNext succeeds and existCount reads the
            // count; 0 stays only if the cursor is null.
            if(cursor!=null&&cursor.getColumnCount()>0){
                if(cursor.moveToNext()){
                    existCount = cursor.getInt(0);
                }
            }
            if(cursor!=null){
                cursor.close();
            }
        }else {
            String  sql = "select count(*) from "+TABLE_NAME+" where bookId <= 0 and ( fromId = ? or toId = ?)";
            Cursor cursor = database.getWritableDatabase().rawQuery(sql,new String[]{String.valueOf(userId),String.valueOf(userId)});
            if(cursor!=null&&cursor.getColumnCount()>0){
                if(cursor.moveToNext()){
                    existCount = cursor.getInt(0);
                }
            }
            if(cursor!=null){
                cursor.close();
            }
        }
        return existCount;
    }

    /**
     * Returns true when at least one stored message carries this msgTag, e.g. after addNewMessage
     * stored it or updateTimeAndStatus set it.
     */
    public boolean existMsgTag(String msgTag){
        int existCount = 0;
        String  sql = "select count(*) from "+TABLE_NAME+" where msgTag = ? ";
        Cursor cursor = database.getWritableDatabase().rawQuery(sql,new String[]{msgTag});
        if(cursor!=null&&cursor.getColumnCount()>0){
            if(cursor.moveToNext()){
                existCount = cursor.getInt(0);
            }
        }
        if(cursor!=null){
            cursor.close();
        }
        return existCount > 0;
    }

    /**
     * Counts every message where userId is sender or receiver, regardless of bookId.
     */
    public int sumUserId(long userId){
        int existCount = 0;
        String  sql = "select count(*) from "+TABLE_NAME+" where fromId = ? or toId = ?";
        Cursor cursor = database.getWritableDatabase().rawQuery(sql,new String[]{String.valueOf(userId),String.valueOf(userId)});
        if(cursor!=null&&cursor.getColumnCount()>0){
            if(cursor.moveToNext()){
                existCount = cursor.getInt(0);
            }
        }
        if(cursor!=null){
            cursor.close();
        }
        return existCount;
    }

    /**
     * Marks every message still in status 0 as status 2, following the status codes on
     * SingleMessage; rows with status 1 or 2 are untouched.
     */
    public void updateSendingToError() {
        String sql = "update "+TABLE_NAME+" set  status = 2  where status = 0 ";
        database.getWritableDatabase().execSQL(sql);
    }

}
