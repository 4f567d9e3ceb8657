package android_serialport_api.sample;

/**
 * Stand-in for the ID-card reader SDK's card record (the serial-port reader sample, not served by
 * any registry): the fields read from a second-generation ID card and its fingerprint.
 */
public class IDCard {
    public String name;
    public String sex;
    public String nation;
    public String birthday;
    public String address;
    public String idcardno;
    public String grantdept;
    public String userlifebegin;
    public String userlifeend;
    /** Fingerprint template on the card. */
    public byte[] fpdata;
    /** Whether the card holds a fingerprint. */
    public boolean fpflag;
}
