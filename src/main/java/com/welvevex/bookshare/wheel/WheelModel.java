package com.welvevex.bookshare.wheel;

import java.util.List;

/**
 * One entry of the wheels' data tree (name, code) and its children of the next level, T; the
 * leaves ({@link ThirdWheelModel}) have none.
 */
public class WheelModel<T> {
    private String name;
    private String code;
    private List<T> list;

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

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
