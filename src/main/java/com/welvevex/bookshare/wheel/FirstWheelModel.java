package com.welvevex.bookshare.wheel;

import java.util.List;

/**
 * 第一级数据: a first-level entry (name, code) and its second-level children.
 */
public class FirstWheelModel {
    private String name;
    private String code;
    private List<SecondWheelModel> list;

    public FirstWheelModel() {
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

    public List<SecondWheelModel> getList() {
        return list;
    }

    public void setList(List<SecondWheelModel> list) {
        this.list = list;
    }
}
