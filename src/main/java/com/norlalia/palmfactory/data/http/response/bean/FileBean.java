package com.norlalia.palmfactory.data.http.response.bean;

/**
 * Answer to an upload: the url where the uploaded file can be read.
 */
public class FileBean {
    public String url;
}
