package com.quasadex.base.server.request;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Form for a face comparison: two images, each paired with its own type, plus the client id.
 */
public class GetFaceCompareRequest implements UrlEncodedForm {
	private String clientId;
	private String image1;
	private String imageType1;
	private String image2;
	private String imageType2;
	/**
	 * @return the clientId
	 */
	public String getClientId() {
		return clientId;
	}
	/**
	 * @param clientId the clientId to set
	 */
	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
	/**
	 * @return the image1
	 */
	public String getImage1() {
		return image1;
	}
	/**
	 * @param image1 the image1 to set
	 */
	public void setImage1(String image1) {
		this.image1 = image1;
	}
	/**
	 * @return the imageType1
	 */
	public String getImageType1() {
		return imageType1;
	}
	/**
	 * @param imageType1 the imageType1 to set
	 */
	public void setImageType1(String imageType1) {
		this.imageType1 = imageType1;
	}
	/**
	 * @return the image2
	 */
	public String getImage2() {
		return image2;
	}
	/**
	 * @param image2 the image2 to set
	 */
	public void setImage2(String image2) {
		this.image2 = image2;
	}
	/**
	 * @return the imageType2
	 */
	public String getImageType2() {
		return imageType2;
	}
	/**
	 * @param imageType2 the imageType2 to set
	 */
	public void setImageType2(String imageType2) {
		this.imageType2 = imageType2;
	}


	/**
	 * Always five pairs in fixed order; null fields are still added as pairs, leaving their
	 * handling to the form encoder.
	 */
	@Override
	public List<NameValuePair> getForm() throws HttpException,
			UnsupportedEncodingException {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("clientId", clientId));
		form.add(new BasicNameValuePair("image1", image1));
		form.add(new BasicNameValuePair("imageType1", imageType1));
		form.add(new BasicNameValuePair("image2", image2));
		form.add(new BasicNameValuePair("imageType2", imageType2));
		return form;
	}
	

}
