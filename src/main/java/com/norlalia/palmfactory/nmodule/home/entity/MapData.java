package com.norlalia.palmfactory.nmodule.home.entity;

/**
 * One slice of a pie chart: its label and its value.
 */
public class MapData {
    public String name;
    public float value;
}
