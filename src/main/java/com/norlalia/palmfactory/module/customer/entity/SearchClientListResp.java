/*
 * Wraps a CustomerBean list with a getter and setter; the getter hands back the stored list
 * itself, not a copy.
 */
package com.norlalia.palmfactory.module.customer.entity;

import com.norlalia.palmfactory.nmodule.home.entity.CustomerBean;

import java.util.List;

public class SearchClientListResp {

    private List<CustomerBean> clientList;

    public List<CustomerBean> getClientList() {
        return clientList;
    }

    public void setClientList(List<CustomerBean> clientList) {
        this.clientList = clientList;
    }

}
