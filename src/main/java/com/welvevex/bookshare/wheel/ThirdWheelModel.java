package com.welvevex.bookshare.wheel;

/**
 * 第三级数据: a third-level entry (name, code), the leaves of the tree.
 */
public class ThirdWheelModel extends WheelModel<Void> {

    public ThirdWheelModel() {
    }

    public ThirdWheelModel(String name, String code) {
        setName(name);
        setCode(code);
    }
}
