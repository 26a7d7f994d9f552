/*
 * Holds one user's sign-in summary: identity strings plus three int counts that read 0 when
 * absent.
 */
package com.norlalia.palmfactory.module.statistics.bean;

import java.io.Serializable;

public class SignRecordBean implements Serializable {
    public String username;
    public String headportrait;
    public String index;
    public String userid;
    public int yccs; //晚签到
    public int qdcs; //签到次数
    public int qdsc; //签到时长


}
