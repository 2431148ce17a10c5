/*
 * Serves cached JSON records keyed by data id and data type from three sources: a memory layer
 * that subclasses supply, a database table, and network requests as the last resort. query tries
 * memory, then the database on the IOThreadPool, then the network. A network reply goes to the
 * listener and is then written back through update or add, which serialize it with Gson, store a
 * CacheObj and call the subclass hooks. setCacheRequestMap must be called before any path reaches
 * the network.
 */
package com.jalravo.im.book.stragety;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseIntArray;

import com.google.gson.Gson;
import com.jalravo.MainApplication;
import com.jalravo.im.book.CacheManager;
import com.jalravo.im.book.NetRequet;
import com.jalravo.im.book.cache.CacheDataBase;
import com.jalravo.im.book.cache.CacheObj;
import com.jalravo.util.IOThreadPool;

public abstract class CacheStrategy {

    protected int cacheStrategyId;

    private CacheRequestMap mapRequest;

    /**
     * Holds a per-type row count that getSize fills lazily from the database, add raises by one
     * and delete resets.
     */
    private SparseIntArray mapSize = new SparseIntArray();

    public <T> void query(final long dataId, final int dataType, final Class<T> clazz, final CacheManager.OnQueryListener<T> queryListener) {
        CacheObj obj = fetchInMem(dataId, dataType);
        // A memory hit is returned at once on the caller's thread when the subclass deems it valid
        // or the device is offline, so stale data is preferred over nothing when there is no
        // connection.
        if (obj != null && (checkIsValid(obj) || !isNetWorkOk())) {
            Gson gson = new Gson();
            T t = gson.fromJson(obj.getJosnText(), clazz);
            if (queryListener != null) {
                queryListener.onQuery(t);
            }
        } else {
            // An invalid in-memory entry while online triggers a fresh request with exist set to
            // true, so the reply updates the row instead of adding one.
            if (obj != null) {
                NetRequet<T> netRequest = getRequest(clazz);
                netRequest.request(new OnResponseListenerImpl<>(queryListener, true, dataId, dataType), dataId);
            } else {
                // On a memory miss, the database read runs on the pool thread, and the same
                // valid-or-offline rule decides whether the row is served.
                IOThreadPool.Instance().post(new Runnable() {
                    @Override
                    public void run() {
                        CacheObj obj = fetchInDb(dataId, dataType);
                        if (obj != null && (checkIsValid(obj) || !isNetWorkOk())) {
                            Gson gson = new Gson();
                            final T t = gson.fromJson(obj.getJosnText(), clazz);

                            // Database hits reach the listener on the main looper, while the
                            // caching work stays on the pool thread.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (queryListener != null) {
                                        queryListener.onQuery(t);
                                    }
                                }
                            });

                            // Lets the subclass promote the database hit into memory so the next
                            // query skips the database.
                            onNewToMem(obj);
                        } else if (obj != null) {
                            NetRequet<T> netRequest = getRequest(clazz);
                            netRequest.request(new OnResponseListenerImpl<>(queryListener, true, dataId, dataType), dataId);
                        } else {
                            NetRequet<T> netRequest = getRequest(clazz);
                            netRequest.request(new OnResponseListenerImpl<>(queryListener, false, dataId, dataType), dataId);

                        }
                    }
                });
            }
        }

    }

    /**
     * Always asks the network, bypassing both caches; when offline nothing is requested and the
     * listener is never called.
     */
    public <T> void forceUpdate(final long dataId, final int dataType, final Class<T> clazz, final CacheManager.OnQueryListener<T> queryListener) {
        if (isNetWorkOk()) {
            IOThreadPool.Instance().post(new Runnable() {
                @Override
                public void run() {
                    boolean exist = fetchInDb(dataId, dataType) != null;
                    NetRequet<T> netRequest = getRequest(clazz);
                    netRequest.request(new OnResponseListenerImpl<>(queryListener, exist, dataId, dataType), dataId);
                }
            });
        }

    }

    protected <T> NetRequet<T> getRequest(Class<T> clazz) {
        return mapRequest.getRequest(clazz);
    }

    public void setCacheRequestMap(CacheRequestMap map) {
        this.mapRequest = map;
    }

    protected int getCacheStrategy() {
        return cacheStrategyId;
    }

    protected abstract boolean checkIsValid(CacheObj obj);

    protected abstract CacheObj fetchInMem(long dataId, int dataType);

    protected CacheObj fetchInDb(long dataId, int dataType) {
        return CacheDataBase.Instance().queryByDataId(dataId, dataType);
    }

    /**
     * Overwrites a known record on the IOThreadPool looper, running inline if already there and
     * posting otherwise. The count stays unchanged because no row is added, and only onNewToMem
     * runs.
     */
    protected final void update(final long dataId, final int dataType, final Object obj) {
        if (Looper.myLooper() != IOThreadPool.Instance().getLooper()) {
            IOThreadPool.Instance().post(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    String jsonText = gson.toJson(obj);

                    CacheObj o = new CacheObj();
                    o.setCacheStrategy(getCacheStrategy());
                    o.setDataId(dataId);
                    o.setDataType(dataType);
                    o.setJosnText(jsonText);
                    o.setUpdateTime(System.currentTimeMillis());

                    CacheDataBase.Instance().updateOrInsert(o);

                    onNewToMem(o);
                }
            });
        } else {
            Gson gson = new Gson();
            String jsonText = gson.toJson(obj);

            CacheObj o = new CacheObj();
            o.setCacheStrategy(getCacheStrategy());
            o.setDataId(dataId);
            o.setDataType(dataType);
            o.setJosnText(jsonText);
            o.setUpdateTime(System.currentTimeMillis());

            CacheDataBase.Instance().updateOrInsert(o);

            onNewToMem(o);
        }

    }

    /**
     * Stores a record like update but also raises the type's count by one and calls onNewToDb, so
     * a count of 1000 becomes 1001 and the subclass may then trim it.
     */
    public final void add(final long dataId, final int dataType, final Object obj) {
        if (Looper.myLooper() != IOThreadPool.Instance().getLooper()) {
            IOThreadPool.Instance().post(new Runnable() {
                @Override
                public void run() {
                    Gson gson = new Gson();
                    String jsonText = gson.toJson(obj);

                    CacheObj o = new CacheObj();
                    o.setCacheStrategy(getCacheStrategy());
                    o.setDataId(dataId);
                    o.setDataType(dataType);
                    o.setJosnText(jsonText);
                    o.setUpdateTime(System.currentTimeMillis());

                    // The count is read before the insert so that a first-time load through
                    // sumCacheSize cannot already include the new row and count it twice.
                    int size = getSize(dataType);
                    CacheDataBase.Instance().updateOrInsert(o);
                    mapSize.put(dataType, size + 1);

                    onNewToDb(o);

                }
            });
        } else {
            Gson gson = new Gson();
            String jsonText = gson.toJson(obj);

            CacheObj o = new CacheObj();
            o.setCacheStrategy(getCacheStrategy());
            o.setDataId(dataId);
            o.setDataType(dataType);
            o.setJosnText(jsonText);
            o.setUpdateTime(System.currentTimeMillis());

            int size = getSize(dataType);
            CacheDataBase.Instance().updateOrInsert(o);
            mapSize.put(dataType, size + 1);

            onNewToDb(o);

        }

    }

    /**
     * Asks the database through sumCacheSize only the first time a type is seen, and answers later
     * calls from mapSize.
     */
    protected int getSize(int dataType) {
        // SparseIntArray.get never returns null, so absence is checked by key
        Integer size = mapSize.indexOfKey(dataType) >= 0 ? mapSize.get(dataType) : null;
        if (size == null) {
            size = CacheDataBase.Instance().sumCacheSize(dataType);
            mapSize.put(dataType, size);
        }

        return size;
    }

    /**
     * Stores the count that deleteSome reports back, so the counter tracks the table after
     * trimming.
     */
    protected final void delete(int dataType, int delSize) {
        Log.d("del", "delete begin");
        int leftSize = CacheDataBase.Instance().deleteSome(dataType, delSize);
        mapSize.put(dataType, leftSize);
        Log.d("del", "delete end size:" + leftSize);

    }

    /**
     * Runs after a database hit in query and after each update; the base class keeps no memory
     * cache.
     */
    protected void onNewToMem(CacheObj obj) {

    }

    protected void onNewToDb(CacheObj obj) {

    }

    /**
     * Returns true only when an active network is both connected and in the CONNECTED state; a
     * missing ConnectivityManager counts as offline.
     */
    private boolean isNetWorkOk() {
        boolean ret = false;

        ConnectivityManager connectivity = (ConnectivityManager) MainApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    ret = true;

                }
            }
        }

        return ret;
    }

    /**
     * Passes a network reply to the caller and then to the cache, with exist, fixed at request
     * time, choosing update or add.
     */
    private class OnResponseListenerImpl<T> implements NetRequet.OnResponseListener<T> {

        private CacheManager.OnQueryListener<T> queryListener;
        private boolean exist;
        private long dataId;
        private int dataType;

        public OnResponseListenerImpl(CacheManager.OnQueryListener<T> listener, boolean exist, long dataId, int dataType) {
            this.queryListener = listener;
            this.exist = exist;
            this.dataId = dataId;
            this.dataType = dataType;
        }

        @Override
        public void onResponse(T obj) {
            // The listener also receives a null reply, but only non-null replies are cached.
            if (queryListener != null) {
                queryListener.onQuery(obj);
            }
            if (obj != null) {
                Log.d("SkyMessage", "obj != null " + obj.getClass().getSimpleName());
                if (exist) {
                    update(this.dataId, this.dataType, obj);
                } else {
                    add(this.dataId, this.dataType, obj);
                }
            }
        }
    }

}
