/*
 * Uploads local files as multipart POSTs to a server path resolved by NetUtil.route and returns
 * the response body as a string, or "" when the status is not 200. uploadFiles sends several files
 * with HttpClient 4's MultipartEntity; uploadFile sends one file with commons-httpclient 3.
 */
package com.raltebex.client.comm;

import java.io.File;
import java.util.List;

import com.raltebex.client.network.NetUtil;

import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class FileUploader {
	/***
	 * 多文件上传
	 */

	public static String uploadFiles(String path, String filesName,
			List<File> filePath) throws Exception {
		org.apache.http.entity.mime.MultipartEntity entity = new org.apache.http.entity.mime.MultipartEntity();
		for (int i = 0; i < filePath.size(); i++) {
			FileBody file = new FileBody(filePath.get(i));
			// Part names are "file" + index + "1", so the first three files go out as file01,
			// file11 and file21.
			entity.addPart("file" + i + "1", file);
		}
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(NetUtil.route(path));
			httppost.setEntity(entity);
			HttpResponse resp = httpclient.execute(httppost);
			String result = "";
			if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity resEntity = resp.getEntity();
				result = EntityUtils.toString(resEntity);// httpentity转成字符串
			}
			return result;
		} finally {
			// A new client is made per call, and its connection manager is shut down even when
			// execute throws.
			httpclient.getConnectionManager().shutdown();
		}
	}

	/***
	 * 上传文件
	 */
	public static String uploadFile(String path, String file) throws Exception {
		System.out.println("========filePath========" + file);
		File targetFile = new File(file);
		Part[] parts = { new FilePart("file", targetFile) };
		PostMethod filePost = new PostMethod(NetUtil.route(path));
		filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));
		org.apache.commons.httpclient.HttpClient client = new org.apache.commons.httpclient.HttpClient();
		// Only the connect timeout is set here, to 10000 ms.
		client.getHttpConnectionManager().getParams().setConnectionTimeout(10000);
		try {
			int status = client.executeMethod(filePost);
			System.out.println("-------------->"+filePost.getResponseBodyAsString());
			return (status == HttpStatus.SC_OK ? new String(filePost.getResponseBodyAsString()) : "");
		} finally {
			// Releasing in finally frees the connection whatever the status, and also after an
			// exception.
			filePost.releaseConnection();
		}
	}
}
