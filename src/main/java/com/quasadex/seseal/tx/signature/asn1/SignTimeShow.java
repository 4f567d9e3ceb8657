/*
 * Describes how a signing time is displayed: a format code, font name, font size, colour and
 * position, kept as ASN.1 integers and UTF-8 strings and mapped to and from a five-element
 * SEQUENCE. Objects are built through the full constructor, the setters, or getInstance.
 * toASN1Primitive writes the fields in the same order the decoder reads them, so only each
 * element's position identifies its field.
 */
package com.quasadex.seseal.tx.signature.asn1;

import org3.bouncycastle.asn1.ASN1EncodableVector;
import org3.bouncycastle.asn1.ASN1Integer;
import org3.bouncycastle.asn1.ASN1Object;
import org3.bouncycastle.asn1.ASN1Primitive;
import org3.bouncycastle.asn1.ASN1Sequence;
import org3.bouncycastle.asn1.DERSequence;
import org3.bouncycastle.asn1.DERUTF8String;

/**
 * 签名时间显示
 */
public class SignTimeShow extends ASN1Object {

    //格式化样式
    private ASN1Integer format;
    //字体样式名称
    private DERUTF8String fontName;
    //字体大小
    private ASN1Integer fontSize;
    //字体颜色
    private ASN1Integer color;
    //显示位置
    private DERUTF8String position;

    public void setFormat(ASN1Integer format) {
        this.format = format;
    }

    public void setFontName(DERUTF8String fontName) {
        this.fontName = fontName;
    }

    public void setFontSize(ASN1Integer fontSize) {
        this.fontSize = fontSize;
    }

    public void setColor(ASN1Integer color) {
        this.color = color;
    }

    public void setPosition(DERUTF8String position) {
        this.position = position;
    }

    public ASN1Integer getFormat() {
        return format;
    }

    public DERUTF8String getFontName() {
        return fontName;
    }

    public ASN1Integer getFontSize() {
        return fontSize;
    }

    public ASN1Integer getColor() {
        return color;
    }

    public DERUTF8String getPosition() {
        return position;
    }

    public SignTimeShow() {
    }


    /**
     * Positions are fixed as 0 format, 1 font name, 2 font size, 3 colour and 4 position. Each
     * element is cast directly, so a type out of place throws ClassCastException, and a sequence
     * with fewer than five elements fails on the first missing index.
     */
    private SignTimeShow(ASN1Sequence asn1Sequence) {
        this.format = (ASN1Integer) asn1Sequence.getObjectAt(0);
        this.fontName = (DERUTF8String) asn1Sequence.getObjectAt(1);
        this.fontSize = (ASN1Integer) asn1Sequence.getObjectAt(2);
        this.color = (ASN1Integer) asn1Sequence.getObjectAt(3);
        this.position = (DERUTF8String) asn1Sequence.getObjectAt(4);
    }

    public SignTimeShow(ASN1Integer format, DERUTF8String fontName, ASN1Integer fontSize, ASN1Integer color, DERUTF8String position) {
        this.format = format;
        this.fontName = fontName;
        this.fontSize = fontSize;
        this.color = color;
        this.position = position;
    }

    public static SignTimeShow getInstance(Object o) {
        if (o instanceof SignTimeShow) {
            return (SignTimeShow) o;
        }
        if (o != null) {
            return new SignTimeShow(ASN1Sequence.getInstance(o));
        }
        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        // No field is optional here: all five are written, in decode order.
        ASN1EncodableVector vector = new ASN1EncodableVector();
        vector.add(this.format);
        vector.add(this.fontName);
        vector.add(this.fontSize);
        vector.add(this.color);
        vector.add(this.position);
        return new DERSequence(vector);
    }
}
