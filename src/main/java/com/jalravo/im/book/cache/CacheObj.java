/*
 * Holds one row of the cache table as CacheDataBase reads or writes it: the key made of dataId and
 * dataType, the strategy id, the update time used for oldest-first ordering, and the object's text
 * in josnText.
 */
package com.jalravo.im.book.cache;

public class CacheObj
{
    private long dataId;
    private int dataType;//数据类型
    /**
     * CacheDataBase sorts and trims rows of a type by this value, smallest first.
     */
    private long updateTime;
    private String josnText;
    private int cacheStrategy;//缓存策略类型

    public long getDataId()
    {
        return dataId;
    }

    public void setDataId(long dataId)
    {
        this.dataId = dataId;
    }

    public int getDataType()
    {
        return dataType;
    }

    public void setDataType(int dataType)
    {
        this.dataType = dataType;
    }

    public long getUpdateTime()
    {
        return updateTime;
    }

    public void setUpdateTime(long updateTime)
    {
        this.updateTime = updateTime;
    }

    public String getJosnText()
    {
        return josnText;
    }

    public void setJosnText(String josnText)
    {
        this.josnText = josnText;
    }

    public int getCacheStrategy()
    {
        return cacheStrategy;
    }

    public void setCacheStrategy(int cacheStrategy)
    {
        this.cacheStrategy = cacheStrategy;
    }

}
