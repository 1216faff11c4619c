/*
 * Holds the path, field name and original file name of one uploaded image.
 */
package com.raltebex.client.bean;

/**
 * 图片上传
 * 
 * 
 */
 public class ImageUpload {

	public String	path;
	public String	fieldName;
	public String	originalFilename;
}
