package com.norlalia.palmfactory.module.statistics.fragments

/**
 * File-private, so the same names in sibling files do not clash.
 */
private const val USER_ID = "userId"
private const val NAME = "name"
private const val CODE = "code"
