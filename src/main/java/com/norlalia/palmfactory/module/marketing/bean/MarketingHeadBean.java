/*
 * Keeps the five company figures as public strings, so the counts are held as text and nothing
 * here parses them.
 */
package com.norlalia.palmfactory.module.marketing.bean;

import java.io.Serializable;

/**
 * 我当前的公司名字，公司可看见的客户数，公司新增客户数，公司隐藏用户数，公司新增用户数
 */
public class MarketingHeadBean implements Serializable {

    public String companyName;

    public String clientNum;

    public String newClientNum;

    public String hiddenClientNum;

    public String newHiddenClientNum;

}
