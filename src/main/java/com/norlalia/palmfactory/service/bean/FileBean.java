package com.norlalia.palmfactory.service.bean;

import java.io.Serializable;

/**
 * A file for GlobalDownloadService to fetch from url into savePath. It is Serializable because the
 * list goes to the service in an Intent extra.
 */
public class FileBean implements Serializable {
    public String id;
    public String name;
    public String url;
    public String savePath;

    public FileBean(String id, String name, String url, String savePath) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.savePath = savePath;
    }
}
