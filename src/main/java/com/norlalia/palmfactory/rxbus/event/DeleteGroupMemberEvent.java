package com.norlalia.palmfactory.rxbus.event;

/**
 * 删除名片分组成员事件,刷新名片分组列表
 */

public class DeleteGroupMemberEvent {
}
