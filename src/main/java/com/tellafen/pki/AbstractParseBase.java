/*
 * Gives certificate parsers shared handling of distinguished-name strings. Two ordered static
 * tables map attribute names as they appear in DN text to short labels. DNnameMapping and
 * AllDNnameMapping split a DN on commas, keep only the attributes their table knows and rebuild
 * the string in table order. findSeg pulls one attribute's value out of a DN, and dnIndextoString
 * turns a numeric index into a label.
 */
package com.tellafen.pki;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * 证书解析接口
 */

public abstract class AbstractParseBase implements ParseBase {

	public static final String DN_ALIAS = "ALIAS";
	public static final String DN_CN = "CN";
	public static final String DN_COUNTRY = "C";
	public static final String DN_EMAIL = "E";
	public static final String DN_GIVENNAME = "G";
	public static final String DN_LOCATION = "L";
	public static final String DN_ORG = "O";
	public static final String DN_ORGUNIT = "OU";
	public static final String DN_PHONE = "PHONE";
	public static final String DN_STATE = "ST";
	public static final String DN_SURNAME = "SN";
	public static final String DN_TITLE = "T";

	public static final String DN_DS_COM_NO = "DSCOMNO";
	public static final String DN_DS_GLJG = "DSGLJG";

	/**
	 * 证书字段 --> 标准字段
	 */
	protected static Map all_dnnamemap = new LinkedHashMap();

	/**
	 * 证书字段 --> 标准字段
	 */
	protected static Map dnnamemap = new LinkedHashMap();

	/**
	 * Returns the text after "tag=" in the first comma-separated segment that starts with it, or
	 * "" when none does; the "=" keeps tag "C" from matching "CN=Bob". Example: findSeg("CN=Bob,
	 * O=Acme", "O") gives "Acme".
	 */
	protected String findSeg(String DN, String tag) {
		StringTokenizer st = new StringTokenizer(DN, ",", false);
		while (st.hasMoreTokens()) {
			String seg = st.nextToken();
			seg = seg.trim();
			if (seg.startsWith(tag + "="))
				return seg.substring(tag.length() + 1);
		}
		return "";
	}

	static {

		// Insertion order matters here: both maps are LinkedHashMaps, and the mapping methods emit
		// attributes in this order. This table also has the two OID entries that the shorter table
		// below leaves out.
		all_dnnamemap.put("CN", "CN");
		all_dnnamemap.put("C", "C");
		all_dnnamemap.put("O", "O");
		all_dnnamemap.put("OU", "OU");
		all_dnnamemap.put("ST", "S");
		all_dnnamemap.put("L", "L");
		all_dnnamemap.put("EMAILADDRESS", "E");
		all_dnnamemap.put("GIVENNAME", "G");
		all_dnnamemap.put("OID.2.5.4.1", "ALIAS");
		all_dnnamemap.put("T", "T");
		all_dnnamemap.put("SURNAME", "SN");
		all_dnnamemap.put("OID.2.5.4.20", "PHONE");
		all_dnnamemap.put("OID.1.2.156.112586.1.2", "DSCOMNO");
		all_dnnamemap.put("OID.1.2.156.112586.1.1", "DSGLJG");

		dnnamemap.put("CN", "CN");
		dnnamemap.put("C", "C");
		dnnamemap.put("O", "O");
		dnnamemap.put("OU", "OU");
		// ST is written out as S, not as the ST constant.
		dnnamemap.put("ST", "S");
		dnnamemap.put("L", "L");
		dnnamemap.put("EMAILADDRESS", "E");
		dnnamemap.put("GIVENNAME", "G");
		dnnamemap.put("OID.2.5.4.1", "ALIAS");
		dnnamemap.put("T", "T");
		dnnamemap.put("SURNAME", "SN");
		dnnamemap.put("OID.2.5.4.20", "PHONE");

	}

	/***************************************************************************
	 * 格式化dn
	 * 
	 * @param dn
	 *            String
	 * @return String
	 */
	protected String DNnameMapping(String dn) {
		StringBuffer fdn = new StringBuffer();
		StringTokenizer st = new StringTokenizer(dn, ",", false);
		Iterator iter;
		Map dnMap = new HashMap();
		while (st.hasMoreTokens()) {
			/**
			 * @todo 此处应该有比较可靠的办法来检查一个X500name的字段的合法性
			 *       应该有专门的函数来判断一个DN域的合法性
			 * 
			 */
			String fld = st.nextToken().trim();
			int equ = fld.indexOf("=");
			// Segments without "=", or with nothing before it, are dropped; a repeated attribute
			// keeps only its last value because later puts overwrite earlier ones.
			if (equ > 0) {
				dnMap.put(fld.substring(0, equ), fld.substring(equ + 1, fld
						.length()));
			}
		}
		String st1;
		// Output follows table order, not input order: "EMAILADDRESS=a@b, CN=Bob, X=1" becomes
		// "CN=Bob,E=a@b", and X is dropped because the table does not know it.
		for (iter = dnnamemap.keySet().iterator(); iter.hasNext();) {
			st1 = (String) iter.next();

			String st2 = (String) dnMap.get(st1);
			if (st2 != null) {
				String mapped = (String) dnnamemap.get(st1);
				fdn.append(mapped + "=" + st2 + ",");
			}
		}
		String ldn = fdn.toString();
		// Removes the trailing comma left by the loop; a DN with no known attributes yields "".
		if (ldn.endsWith(","))
			ldn = ldn.substring(0, ldn.length() - 1);
		return ldn;
	}

	/***************************************************************************
	 * 格式化dn
	 * 
	 * @param dn
	 *            String
	 * @return String
	 */
	protected String AllDNnameMapping(String dn) {
		StringBuffer fdn = new StringBuffer();
		StringTokenizer st = new StringTokenizer(dn, ",", false);
		Iterator iter;
		Map dnMap = new HashMap();
		while (st.hasMoreTokens()) {
			/**
			 * @todo 此处应该有比较可靠的办法来检查一个X500name的字段的合法性
			 *       应该有专门的函数来判断一个DN域的合法性
			 * 
			 */
			String fld = st.nextToken().trim();
			int equ = fld.indexOf("=");
			if (equ > 0) {
				dnMap.put(fld.substring(0, equ), fld.substring(equ + 1, fld
						.length()));
			}
		}
		String st1;
		// Same rebuild as DNnameMapping, but over the table that also maps the two OID entries to
		// DSCOMNO and DSGLJG.
		for (iter = all_dnnamemap.keySet().iterator(); iter.hasNext();) {
			st1 = (String) iter.next();

			String st2 = (String) dnMap.get(st1);
			if (st2 != null) {
				String mapped = (String) all_dnnamemap.get(st1);
				fdn.append(mapped + "=" + st2 + ",");
			}
		}
		String ldn = fdn.toString();
		if (ldn.endsWith(","))
			ldn = ldn.substring(0, ldn.length() - 1);
		return ldn;
	}

	protected String dnIndextoString(int i) {
		String ret = null;
		// Indices 0 to 10 and 15 to 17 have labels; any other index returns null.
		switch (i) {
		case 0:
			ret = "CN";
			break;
		case 1:
			ret = "C";
			break;
		case 2:
			ret = "O";
			break;
		case 3:
			ret = "OU";

			break;
		case 4:
			ret = "ST";
			break;
		case 5:
			ret = "L";
			break;
		case 6:
			ret = "E";
			break;
		case 7:
			ret = "G";
			break;
		case 8:
			ret = "ALIAS";
			break;
		case 9:
			ret = "T";
			break;
		case 10:
			ret = "SN";
			break;
		case 15:
			ret = "PHONE";
			break;
		case 16:
			ret = "DSGLJG";
			break;
		case 17:
			ret = "DSCOMNO";
			break;

		}
		return ret;
	}

}
