package com.welvevex.bookshare.wheel;

/**
 * 第三级数据: a third-level entry (name, code), the leaves of the tree.
 */
public class ThirdWheelModel {
    private String name;
    private String code;

    public ThirdWheelModel() {
    }

    public ThirdWheelModel(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
