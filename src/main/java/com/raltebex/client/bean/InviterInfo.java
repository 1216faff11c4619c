package com.raltebex.client.bean;

public class InviterInfo {

	/**
	 * Both invite counts are text; parse them before any math.
	 */
	public String		to_invite;						// 邀请人该invite_id被邀请人数
	public String		from_invite;					// 参与人该invite_id被邀请人数

	public String		user_age;							// 用户年龄
	public String		user_sex;							// 用户性别
	public String		user_moral;							// 用户感谢分				
	public String		user_add;							// 用户地址
	public String		user_name;							// 用户昵称
	public String 		user_image;
	public String		phone;							// 用户识别号
	public String		invite_user_id;							// 邀请人id
	
}
