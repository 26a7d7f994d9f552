package com.norlalia.palmfactory.rxbus.event;

/**
 * 收藏到目录表
 */

public class CollectionToCatalogEvent {
}
