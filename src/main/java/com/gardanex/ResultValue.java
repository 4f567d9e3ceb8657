package com.gardanex;

/**
 * Codes of the errors the API classes find before asking the cloud; they go out as
 * {"code":getCode(),"result":getType()}.
 */
public enum ResultValue {
	/**
	 * The codes run from -2 to -4; -1 is the reply of ResultNullError.
	 */
	IMAGE_DATA_IS_ERROE("-2", "image data is error"),
	IMAGE_DATA_SIZE_IS_ERROE("-3", "picture size required 50K ~ 1.2M"),
	IMAGE_SIZE_IS_ERROE("-4", "picture resolution is unexpected");

	private final String code;
	private final String type;

	ResultValue(String code, String type) {
		this.code = code;
		this.type = type;
	}

	public String getCode() {
		return code;
	}

	public String getType() {
		return type;
	}
}
