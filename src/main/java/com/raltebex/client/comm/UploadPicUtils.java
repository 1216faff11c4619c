/*
 * Uploads files as multipart POSTs and returns the response body as a string. One overload sends a
 * list of files through the HttpMime client. The other sends one file by path through Commons
 * HttpClient, with a 10-second connection timeout. Both return an empty string for any status
 * other than 200 and let I/O exceptions reach the caller.
 */
package com.raltebex.client.comm;

import java.io.File;
import java.util.List;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UploadPicUtils {

	/**
	 * 提交图片
	 * 
	 * @param actionUrl
	 * @param newName
	 * @param uploadFile
	 * @return
	 * @throws Exception
	 */
	public static String sendDataByHttpClientPost(String actionUrl, String newName,
			List<File> uploadFile) throws Exception {
		// 创建待处理的文件
		MultipartEntity reqEntity = new MultipartEntity();
		// Each file goes under the field "file" + index + "1", so index 0 becomes "file01" and
		// index 2 becomes "file21". An empty list sends a multipart body with no parts.
		for (int i = 0; i < uploadFile.size(); i++) {
			reqEntity.addPart("file" + i + "1", new FileBody(uploadFile.get(i)));
		}
		// 创建请求
		String res = "";
		// A new client is made for each call, and the finally block shuts its connection manager
		// down even when execute throws.
		HttpClient httpclient = new DefaultHttpClient();
		try {
			HttpPost httppost = new HttpPost(actionUrl);
			httppost.setEntity(reqEntity);
			HttpResponse response = httpclient.execute(httppost);

			// Only a 200 response reads the body, so an empty result can mean a failed status or
			// an empty reply.
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity resEntity = response.getEntity();
				res = EntityUtils.toString(resEntity);
			}
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return res;
	}

	/**
	 * 提交图片 ---基于HttpClient组件
	 * 
	 * @param actionUrl
	 *            提交的路径
	 * @param filePath
	 *            待上传文件路径
	 * @return
	 * @throws Exception
	 */
	// 仅仅需要更改actionUrl,filePath即可
	public static String sendDataByHttpClientPost(String actionUrl, String filePath)
			throws Exception {
		System.out.println("========filePath========" + filePath);

		// There is a single part named "file". The path is wrapped in a File here with no check
		// that it exists.
		Part[] parts = { new FilePart("file", new File(filePath)) };
		PostMethod filePost = new PostMethod(actionUrl);
		try {
			filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));

			org.apache.commons.httpclient.HttpClient client = new org.apache.commons.httpclient.HttpClient();
			// Only the connect timeout of 10000 ms is set here; no read timeout is set in this
			// method.
			client.getHttpConnectionManager().getParams().setConnectionTimeout(10000);

			int status = client.executeMethod(filePost);
			System.out.println("-------------->" + filePost.getResponseBodyAsString());
			if (status == HttpStatus.SC_OK) {
				return new String(filePost.getResponseBodyAsString());
			} else {
				return "";
			}
		} finally {
			// Frees the connection whether the request succeeded, returned a bad status or threw.
			filePost.releaseConnection();
		}

	}
}
