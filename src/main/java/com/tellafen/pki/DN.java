/*
 * Holds the attributes of a distinguished name as separate strings, filled either through setters
 * or by parsing a comma-separated "KEY=value" string in the constructor. Parsing and toString
 * share one short-key vocabulary (CN, C, O, OU, S, L, E, G, ALIAS, T, SN, PHONE), so a parsed name
 * can be printed back, but always in that fixed order rather than the input order. Equality rests
 * on the common name when both sides have one, and falls back to the printed form only when
 * neither does.
 */
package com.tellafen.pki;

/**
 *DN工具
 */
public class DN {

    /**
     * Filled from either the ALIAS key or OID.2.5.4.1, but printed back only as ALIAS.
     */
    private String alias;

    private String commonName;

    private String countryName;

    private String email;

    private String givenName;

    private String localityName;

    private String organizationName;

    private String organizationalUnitname;

    private String stateOrProvinceName;

    private String surname;

    private String telephoneNumber;

    private String title;

    /**
     *默认构造函数
     */
    public DN(){
        super();
    }

    /**
     * Parses dn at once; a null dn throws NullPointerException from split, and attributes whose
     * keys are absent or malformed stay null.
     */
    public DN(String dn){
        super();
        parse(dn);
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGivenName() {
        return givenName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public String getLocalityName() {
        return localityName;
    }

    public void setLocalityName(String localityName) {
        this.localityName = localityName;
    }

    public String getOrganizationalUnitname() {
        return organizationalUnitname;
    }

    public void setOrganizationalUnitname(String organizationalUnitname) {
        this.organizationalUnitname = organizationalUnitname;
    }

    public String getOrganizationName() {
        return organizationName;
    }

    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getStateOrProvinceName() {
        return stateOrProvinceName;
    }

    public void setStateOrProvinceName(String stateOrProvinceName) {
        this.stateOrProvinceName = stateOrProvinceName;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getTelephoneNumber() {
        return telephoneNumber;
    }

    public void setTelephoneNumber(String telephoneNumber) {
        this.telephoneNumber = telephoneNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Emits only non-null, non-empty attributes in a fixed order, each followed by a comma; e.g.
     * commonName "a" and organizationName "b" build "CN=a,O=b," and the trailing comma is then
     * cut, giving "CN=a,O=b". With nothing set the result is the empty string.
     */
    @Override
    public String toString() {
        String ret = "";
        if(commonName != null && commonName.length() != 0){
            ret += "CN=" + commonName + ",";
        }
        if(countryName != null && countryName.length() != 0){
            ret += "C=" + countryName + ",";
        }
        if(organizationName != null && organizationName.length() != 0){
            ret += "O=" + organizationName + ",";
        }
        if(organizationalUnitname != null && organizationalUnitname.length() != 0){
            ret += "OU=" + organizationalUnitname + ",";
        }
        if(stateOrProvinceName != null && stateOrProvinceName.length() != 0){
            ret += "S=" + stateOrProvinceName + ",";
        }
        if(localityName != null && localityName.length() != 0){
            ret += "L=" + localityName + ",";
        }
        if(email != null && email.length() != 0){
            ret += "E=" + email + ",";
        }
        if(givenName != null && givenName.length() != 0){
            ret += "G=" + givenName + ",";
        }
        if(alias != null && alias.length() != 0){
            ret += "ALIAS=" + alias + ",";
        }
        if(title != null && title.length() != 0){
            ret += "T=" + title + ",";
        }
        if(surname != null && surname.length() != 0){
            ret += "SN=" + surname + ",";
        }
        if(telephoneNumber != null && telephoneNumber.length() != 0){
            ret += "PHONE=" + telephoneNumber + ",";
        }
        // Drops the comma left after the last appended attribute; when nothing was appended ret is
        // still the "" literal and is returned as is.
        if(ret != "" && ret.charAt(ret.length()-1) == ',')
            ret = ret.substring(0,ret.length()-1);
        return ret;
    }

    /**
     * Splits on every comma and then on every equals sign, so a value containing a comma is cut
     * into separate fields and a field such as "CN=a=b" (three parts) is skipped. Keys match
     * case-sensitively after trimming, unknown keys are ignored, and a key given twice keeps its
     * last value.
     */
    private void parse(String dn){
        String[] fields = dn.split(",");
        for(int i=0;i<fields.length;i++){
            // Trimming the whole field and then each part lets " CN = a " parse as key CN with
            // value a.
            String[] name_value = fields[i].trim().split("=");
            if(name_value.length != 2)
                continue;
            name_value[0] = name_value[0].trim();
            name_value[1] = name_value[1].trim();
            // Catches a blank key such as "=a"; a field like "CN=" already fails the length check
            // because split drops the trailing empty string.
            if(name_value[0].length() == 0 || name_value[1].length() == 0)
                continue;
            if(name_value[0].equals("CN")){
                commonName = name_value[1];
                continue;
            }
            if(name_value[0].equals("C")){
                countryName = name_value[1];
                continue;
            }
            if(name_value[0].equals("O")){
                organizationName = name_value[1];
                continue;
            }
            if(name_value[0].equals("OU")){
                organizationalUnitname = name_value[1];
                continue;
            }
            if(name_value[0].equals("S")){
                stateOrProvinceName = name_value[1];
                continue;
            }
            if(name_value[0].equals("L")){
                localityName = name_value[1];
                continue;
            }
            if(name_value[0].equals("E")){
                email = name_value[1];
                continue;
            }
            if(name_value[0].equals("G")){
                givenName = name_value[1];
                continue;
            }
            // The generic OID form and the ALIAS short key both fill the same field.
            if(name_value[0].equals("OID.2.5.4.1") || name_value[0].equals("ALIAS")){
                alias = name_value[1];
                continue;
            }
            if(name_value[0].equals("T")){
                title = name_value[1];
                continue;
            }
            if(name_value[0].equals("SN")){
                surname = name_value[1];
                continue;
            }
            if(name_value[0].equals("PHONE")){
                telephoneNumber = name_value[1];
                continue;
            }
        }
    }

    /**
     * Names that both have a common name compare by it alone, so "CN=x,O=a" equals "CN=x"; a name
     * with a CN never equals one without; two names without a CN compare their printed forms,
     * which ignores input order and unknown keys.
     */
    @Override
    public boolean equals(Object o) {
        if(!(o instanceof DN))
            return false;
        DN other = (DN)o;
        String thisCN = this.getCommonName();
        String otherCN = other.getCommonName();

        if(thisCN != null && otherCN != null){
            return thisCN.equals(otherCN);
        }
        if(thisCN == null && otherCN == null){
            return this.toString().equals(other.toString());
        }
        return false;
    }

    /**
     * Prints one boolean per check, true where each parsed field and the toString round trip
     * match; the last three compare equality and print true (same CN, other fields differ), false
     * (different CN) and false (CN on one side only).
     */
    public static void main(String[] args) {
        DN dn = new DN("CN=张三000001,C=中国,O=exampleca,OU=测试证书中心,S=河北,L=石家庄,G=张三,ALIAS=110101199001011234");
        System.out.println(dn.getCommonName().equals("张三000001"));
        System.out.println(dn.getCountryName().equals("中国"));
        System.out.println(dn.getOrganizationName().equals("exampleca"));
        System.out.println(dn.getOrganizationalUnitname().equals("测试证书中心"));
        System.out.println(dn.getStateOrProvinceName().equals("河北"));
        System.out.println(dn.getLocalityName().equals("石家庄"));
        System.out.println(dn.getGivenName().equals("张三"));
        System.out.println(dn.getAlias().equals("110101199001011234"));
        System.out.println(dn.getSurname() == null);
        System.out.println(dn.toString().equals("CN=张三000001,C=中国,O=exampleca,OU=测试证书中心,S=河北,L=石家庄,G=张三,ALIAS=110101199001011234"));
        System.out.println(new DN("CN=张三000001,C=中国,O=exampleca,OU=测试证书中心,S=河北,L=石家庄,G=张三,ALIAS=110101199001011234").equals(new DN("CN=张三000001")));
        System.out.println(new DN("CN=张三000001,C=中国,O=exampleca,OU=测试证书中心,S=河北,L=石家庄,G=张三,ALIAS=110101199001011234").equals(new DN("CN=aaaa,C=中国,O=exampleca,OU=测试证书中心,S=河北,L=石家庄,G=张三,ALIAS=110101199001011234")));
        System.out.println(new DN("CN=张三000001,C=中国,O=exampleca,OU=测试证书中心,S=河北,L=石家庄,G=张三,ALIAS=110101199001011234").equals(new DN("C=中国,O=exampleca,OU=测试证书中心,S=河北,L=石家庄,G=张三,ALIAS=110101199001011234")));
    }
}
