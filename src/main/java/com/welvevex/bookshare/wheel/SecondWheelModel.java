package com.welvevex.bookshare.wheel;

import java.util.List;

/**
 * 第二级数据: a second-level entry (name, code) and its third-level children.
 */
public class SecondWheelModel {
    private String name;
    private String code;
    private List<ThirdWheelModel> list;

    public SecondWheelModel() {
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

    public List<ThirdWheelModel> getList() {
        return list;
    }

    public void setList(List<ThirdWheelModel> list) {
        this.list = list;
    }
}
