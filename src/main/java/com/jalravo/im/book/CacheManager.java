/*
 * Routes cached-data reads and writes by an integer data type to a per-type cache strategy, and
 * lets those strategies look up the network request for a model class. Construction fills two
 * maps: data types to strategy instances, each given this manager as its CacheRequestMap, and
 * model classes to NetRequet implementations. Callers pass a DATATYPE_ constant, and query,
 * addOrUpdate and forceUpdate hand the call straight to the strategy registered for that type.
 * That strategy receives the caller's listener and reports results through OnQueryListener.
 */
package com.jalravo.im.book;

import android.util.SparseArray;

import com.jalravo.im.book.data.Borrow;
import com.jalravo.im.book.data.BorrowRequest;
import com.jalravo.im.book.data.MarketTrade;
import com.jalravo.im.book.data.MarketTradeRequest;
import com.jalravo.im.book.data.TagInfo;
import com.jalravo.im.book.data.TagInfoRequest;
import com.jalravo.im.book.data.User;
import com.jalravo.im.book.data.UserRequest;
import com.jalravo.im.book.stragety.CacheRequestMap;
import com.jalravo.im.book.stragety.CacheStrategy;
import com.jalravo.im.book.stragety.FixMaxSizeCacheStrategy;
import com.jalravo.im.book.stragety.FrequenceCacheStrategy;

import java.util.HashMap;

public class CacheManager implements CacheRequestMap
{
    /**
     * Built when the class is initialized; the constructor is public, so any other instance gets
     * its own pair of maps.
     */
    private static final CacheManager instance = new CacheManager();
    public static final int DATATYPE_BOOK = 1;
    public static final int DATATYPE_USER = 2;
    public static final int DATATYPE_BORROW = 3;
    public static final int DATATYPE_MARKET = 4;
    public static final int DATATYPE_TAG = 5;
    /**
     * Keyed by the DATATYPE_ constants and filled only in initDataConfig; one strategy object
     * serves all ids of its type.
     */
    private SparseArray<CacheStrategy> mapTypes = new SparseArray<CacheStrategy>();
    /**
     * Keyed by model class; strategies reach it through getRequest.
     */
    private HashMap<Class<?>, NetRequet<?>> mapRequest = new HashMap<Class<?>, NetRequet<?>>();

    public static final CacheManager Instance()
    {
        return instance;
    }

    public CacheManager()
    {
        init();
    }

    /**
     * Returns null for a class that initRequestConfig did not register.
     */
    @Override
    public NetRequet getRequest(Class<?> cls)
    {
        return mapRequest.get(cls);
    }

    /**
     * Passing this manager to the strategy lets it fetch a NetRequet by class when it needs fresh
     * data.
     */
    private void addDataMap(int dataType, CacheStrategy strategy)
    {
        mapTypes.put(dataType, strategy);
        strategy.setCacheRequestMap(this);
    }

    private void addRequestMap(Class<?> cls, NetRequet<?> request)
    {
        mapRequest.put(cls, request);
    }

    private void init()
    {
        initDataConfig();
        initRequestConfig();
    }

    private void initDataConfig()
    {
        // 缓存策略在此配置
        addDataMap(DATATYPE_USER, new FixMaxSizeCacheStrategy());
        addDataMap(DATATYPE_BORROW, new FrequenceCacheStrategy());
        addDataMap(DATATYPE_MARKET, new FrequenceCacheStrategy());
        addDataMap(DATATYPE_TAG, new FrequenceCacheStrategy());
    }

    private void initRequestConfig()
    {
        // 网络数据协议在此配置
        addRequestMap(User.class, new UserRequest());
        addRequestMap(Borrow.class, new BorrowRequest());
        addRequestMap(MarketTrade.class, new MarketTradeRequest());
        addRequestMap(TagInfo.class, new TagInfoRequest());
    }

    // 对外暴露的接口
    public static interface OnQueryListener<T>
    {
        void onQuery(T t);
    }

    /**
     * The dataType picks the strategy; cls and listener are passed through unchanged so the
     * strategy can type the result it delivers.
     */
    public <T> void query(long dataId, int dataType, Class<T> cls, OnQueryListener<T> listener)
    {
        CacheStrategy strategy = mapTypes.get(dataType);
        strategy.query(dataId, dataType, cls, listener);
    }

    /**
     * One call covers both insert and update, since the strategy's add receives the same (dataId,
     * dataType) key either way.
     */
    public void addOrUpdate(long dataId, int dataType, Object obj)
    {
        CacheStrategy strategy = mapTypes.get(dataType);
        strategy.add(dataId, dataType, obj);
    }

    /**
     * Same routing as query, but dispatched to the strategy's forceUpdate instead of its query.
     */
    public <T> void forceUpdate(long dataId,int dataType, Class<T> cls, OnQueryListener<T> listener)
    {
        CacheStrategy strategy = mapTypes.get(dataType);
        strategy.forceUpdate(dataId, dataType, cls, listener);
    }

}
