/*
 * A marker event with no fields; receivers act on its type alone.
 */
package com.norlalia.palmfactory.rxbus.event;

/**
 * 添加审批流程成功刷新审批列表事件
 */

public class AddApprovalEvent {

    public AddApprovalEvent() {
    }
}
