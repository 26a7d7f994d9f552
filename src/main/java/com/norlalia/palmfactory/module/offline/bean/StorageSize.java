/*
 * Pairs a float amount with a String suffix; the defaults are 0 and null.
 */
package com.norlalia.palmfactory.module.offline.bean;

public class StorageSize {
    public float value;
    public String suffix;
}
