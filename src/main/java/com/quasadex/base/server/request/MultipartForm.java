/*
 * Contract for requests whose body is built as a multipart entity rather than as name-value pairs.
 */
package com.quasadex.base.server.request;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpException;
import org.apache.http.entity.mime.MultipartEntity;

public interface MultipartForm {
	public MultipartEntity getForm()
			throws HttpException, UnsupportedEncodingException;
}
