/*
 * Holds one entry of ShareDetail.zan_list: an int id, a name and an image string. The fields are
 * public, and each also has a getter and setter over the same storage, so both paths read and
 * write one value.
 */
package com.raltebex.client.bean;

public class ZanPeopleBean {
    public int zan_id;
    public String zan_name;
    public String zan_image;

    public int getZan_id() {
        return zan_id;
    }

    public void setZan_id(int zan_id) {
        this.zan_id = zan_id;
    }

    public String getZan_name() {
        return zan_name;
    }

    public void setZan_name(String zan_name) {
        this.zan_name = zan_name;
    }

    public String getZan_image() {
        return zan_image;
    }

    public void setZan_image(String zan_image) {
        this.zan_image = zan_image;
    }
}
