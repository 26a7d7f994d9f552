package com.norlalia.palmfactory.module.statistics.bean;

/**
 * Payload type of an ApiService call that no screen makes, so nothing of it is read.
 */
public class StatisticsResultBean {
}
