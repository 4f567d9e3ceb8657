package cn.jpush.android.api;

/** Stand-in for the JPush SDK (not served by any registry): a custom (pass-through) message. */
public class CustomMessage {
    public String title;
    /** The message's extra fields, a JSON object as text. */
    public String extra;
}
