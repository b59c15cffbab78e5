/*
 * HTTP-side contract. excute sends a command described by an HttpCMParameter. The upload methods
 * post one file or a zip of several files and return the server's JSON reply.
 */
package cn.tornenia.net.request;

import cn.tornenia.common.ProgressListener;
import cn.tornenia.common.util.InputObject;
import cn.tornenia.net.common.NetworkException;
import cn.tornenia.net.rest.HttpCMParameter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * HTTP 方式的命令和文件上传
 */
public interface WSRequest {

	/**
	 * 以 HTTP 发送命令, 应答交给命令的 action
	 */
	public void excute(HttpCMParameter parameter) throws NetworkException;

	/**
	 * 上传单个文件, 应答带 doneCode, uuid
	 */
	public JSONObject uploadSinglefile(InputObject content, HashMap<String, String> headerParams) throws NetworkException;

	/**
	 * Same single-file upload, but from a raw stream instead of an InputObject.
	 */
	public JSONObject uploadSinglefile(InputStream content, HashMap<String, String> headerParams) throws NetworkException;

	/**
	 * 上传多个文件 (zip), 应答带 doneCode, uuids
	 */
	public JSONObject uploadMultifiles(InputStream zip, HashMap<String, String> headerParams) throws NetworkException;

	/**
	 * Path-based zip upload that reports progress to the listener. It also declares IOException,
	 * which the implementation raises when the file cannot be opened.
	 */
	public JSONObject uploadMultifiles(String zipPath, HashMap<String, String> headerParams, ProgressListener listener) throws NetworkException, IOException;
}
