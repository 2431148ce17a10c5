package com.welvevex.bookshare.wheel;

/**
 * 第一级数据: a first-level entry (name, code) and its second-level children.
 */
public class FirstWheelModel extends WheelModel<SecondWheelModel> {

    public FirstWheelModel() {
    }
}
