package com.welvevex.bookshare.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 */
public interface WheelViewAdapter {
    /**
     * 获取项数
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * 获取对应索引项的视图
     * @param index the item index
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the wheel item View
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获取空白项
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
     * @return the empty item View
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册数据观察者
     * @param observer the observer to be added
     */
    public void registerDataSetObserver(DataSetObserver observer);

    /**
     * 注销数据观察者
     * @param observer the observer to be removed
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
