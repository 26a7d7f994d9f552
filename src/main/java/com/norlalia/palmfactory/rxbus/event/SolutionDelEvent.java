package com.norlalia.palmfactory.rxbus.event;

/**
 * 删除解决方案,刷新解决方案列表
 */

public class SolutionDelEvent {
}
