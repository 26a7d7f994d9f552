package com.norlalia.palmfactory.rxbus.event;

/**
 * 修改名片分组后名称成功更新列表
 */

public class UpdateCardGroupEvent {
}
