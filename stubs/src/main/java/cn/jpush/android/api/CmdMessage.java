package cn.jpush.android.api;

/** Stand-in for the JPush SDK (not served by any registry): the result of an SDK command. */
public class CmdMessage {
}
