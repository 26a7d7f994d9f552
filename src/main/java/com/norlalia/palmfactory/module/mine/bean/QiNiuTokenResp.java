package com.norlalia.palmfactory.module.mine.bean;

/**
 * Upload credentials for the file store and the domain that uploaded keys are read from.
 */
public class QiNiuTokenResp {
    public String uptoken;
    public String access_key;
    public String secret_key;
    public String domain;
}
