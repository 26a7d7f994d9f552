/*
 * Carries one image string, Img, which stays null until setImg is called.
 */
package com.norlalia.palmfactory.module.card.bean;

public class CardGroupShareImgBean {

    private String Img;

    public String getImg() {
        return Img;
    }

    public void setImg(String img) {
        Img = img;
    }
}
