/*
 * Serializable wrapper exposing one ClientUserDetailBean through a getter and setter; once that
 * field is set, Java serialization needs the bean to be Serializable too.
 */
package com.norlalia.palmfactory.module.customer.entity;

import java.io.Serializable;

public class ClientUserDetailResp implements Serializable {

    private ClientUserDetailBean clientDetail;

    public ClientUserDetailBean getClientDetail() {
        return clientDetail;
    }

    public void setClientDetail(ClientUserDetailBean clientDetail) {
        this.clientDetail = clientDetail;
    }


}
