/*
 * Keeps up to 50 recently used records in memory in least-recently-used order and caps each data
 * type at 1000 database rows. checkIsValid accepts every entry, so any cached record is served
 * without a network round trip.
 */
package com.jalravo.im.book.stragety;

import com.jalravo.im.book.cache.CacheObj;

import java.util.Iterator;
import java.util.LinkedList;

public class FixMaxSizeCacheStrategy extends CacheStrategy {

    public static final int MAX_DB_CACHE_SIZE = 1000;
    public static final int MAX_MEM_CACHE_SIZE = 50;
    public static final int VALID_TIME_DURATION = 30 * 1000;

    private LinkedList<CacheObj> memCache = new LinkedList<>();

    @Override
    protected boolean checkIsValid(CacheObj obj) {
        return true;
    }

    @Override
    protected synchronized CacheObj fetchInMem(long dataId, int dataType) {
        CacheObj item = null;

        Iterator<CacheObj> iter = memCache.iterator();

        while (iter.hasNext()) {
            CacheObj obj = iter.next();
            if (obj.getDataId() == dataId && obj.getDataType() == dataType) {
                item = obj;
                iter.remove();
                break;
            }
        }

        if (item != null) {
            memCache.addLast(item);
        }
        return item;
    }

    private synchronized void addToMem(CacheObj obj) {
        if (obj != null) {
            memCache.addLast(obj);

            // Trims from the head, so adding a 51st entry drops the single oldest record.
            if (memCache.size() > MAX_MEM_CACHE_SIZE) {
                int delSize = memCache.size() - MAX_MEM_CACHE_SIZE;

                for (int i = 0; i < delSize; i++) {
                    memCache.removeFirst();
                }

            }
        }

    }

    @Override
    protected synchronized void onNewToMem(CacheObj obj) {
        // Because fetchInMem moves an existing entry to the tail, refreshing it in place also
        // counts as a use.
        CacheObj oldObj = fetchInMem(obj.getDataId(), obj.getDataType());
        if (oldObj == null) {
            addToMem(obj);
        } else {
            oldObj.setJosnText(obj.getJosnText());
            oldObj.setUpdateTime(obj.getUpdateTime());
        }

    }

    @Override
    protected void onNewToDb(CacheObj obj) {
        onNewToMem(obj);
        int size = getSize(obj.getDataType());
        // Trims the table after each add, so a count of 1003 for a type deletes 3 rows.
        if (size > MAX_DB_CACHE_SIZE) {
            int delSize = size - MAX_DB_CACHE_SIZE;
            delete(obj.getDataType(), delSize);
        }
    }

}
