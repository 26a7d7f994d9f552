package com.norlalia.palmfactory.module.offline.bean;

/**
 * Function: SDCard 容量信息
 */

public class SDCardInfo {
    /**
     * Both totals default to 0 until assigned, so 0 can mean unfilled.
     */
    public long total;
    public long free;

}
