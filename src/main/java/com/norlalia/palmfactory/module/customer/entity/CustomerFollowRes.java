/*
 * Generic wrapper holding a single followList value of caller-chosen type T.
 */
package com.norlalia.palmfactory.module.customer.entity;

public class CustomerFollowRes<T> {

    public T followList;
}
