/*
 * Holds one seal record as a mutable bean with a getter and setter per field: ids, status and type
 * codes, owner details, several dates, creator, remarks and image DPI. Setters assign their
 * argument without any check or conversion, so each field holds exactly what was last set.
 */
package com.quasadex.seseal.tx.seal.written;

import java.util.Date;

public class HSSeal {
  /**
   * Id and code fields are primitive ints, so a field that was never set reads as 0 and cannot be
   * told apart from an explicit 0.
   */
  private int sealId;
  private int unitId;
  private int usedAuthId;
  private int sealType;
  private int sealStatus;
  /**
   * String fields start as null and stay null until their setter is called.
   */
  private String sealSn;
  private String sealCn;
  private int sealStorageType=0;// 印章存储位置0：服务器

  private String sealName;
  private String sealOwner;
  private String sealOwnerId;
  private String sealOwnerPhone;
  private int sealIssueCertId;
  /**
   * Date fields keep the caller's object itself rather than a copy, so changing that Date later
   * also changes what the getter returns.
   */
  private Date sealIssueDate;
  private Date sealStartDate;
  private Date sealExpiryDate;
  private String sealInfo;
  private Date sealCreatetime;
  private int sealCreator;
  private String sealRemark;
  private String userName;// 用户名称
  private String certUnique;// 证书唯一码
  
  // 印章数据存储版本类型
  private int sealDataType;
  /**
   * Plain int with no range check; it reads 0 when unset.
   */
  private int sealImgDpi;
  
	public int getSealImgDpi() {
		return sealImgDpi;
	}

	public void setSealImgDpi(int sealImgDpi) {
		this.sealImgDpi = sealImgDpi;
	}

public String getCertUnique() {
	return certUnique;
  }

  public void setCertUnique(String certUnique) {
	this.certUnique = certUnique;
  }

public String getUserName() {
	return userName;
  }

  public void setUserName(String userName) {
	this.userName = userName;
  }

public int getSealId() {
    return sealId;
  }

  public void setSealId(int sealId) {
    this.sealId = sealId;
  }

  public int getUnitId() {
    return unitId;
  }

  public void setUnitId(int unitId) {
    this.unitId = unitId;
  }

  public int getUsedAuthId() {
    return usedAuthId;
  }

  public void setUsedAuthId(int usedAuthId) {
    this.usedAuthId = usedAuthId;
  }

  public int getSealType() {
    return sealType;
  }

  public void setSealType(int sealType) {
    this.sealType = sealType;
  }

  public String getSealSn() {
    return sealSn;
  }

  public void setSealSn(String sealSn) {
    this.sealSn = sealSn;
  }

  public String getSealCn() {
    return sealCn;
  }

  public void setSealCn(String sealCn) {
    this.sealCn = sealCn;
  }

  public int getSealStorageType() {
    return sealStorageType;
  }

  /**
   * Replaces the 0 set at the field; any int is accepted, not only the value named in the field
   * comment.
   */
  public void setSealStorageType(int sealStorageType) {
    this.sealStorageType = sealStorageType;
  }

  public int getSealStatus() {
    return sealStatus;
  }

  public void setSealStatus(int sealStatus) {
    this.sealStatus = sealStatus;
  }

  public String getSealName() {
    return sealName;
  }

  public void setSealName(String sealName) {
    this.sealName = sealName;
  }

  public String getSealOwner() {
    return sealOwner;
  }

  public void setSealOwner(String sealOwner) {
    this.sealOwner = sealOwner;
  }

  public String getSealOwnerId() {
    return sealOwnerId;
  }

  public void setSealOwnerId(String sealOwnerId) {
    this.sealOwnerId = sealOwnerId;
  }

  public String getSealOwnerPhone() {
    return sealOwnerPhone;
  }

  public void setSealOwnerPhone(String sealOwnerPhone) {
    this.sealOwnerPhone = sealOwnerPhone;
  }

  public int getSealIssueCertId() {
    return sealIssueCertId;
  }

  public void setSealIssueCertId(int sealIssueCertId) {
    this.sealIssueCertId = sealIssueCertId;
  }

  public Date getSealIssueDate() {
    return sealIssueDate;
  }

  public void setSealIssueDate(Date sealIssueDate) {
    this.sealIssueDate = sealIssueDate;
  }

  public Date getSealStartDate() {
    return sealStartDate;
  }

  public void setSealStartDate(Date sealStartDate) {
    this.sealStartDate = sealStartDate;
  }

  public Date getSealExpiryDate() {
    return sealExpiryDate;
  }

  public void setSealExpiryDate(Date sealExpiryDate) {
    this.sealExpiryDate = sealExpiryDate;
  }

  public String getSealInfo() {
    return sealInfo;
  }

  public void setSealInfo(String sealInfo) {
    this.sealInfo = sealInfo;
  }

  public Date getSealCreatetime() {
    return sealCreatetime;
  }

  public void setSealCreatetime(Date sealCreatetime) {
    this.sealCreatetime = sealCreatetime;
  }

  public int getSealCreator() {
    return sealCreator;
  }

  public void setSealCreator(int sealCreator) {
    this.sealCreator = sealCreator;
  }

  public String getSealRemark() {
    return sealRemark;
  }

  public void setSealRemark(String sealRemark) {
    this.sealRemark = sealRemark;
  }

  public int getSealDataType() {
    return sealDataType;
  }

  /**
   * Any int is accepted; this class does not define which data versions are valid.
   */
  public void setSealDataType(int sealDataType) {
    this.sealDataType = sealDataType;
  }

}
