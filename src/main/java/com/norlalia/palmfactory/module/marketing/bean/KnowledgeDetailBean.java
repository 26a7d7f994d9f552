package com.norlalia.palmfactory.module.marketing.bean;

/**
 * One knowledge library article; content is HTML.
 */
public class KnowledgeDetailBean {
    public String id;
    public String title;
    public String companyname;
    public String createtime;
    public String content;
}
