/*
 * Keeps only the 5 most recently used records in memory in least-recently-used order, while each
 * data type may hold up to 1000 database rows. Every entry passes checkIsValid, so any cached
 * record is served without asking the network.
 */
package com.jalravo.im.book.stragety;

import com.jalravo.im.book.cache.CacheObj;

import java.util.Iterator;
import java.util.LinkedList;

public class FrequenceCacheStrategy extends CacheStrategy {

    public static final int MAX_DB_CACHE_SIZE = 1000;
    public static final int MAX_MEM_CACHE_SIZE = 5;
    public static final int VALID_TIME_DURATION = 20 * 1000;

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

            // With a limit of 5, adding a sixth entry removes the single entry at the head.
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
        // If the record is already cached, only its text and time change, and the lookup has
        // already moved it to the tail.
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
        // Enforces the table limit after each add; a type holding 1001 rows loses 1.
        if (size > MAX_DB_CACHE_SIZE) {
            int delSize = size - MAX_DB_CACHE_SIZE;
            delete(obj.getDataType(), delSize);
        }
    }


}
