package com.welvevex.bookshare.wheel;

/**
 * 第二级数据: a second-level entry (name, code) and its third-level children.
 */
public class SecondWheelModel extends WheelModel<ThirdWheelModel> {

    public SecondWheelModel() {
    }
}
