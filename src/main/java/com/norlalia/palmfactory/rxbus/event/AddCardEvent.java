package com.norlalia.palmfactory.rxbus.event;

/**
 * 添加名片成功,修改列表事件
 */

public class AddCardEvent {
}
