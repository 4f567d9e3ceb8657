package cn.jpush.android.api;

/** Stand-in for the JPush SDK (not served by any registry): the result of a tag or alias operation. */
public class JPushMessage {
}
