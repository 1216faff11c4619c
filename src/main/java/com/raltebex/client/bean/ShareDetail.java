/*
 * Holds one shared post: its theme, text, author, time, up to four image URLs, the zan count and
 * state, and the zan_list entries as ZanPeopleBean. Every field is public and also has a getter
 * and setter over the same storage, so direct access and accessor calls always see the same
 * values.
 */
package com.raltebex.client.bean;

import java.util.List;

public class ShareDetail  {
    public int share_id;
    public int theme_id;
    public String theme_name;
    public String share_content;
    public int comment_count;
    public int share_user_id;
    public String share_time;
    public int zan_state;
    public String share_user_image;
    public String share_image_url1;
    public String share_image_url2;
    public String share_image_url3;
    public String share_image_url4;
    public int zan_count;
    public String share_user_name;
    public List<ZanPeopleBean> zan_list;

    /**
     * Accessor names keep the underscores, so JavaBean tools derive property names such as
     * share_id from getShare_id, which match the field names.
     */
    public int getShare_id() {
        return share_id;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object.
     */
    public List<ZanPeopleBean> getZan_list() {
        return zan_list;
    }

    /**
     * Stores the given reference without copying it, and a null makes later calls to getZan_list
     * return null.
     */
    public void setZan_list(List<ZanPeopleBean> zan_list) {
        this.zan_list = zan_list;
    }

    public void setShare_id(int share_id) {
        this.share_id = share_id;
    }

    public int getTheme_id() {
        return theme_id;
    }

    public void setTheme_id(int theme_id) {
        this.theme_id = theme_id;
    }

    public String getTheme_name() {
        return theme_name;
    }

    public void setTheme_name(String theme_name) {
        this.theme_name = theme_name;
    }

    public String getShare_content() {
        return share_content;
    }

    public void setShare_content(String share_content) {
        this.share_content = share_content;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getShare_user_id() {
        return share_user_id;
    }

    public void setShare_user_id(int share_user_id) {
        this.share_user_id = share_user_id;
    }

    public String getShare_time() {
        return share_time;
    }

    public void setShare_time(String share_time) {
        this.share_time = share_time;
    }

    public int getZan_state() {
        return zan_state;
    }

    /**
     * zan_state is a plain int, and the setter accepts any value with no range check.
     */
    public void setZan_state(int zan_state) {
        this.zan_state = zan_state;
    }

    public String getShare_user_image() {
        return share_user_image;
    }

    public void setShare_user_image(String share_user_image) {
        this.share_user_image = share_user_image;
    }

    /**
     * The four image URLs are separate fields, so a post with fewer images leaves the unused ones
     * as they were set, which is null by default.
     */
    public String getShare_image_url1() {
        return share_image_url1;
    }

    public void setShare_image_url1(String share_image_url1) {
        this.share_image_url1 = share_image_url1;
    }

    public String getShare_image_url2() {
        return share_image_url2;
    }

    public void setShare_image_url2(String share_image_url2) {
        this.share_image_url2 = share_image_url2;
    }

    public String getShare_image_url3() {
        return share_image_url3;
    }

    public void setShare_image_url3(String share_image_url3) {
        this.share_image_url3 = share_image_url3;
    }

    public String getShare_image_url4() {
        return share_image_url4;
    }

    public void setShare_image_url4(String share_image_url4) {
        this.share_image_url4 = share_image_url4;
    }

    public int getZan_count() {
        return zan_count;
    }

    /**
     * The zan count is set independently of zan_list, so nothing keeps it equal to the size of
     * that list.
     */
    public void setZan_count(int zan_count) {
        this.zan_count = zan_count;
    }

    public String getShare_user_name() {
        return share_user_name;
    }

    public void setShare_user_name(String share_user_name) {
        this.share_user_name = share_user_name;
    }
}
