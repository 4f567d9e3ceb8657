/*
 * Flattens a parsed certificate into a map from fixed string keys to string values. The map is
 * filled once in the constructor and only read afterwards. Issuer and subject fields are fetched
 * by DN tag, the serial and dates through toString, and key usage as a bit string. get and test
 * then look these values up by key.
 */
package com.tellafen.pki;

import java.util.HashMap;
import java.util.Set;

public class CertFieldMap {

    public static final String KEY_VERSION = "version";
    public static final String KEY_SERIAL = "serial";
    public static final String KEY_SUBJECT_CN  = "scn";
    public static final String KEY_SUBJECT_ORG  = "sorg";
    public static final String KEY_SUBJECT_ORGUNIT  = "sorgunit";
    public static final String KEY_SUBJECT_CITY  = "scity";
    public static final String KEY_SUBJECT_STATE  = "sstate";
    public static final String KEY_SUBJECT_COUNTRY  = "scountry";
    public static final String KEY_SUBJECT_EMAIL  = "semail";
    public static final String KEY_SUBJECT_GIVENNAME  = "sname";
    public static final String KEY_SUBJECT_ALIAS  = "salias";

    public static final String KEY_ISSUER_CN  = "icn";
    public static final String KEY_ISSUER_ORG  = "iorg";
    public static final String KEY_ISSUER_ORGUNIT  = "iorgunit";
    public static final String KEY_ISSUER_CITY  = "icity";
    public static final String KEY_ISSUER_STATE  = "istate";
    public static final String KEY_ISSUER_COUNTRY  = "icountry";
    public static final String KEY_ISSUER_EMAIL  = "iemail";
    public static final String KEY_ISSUER_GIVENNAME  = "iname";
    public static final String KEY_ISSUER_ALIAS  = "ialias";

    public static final String KEY_NOTBEFORE  = "notbefore";
    public static final String KEY_NOTAFTER  = "notafter";
    public static final String KEY_SIGALGNAME  = "sigalgname";
    public static final String KEY_USAGE  = "usage";

    /**
     * Filled only by the constructor; no method changes it afterwards.
     */
    HashMap fieldValues;

    public CertFieldMap(CertParse p){

        fieldValues = new HashMap();

        fieldValues.put(KEY_VERSION,String.valueOf(p.getVersion()));
        fieldValues.put(KEY_SIGALGNAME , p.getSigAlgName());
        fieldValues.put(KEY_SERIAL , p.getSerialNumber().toString());

        fieldValues.put(KEY_ISSUER_CITY , p.getIssuer( "L"));
        fieldValues.put(KEY_ISSUER_CN , p.getIssuer( "CN"));
        fieldValues.put(KEY_ISSUER_COUNTRY , p.getIssuer( "C"));
        fieldValues.put(KEY_ISSUER_EMAIL , p.getIssuer( "E"));
        fieldValues.put(KEY_ISSUER_GIVENNAME , p.getIssuer( "G"));
        fieldValues.put(KEY_ISSUER_ORG , p.getIssuer( "O"));
        fieldValues.put(KEY_ISSUER_ORGUNIT , p.getIssuer( "OU"));
        fieldValues.put(KEY_ISSUER_ALIAS , p.getIssuer( "ALIAS"));
        fieldValues.put(KEY_ISSUER_STATE , p.getIssuer( "ST"));

        fieldValues.put(KEY_SUBJECT_CITY , p.getSubject( "L"));
        fieldValues.put(KEY_SUBJECT_CN , p.getSubject( "CN"));
        fieldValues.put(KEY_SUBJECT_COUNTRY , p.getSubject( "C"));
        fieldValues.put(KEY_SUBJECT_EMAIL , p.getSubject( "E"));
        fieldValues.put(KEY_SUBJECT_GIVENNAME , p.getSubject( "G"));
        fieldValues.put(KEY_SUBJECT_ORG , p.getSubject( "O"));
        fieldValues.put(KEY_SUBJECT_ORGUNIT , p.getSubject( "OU"));
        fieldValues.put(KEY_SUBJECT_ALIAS , p.getSubject( "ALIAS"));
        fieldValues.put(KEY_SUBJECT_STATE , p.getSubject( "ST"));

        fieldValues.put(KEY_NOTBEFORE , p.getNotBefore().toString());
        fieldValues.put(KEY_NOTAFTER , p.getNotAfter().toString());

        // Each usage flag becomes one character in array order, so {true, false, true} is stored
        // as "101".
        boolean usage[] = p.getKeyUsage();
        String buf = new String();
        for (int i = 0;i < usage.length; i++){
            if (usage[i])
                buf += "1";
            else
                buf += "0";
        }
        fieldValues.put(KEY_USAGE,buf);
    }

    /**
     * A view backed by the map, holding every key the constructor stored.
     */
    public Set keySet(){
        return fieldValues.keySet();
    }

    public String get(String key){
        return (String)fieldValues.get(key);
    }

    /**
     * True when the stored value and value are both null, otherwise plain string equality. A key
     * that was never stored reads as null, so test("nokey", null) is true.
     */
    public boolean test(String key, String value){
        String v = get(key);
        if ( v == null){
            if (value == null)
                return true;
            else
                return false;
        }

        return v.equals(value);
    }
}
