package com.norlalia.palmfactory.module.customer.entity;

/**
 * Everything the edit form shows of a customer.
 */
public class EditClientUserDetailResp {
    public ClientDetailBean clientDetail;

    /**
     * sex is 1 for a man. provinceid, cityid and regionid are areaid values of ProviceBean.
     */
    public static class ClientDetailBean {
        public String username;
        public String realname;
        public String phone;
        public String companyname;
        public String position;
        public int sex;
        public String birthday;
        public String address;
        public String weixin;
        public String email;
        public String remark;
        public String provinceid;
        public String cityid;
        public String regionid;
    }
}
