package com.norlalia.palmfactory.rxbus.event;

/**
 * 添加目录表成功后，添加文件成功后刷新表列表
 */

public class AddCatalogEvent {
}
