/* Stand-in for ShareSDK's Wechat platform (cn.sharesdk), which no registry here serves: only its name. */
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
