/*
 * Public-field holder for a name, path and long time set by the constructor; isSel starts false.
 */
package com.norlalia.palmfactory.module.offline.bean;

public class FileBean {
    public String name;
    public long time;
    public String path;
    public boolean isSel = false;
    public FileBean(String name, long time, String path) {
        this.name = name;
        this.time = time;
        this.path = path;
    }
}
