/*
 * Holds one public path string, read and written directly without accessors.
 */
package com.norlalia.palmfactory.module.circle.bean;

public class ImageBean {

    public String path;

}
