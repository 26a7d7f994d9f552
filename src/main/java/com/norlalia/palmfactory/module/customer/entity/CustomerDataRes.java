/*
 * Generic wrapper whose only field, clueList, holds whatever type T the caller supplies.
 */
package com.norlalia.palmfactory.module.customer.entity;

public class CustomerDataRes<T> {

    public T clueList;
}
