/*
 * Describes one invitation in detail: the inviting user's profile, and the event's theme, place,
 * start time, payment type, headcounts and state. It also holds the viewer's participation and
 * follow state, plus a list of participants. Every field is public and also has a getter and
 * setter that only read or assign it, so both ways of access see the same value. Status codes are
 * stored as raw ints whose meanings are listed beside each field, and nothing here checks their
 * range.
 */
package com.raltebex.client.bean;

import java.util.List;

public class InviteDetail {
	public int      user_age;           //邀请人年龄
	public String   user_name;				//邀请人用户名
	public String   distance;          //距离
	public String   address;			//邀请地点描述
	public String   theme_name;		//酒类型
	/**
	 * person_number and partic_number are independent ints; any relation between them is up to
	 * whatever fills them.
	 */
	public int 	person_number;		//邀请人数
	public int 	partic_number;		//已报名人数
	public int      pay_type;			//支付方式
	/**
	 * The start time is kept as text, and this class does no parsing or format check on it.
	 */
	public String start_time;			//开始时间
	public int      confer;			//协商	0未声明 1声明
	public int      state;				//活动状态,0已结束 1进行中
	public String   invite_desc;		//活动描述
	public int      user_sex;		//用户性别
	public String   user_image;		//用户头像url
	public int      user_id;			//用户id
	public int      follower_number;   //粉丝数
	public int    partic_state;		//参与状态,0-未参与 1-已结束 2-已确认 3-邀请人已确认 4-参与人已确认 5已过期 6拒绝 7审核中
	public String   image_url;			//图片地址
	public int 	 invite_id;			//邀请id
	public int      follower_state;	//关注状态,0未关注 1关注 2互相关注
	/**
	 * This field starts as null until it is set, and setPartic_list stores the list it is given.
	 */
	public List<Partic> partic_list;	//参与人列表
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getConfer() {
		return confer;
	}
	public void setConfer(int confer) {
		this.confer = confer;
	}
	public int getFollower_number() {
		return follower_number;
	}
	public void setFollower_number(int follower_number) {
		this.follower_number = follower_number;
	}
	public String getInvite_desc() {
		return invite_desc;
	}
	public void setInvite_desc(String invite_desc) {
		this.invite_desc = invite_desc;
	}
	public int getPerson_number() {
		return person_number;
	}
	public void setPerson_number(int person_number) {
		this.person_number = person_number;
	}
	public String getTheme_name() {
		return theme_name;
	}
	public void setTheme_name(String theme_name) {
		this.theme_name = theme_name;
	}
	public int getUser_age() {
		return user_age;
	}
	public void setUser_age(int user_age) {
		this.user_age = user_age;
	}
	public String getUser_name() {
		return user_name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public int getPay_type() {
		return pay_type;
	}
	public void setPay_type(int pay_type) {
		this.pay_type = pay_type;
	}
	public String getImage_url() {
		return image_url;
	}
	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}
	public int getPartic_number() {
		return partic_number;
	}
	public void setPartic_number(int partic_number) {
		this.partic_number = partic_number;
	}
	public int getInvite_id() {
		return invite_id;
	}
	public void setInvite_id(int invite_id) {
		this.invite_id = invite_id;
	}
	public String getStart_time() {
		return start_time;
	}
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	public int getUser_id() {
		return user_id;
	}
	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
	public int getUser_sex() {
		return user_sex;
	}
	public void setUser_sex(int user_sex) {
		this.user_sex = user_sex;
	}
	public String getUser_image() {
		return user_image;
	}
	public void setUser_image(String user_image) {
		this.user_image = user_image;
	}
	public int getFollower_state() {
		return follower_state;
	}
	public void setFollower_state(int follower_state) {
		this.follower_state = follower_state;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public int getPartic_state() {
		return partic_state;
	}
	public void setPartic_state(int partic_state) {
		this.partic_state = partic_state;
	}
	/**
	 * Returns the stored list itself, not a copy, so changes made through the result also change
	 * this object's participants.
	 */
	public List<Partic> getPartic_list() {
		return partic_list;
	}
	public void setPartic_list(List<Partic> partic_list) {
		this.partic_list = partic_list;
	}
	/**
	 * Partic is a non-static inner class, so creating one needs an enclosing InviteDetail
	 * instance; its getters and setters also only read or assign its public fields.
	 */
	public class Partic{
		public String   partic_image;		//参与人头像url
		public int      partic_id;			//参与人id
		public String   partic_name;		//参与人昵称
		public String getPartic_name() {
			return partic_name;
		}
		public void setPartic_name(String partic_name) {
			this.partic_name = partic_name;
		}
		public int getPartic_id() {
			return partic_id;
		}
		public void setPartic_id(int partic_id) {
			this.partic_id = partic_id;
		}
		public String getPartic_image() {
			return partic_image;
		}
		public void setPartic_image(String partic_image) {
			this.partic_image = partic_image;
		}
		
	}
}
