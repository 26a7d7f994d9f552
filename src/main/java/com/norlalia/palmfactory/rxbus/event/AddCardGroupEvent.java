package com.norlalia.palmfactory.rxbus.event;

/**
 * 添加名片分组成功更新列表事件
 */

public class AddCardGroupEvent {
}
