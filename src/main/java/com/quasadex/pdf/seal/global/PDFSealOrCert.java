/*
 * Plain value holder that lets seals and certificates be listed together. The isSeal flag says
 * which kind an entry is, and the caller fills the display fields (name, holder, validity dates
 * and text, common name, picture) from whichever source applies. It also keeps references to the
 * bound certificate and to the seal itself. Each field is set in the constructor and can be
 * replaced through its setter; nothing is checked or copied, so the picture array and the object
 * references are shared with the caller.
 */
package com.quasadex.pdf.seal.global;

import com.quasadex.pdf.seal.IPDFCert;
import com.quasadex.pdf.seal.IPDFSeal;

import java.util.Date;

public class PDFSealOrCert {
	
	/**
	 * Read through isSeal and written through setIsSeal.
	 */
	private boolean isSeal;
	private String    name;
	private String    holder;
	private Date      validDataBegin;
	private Date      validDataEnd;
	private String    validDateSimply;
	private String    commonName;
	/**
	 * Stored as given, so a caller that changes the array also changes this entry.
	 */
	private byte[]    pictureData;
	private IPDFCert  bindingCert;
	private IPDFSeal  seal;
	
	public PDFSealOrCert( boolean isSeal, String name, String holder, 
			              Date validDataBegin, Date validDataEnd, String validDateSimply, 
			              String commonName, byte[] pictureData, 
						  IPDFCert  bindingCert, IPDFSeal  pdfSeal ){
		
		this.isSeal          = isSeal;
		this.name            = name;
		this.holder          = holder;
		this.validDataBegin  = validDataBegin;
		this.validDataEnd    = validDataEnd;
		this.validDateSimply = validDateSimply;
		this.commonName      = commonName;
		this.pictureData     = pictureData;
		this.bindingCert     = bindingCert;
		this.seal            = pdfSeal;
		
	}

	public boolean isSeal() {
		return isSeal;
	}

	public void setIsSeal(boolean isSeal) {
		this.isSeal = isSeal;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHolder() {
		return holder;
	}

	public void setHolder(String holder) {
		this.holder = holder;
	}

	public Date getValidDataBegin() {
		return validDataBegin;
	}

	public void setValidDataBegin(Date validDataBegin) {
		this.validDataBegin = validDataBegin;
	}

	public Date getValidDataEnd() {
		return validDataEnd;
	}

	public void setValidDataEnd(Date validDataEnd) {
		this.validDataEnd = validDataEnd;
	}

	public String getValidDateSimply() {
		return validDateSimply;
	}

	public void setValidDateSimply(String validDateSimply) {
		this.validDateSimply = validDateSimply;
	}

	public String getCommonName() {
		return commonName;
	}

	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	public byte[] getPictureData() {
		return pictureData;
	}

	public void setPictureData(byte[] pictureData) {
		this.pictureData = pictureData;
	}
	
	public IPDFCert getBindingCert() {
		return bindingCert;
	}

	public void setBindingCert(IPDFCert bindingCert) {
		this.bindingCert = bindingCert;
	}

	public IPDFSeal getSeal() {
		return seal;
	}

	public void setSeal(IPDFSeal seal) {
		this.seal = seal;
	}
}
