package database;

import java.util.List;

/**
 * @description 用于存储历史
 */
public class DBHistoryModel {
    // 底部类型,作为标识的一部分
    private String bottomType;

    // 标签类型,作为标识的一部分
    private String tabType;
    // 附加信息
    private String otherInfo;
    // 唯一标识,由bottomType、tabType(及otherInfo)以%拼接而成
    private String onlyMark = "";
    // onlyMark was built from two parts and otherInfo has not been set since
    private boolean twoPartMark;

    private String updateTime;
    private List dataList;

    /**
     * With this constructor onlyMark stays "" until rebuildOnlyMark is called.
     */
    public DBHistoryModel() {
        super();
    }

    public DBHistoryModel(String bottomType, String tabType) {
        super();
        this.setBottomType(bottomType);
        this.setTabType(tabType);
        // Parts are joined as given, so a null part becomes "null". A "%" inside a part can make
        // keys collide: ("a%b","c") and ("a","b%c") both give "a%b%c".
        this.onlyMark = bottomType + "%" + tabType;
        this.twoPartMark = true;
    }

    /**
     * @description 带有otherInfo的构造函数
     * @param bottomType
     * @param tabType
     * @param otherInfo
     */
    public DBHistoryModel(String bottomType, String tabType, String otherInfo) {
        super();
        this.setBottomType(bottomType);
        this.setTabType(tabType);
        this.setOtherInfo(otherInfo);
        this.onlyMark = bottomType + "%" + tabType + "%" + otherInfo;
    }

    /**
     * @param bottomType
     * @param tabType
     * @param otherInfo
     * @param dataList
     */
    public DBHistoryModel(String bottomType, String tabType, String otherInfo, List dataList) {
        super();
        this.setBottomType(bottomType);
        this.setTabType(tabType);
        this.setOtherInfo(otherInfo);
        this.onlyMark = bottomType + "%" + tabType + "%" + otherInfo;
        // The list is kept by reference, not copied.
        this.dataList = dataList;
    }

    /**
     * @param bottomType
     * @param tabType
     * @param dataList
     */
    public DBHistoryModel(String bottomType, String tabType, List dataList) {
        super();
        this.setBottomType(bottomType);
        this.setTabType(tabType);
        this.onlyMark = bottomType + "%" + tabType;
        this.twoPartMark = true;
        this.dataList = dataList;
    }

    /**
     * @return the updateTime
     */
    public String getUpdateTime() {
        return updateTime;
    }

    /**
     * @param updateTime the updateTime to set
     */
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * @return the dataList
     */
    public List getDataList() {
        return dataList;
    }

    /**
     * @param dataList the dataList to set
     */
    public void setDataList(List dataList) {
        this.dataList = dataList;
    }

    /**
     * @return the onlyMark
     */
    public String getOnlyMark() {
        return onlyMark;
    }

    /**
     * @param bottomType the bottomType to set
     */
    public void setBottomType(String bottomType) {
        // Setters leave onlyMark unchanged; call rebuildOnlyMark afterwards.
        this.bottomType = bottomType;
    }

    /**
     * @param tabType the tabType to set
     */
    public void setTabType(String tabType) {
        this.tabType = tabType;
    }

    /**
     * @param otherInfo the otherInfo to set
     */
    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
        this.twoPartMark = false;
    }

    /**
     * @description 当bottomtype或者tabtype或者otherinfo等的数据存在改变的时候,需要重构onlyMark
     */
    public void rebuildOnlyMark() {
        // A model made with a two-part constructor keeps two parts until otherInfo is set.
        if (this.twoPartMark) {
            this.onlyMark = this.bottomType + "%" + this.tabType;
            return;
        }
        this.onlyMark = this.bottomType + "%" + this.tabType + "%" + this.otherInfo;
    }
}
