/*
 * Response wrapper whose generic payload sits under a clientList field.
 */
package com.norlalia.palmfactory.data.http.response.bean;

public class ClientListResultBean<T> {
    public T clientList;
}
