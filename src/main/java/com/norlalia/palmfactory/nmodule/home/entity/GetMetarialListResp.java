package com.norlalia.palmfactory.nmodule.home.entity;

import com.norlalia.palmfactory.data.http.response.bean.PageBean;

/**
 * One page of poster materials and the user's share code image.
 */
public class GetMetarialListResp {
    public String codeImg;
    public PageBean<MaterialBean> material;

    /**
     * A poster background image.
     */
    public static class MaterialBean {
        public String img;
    }
}
