/*
 * Holds seven fields with one-line getters and setters and no logic. Each getter hands back the
 * very reference that was set, so a caller that changes a returned byte array or Bitmap changes
 * the stored one. Until set, quality is 0 and the rest are null.
 */
package com.quasadex.pdf.fingerprint;

import android.graphics.Bitmap;

import com.digitalpersona.uareu.Fmd;
import com.digitalpersona.uareu.Reader;

/**
 * One captured fingerprint: its picture and template from either reader back end.
 */
public class FingerPrint {

	private Bitmap fpImg; // 指纹图片
	private String fpVal; // 指纹特征(十六进制)
	private byte[] img;
	private byte[] template;
	private int quality;
	private Fmd fmd;
	private Reader.CaptureQuality quality2;

	public Bitmap getFpImg() { return fpImg; }
	public void setFpImg(Bitmap fpImg) { this.fpImg = fpImg; }
	public String getFpVal() { return fpVal; }
	public void setFpVal(String fpVal) { this.fpVal = fpVal; }
	public byte[] getImg() { return img; }
	public void setImg(byte[] img) { this.img = img; }
	public byte[] getTemplate() { return template; }
	public void setTemplate(byte[] template) { this.template = template; }
	public int getQuality() { return quality; }
	public void setQuality(int quality) { this.quality = quality; }
	public Fmd getFmd() { return fmd; }
	public void setFmd(Fmd fmd) { this.fmd = fmd; }
	public Reader.CaptureQuality getQuality2() { return quality2; }
	public void setQuality2(Reader.CaptureQuality quality2) { this.quality2 = quality2; }
}
