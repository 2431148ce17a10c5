package com.welvevex.bookshare.view;

/**
 * Callbacks from a swipeable list. Positions are list item positions, and the boolean tells which
 * side the swipe came from.
 */
public interface SwipeListViewListener {

    /**
     * swipe列表视图
     */
    void onOpened(int position, boolean right);

    /**
     * close swipe列表视图
     */
    void onClosed(int position, boolean fromRight);

    /**
     * swipe列表视图改变
     */
    void onListChanged();

    /**
     * 移动
     */
    void onMove(int position, float x);

    /**
     * 开始打开swipe item 视图
     */
    void onStartOpen(int position, int action, boolean right);

    /**
     * 开始关闭swioe item视图
     */
    void onStartClose(int position, boolean right);

    /**
     * 当前列表滚动到底部
     */
    void onLastListItem();

    /**
     * 当前列表滚动到顶部
     */
    void onFirstListItem();

    /**
     * All dismissed positions arrive in a single call.
     */
    void onDismiss(int[] reverseSortedPositions);

    /**
     * 改变swipe模式
     */
    int onChangeSwipeMode(int position);

    /**
     * 列表选择状态改变
     */
    void onChoiceChanged(int position, boolean selected);

    /**
     * 列表进入选择模式
     */
    void onChoiceStarted();

    /**
     * 列表结束选择
     */
    void onChoiceEnded();

    /**
     * 点击前景视图
     */
    void onClickFrontView(int position);

    /**
     * 点击后台视图
     */
    void onClickBackView(int position);

}
