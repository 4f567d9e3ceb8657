/*
 * Holds shared constants for seal and signature handling: verification step flags, result codes
 * with their Chinese messages, seal format and status values, encoding and version options, and
 * the configuration file path.
 */
package com.quasadex.seseal;

import java.io.Serializable;

public class HSConstant implements Serializable {
	
	public static final String AES_KEY = "<AES_KEY>";

	/**
	 * Each VT_ value is a distinct single bit between 0x1 and 0x20000, so any set of verification
	 * steps fits in one int without overlap. They are not declared in bit order; for example,
	 * VT_SEAL_DATE is 0x8 and VT_SEAL_STATUS is 0x4.
	 */
	public static final int VT_SEAL_SIGNATURE = 0x00000001;

	public static final int VT_SEAL_ISSUER_CERT = 0x00000002;

	public static final int VT_SEAL_DATE = 0x00000008;

	public static final int VT_SEAL_STATUS = 0x00000004;

	public static final int VT_SEAL_CERT_BINDING = 0x00000200;

	public static final int VT_SEAL_RESULT_SIGNATURE = 0x00000100;

	public static final int VT_SEAL_RESULT_SIGNATURE_DIGEST = 0x00002000;

	public static final int VT_SEAL_SIGNATURE_DIGEST = 0x00010000;

	public static final int VT_SEAL_VERSION_TYPE = 0x00020000;

	public static final int VT_TIMESTAMP_CERT = 0x00000040;

	public static final int VT_TIMESTAMP_DIGEST = 0x00000080;

	public static final int VT_TIMESTAMP_SIGNATURE = 0x00000020;

	public static final int VT_TIMESTAMP_STATUS = 0x00000010;

	public static final int VT_USER_CERT = 0x00001000;

	/**
	 * Zero means verification passed. Every HSR_ code written in hex has its top bit set, so as a
	 * Java int it is negative, like the two decimal codes further down.
	 */
	public static final int VERIFY_SUCCESS = 0x00000000;

	public static final int HSR_VERIFY_SIGNATURE = 0x800F001C;

	public static final int HSR_CERT_VERIFY_CHAIN = 0x800C0004;

	public static final int HSR_CERT_VERIFY_DATE_INVALID = 0x800C0002;

	public static final int HSR_CERT_VERIFY_STATUS = 0x800C0007;

	public static final int HSR_VERIFY_SIGNATURE_DIGEST = 0x800F005D;

	public static final int HSR_INVALID_SEAL_BINDING = 0x800F0052;

	public static final int HSR_SEAL_RESULT_FORMAT = 0x800F0058;

	public static final int HSR_SEAL_INVALID_DATE = 0x800F005C;

	public static final int HSR_SEAL_STATUS = 0x800F005A;

	public static final int HSR_SEAL_FALSIFIED_CODE = 0x800F005B;

	public static final int HSR_TS_DIGEST = 0x800F0032;

	public static final int HSR_TS_STATUS = 0x800F0031;

	public static final int HSR_TS_VERIFY_SIGNATURE = 0x800F0037;

	public static final int HSR_SEAL_SIGNATURE_DIGEST = 0x800F005E;

	public static final int HSR_TS_NO_SIGNED = 0x800F0029;

	public static final int HSR_SEAL_VERSION_TYPE_ERROR = 0x800F0060;

	/**
	 * Each _MSG string pairs with the HSR_ code that shares its name stem.
	 * HSR_VERIFY_SIGNATURE_DIGEST_MSG and HSR_SEAL_SIGNATURE_DIGEST_MSG carry the same text, so
	 * the message alone does not tell those two codes apart.
	 */
	public static final String HSR_SEAL_FALSIFIED_MSG = "印章已被篡改";

	public static final String HSR_VERIFY_SIGNATURE_MSG = "电子签名验证失败";

	public static final String HSR_CERT_VERIFY_CHAIN_MSG = "不是合法的证书";

	public static final String HSR_CERT_VERIFY_DATE_INVALID_MSG = "证书已过期或未生效";

	public static final String HSR_CERT_VERIFY_STATUS_MSG = "证书状态无效";

	public static final String HSR_VERIFY_SIGNATURE_DIGEST_MSG = "签名摘要错误";

	public static final String HSR_INVALID_SEAL_BINDING_MSG = "无效的印章证书绑定";

	public static final String HSR_SEAL_RESULT_FORMAT_MSG = "印章结果格式错误";

	public static final String HSR_SEAL_INVALID_DATE_MSG = "印章已过期或未生效";

	public static final String HSR_SEAL_STATUS_MSG = "印章状态错误";

	public static final String HSR_TS_DIGEST_MSG = "摘要数据与时间戳不匹配";

	public static final String HSR_TS_STATUS_MSG = "时间戳状态无效";

	public static final String HSR_TS_VERIFY_SIGNATURE_MSG = "时间戳签名验证失败";

	public static final String HSR_SEAL_SIGNATURE_DIGEST_MSG = "签名摘要错误";

	public static final String HSR_TS_NO_SIGNED_MSG = "时间戳没有签名";

	public static final String HSR_SEAL_VERSION_TYPE_ERROR_MSG = "印章版本与应用程序版本不一致";

	public static final String HSR_CERT_VERIFY_ERROR_MSG = "证书验证失败";

	public static final int HSR_CERT_VERIFY_ERROR = -2146697208;

	public static final String HSR_CERT_VERIFY_SERVER_CONNECT_MSG = "连接验证服务器失败";

	public static final int HSR_CERT_VERIFY_SERVER_CONNECT = -2146631681;

	/**
	 * These values are the sigSealType choices read by SESealParseFactory and SESealUtilFactory;
	 * only GM and TX have a parser or a util there.
	 */
	public static final int SEAL_DATA_TYPE_TX = 0;

	public static final int SEAL_DATA_TYPE_GM = 1;

	public static final int SEAL_DATA_TYPE_PKCS7 = 2;

	/**
	 * Status codes 1 to 3 mean in use, disabled and repealed, and 4 means none, so 0 is not a
	 * status.
	 */
	public static final int SEAL_STATUS_NONE = 0x00000004;

	public static final int SEAL_STATUS_INUSE = 0x00000001;

	public static final int SEAL_STATUS_DISABLED = 0x00000002;

	public static final int SEAL_STATUS_REPEALED = 0x00000003;

	public static final int CERT_UNIQUE_TYPE_1 = 1;

	public static final int CERT_UNIQUE_TYPE_2 = 2;

	public static final int CERT_UNIQUE_TYPE_3 = 3;

	public static final int CERT_UNIQUE_TYPE_4 = 4;

	public static final int CONTENT_ENCODE_NONBASE64 = 0x00000001;

	public static final int CONTENT_ENCODE_BASE64 = 0x00000002;

	/**
	 * The user types start at 0, unlike the CERT_UNIQUE_TYPE_ values, which start at 1.
	 */
	public static final int SEAL_USER_TYPE_1 = 0;

	public static final int SEAL_USER_TYPE_2 = 1;

	public static final int SEAL_VERSION_OFFLINE = 0x00000001;

	public static final int SEAL_VERSION_ONLINE = 0x00000002;

	public static final int SEAL_HSC_CLOUD_CLOSE = 0;

	public static final int SEAL_HSC_CLOUD_OPEN = 1;

	public static final String CONFIG_FILENAME_PATH = "/seseal.properties";
}
