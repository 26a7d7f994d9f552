/*
 * Holds one shared integer constant, PAGE_SIZE, fixed at 5.
 */
package com.norlalia.palmfactory.constant;

public class Constant {
    public final static int PAGE_SIZE = 5;
}
