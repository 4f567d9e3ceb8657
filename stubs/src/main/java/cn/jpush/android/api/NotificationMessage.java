package cn.jpush.android.api;

/** Stand-in for the JPush SDK (not served by any registry): a notification shown or tapped. */
public class NotificationMessage {
    public int notificationId;
    public String notificationTitle;
    /** The notification's extra fields, a JSON object as text. */
    public String notificationExtras;
}
