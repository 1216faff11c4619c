/*
 * Holds a user's profile and account state as public fields, along with per-type int flags,
 * jx_user_name and jx_user_password, a notice count and the share fields.
 */
package com.raltebex.client.bean;

/**
 * 用户个人信息
 */
public class User {
    public int user_id;
    public String header_image;
    public String user_name;
    public String city;
    public int city_id;
    public String user_code;
    public String mobile;
    public String birthday;
    public String age;
    public int sex;
    public int wine_moral;
    /**
     * total_points and age are strings, while most counters here are ints.
     */
    public String total_points;
    public int login_type;
    /** 0不评，1评出*/
    public int is_discount;
    public int unorder;
    public int type_jx;
    public int type_qq;
    public int type_wx;
    public int type_wb;
    public int is_main;
    public int is_exist;
    /** 0代表没有，1代表有 */
    public int is_setpass;
    public int type_mb;
    public String jx_user_name;
    public String jx_user_password;
    public int noticeCount;

//    android 分享
    public String share_title;
    public String share_desc;
    public String redirect_url;
    public int is_showdialog;
    public String image_url;

    /**
     * Prints only some of the fields: unorder, type_mb, jx_user_name, jx_user_password,
     * noticeCount and the share fields are all left out of the text.
     */
    @Override
    public String toString() {
        return "User [user_id=" + user_id + ", header_image=" + header_image
                + ", user_name=" + user_name + ", city=" + city + ", city_id="
                + city_id + ", nickname=" + ", user_code=" + user_code + ", mobile="
                + mobile + ", birthday=" + birthday + ", age=" + age + ", sex=" + sex
                + ", wine_moral=" + wine_moral + ", total_points=" + total_points
                + ", login_type=" + login_type + ", is_discount=" + is_discount
                + ", type_jx=" + type_jx + ", type_qq=" + type_qq + ", type_wx="
                + type_wx + ", type_wb=" + type_wb + ", is_main=" + is_main
                + ", is_exist=" + is_exist + ", is_setpass=" + is_setpass + "]";
    }

}
