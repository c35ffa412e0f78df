/* Stand-in for ShareSDK's WXMediaMessage (cn.sharesdk), which no registry here serves. */
package cn.sharesdk.wechat.utils;

public class WXMediaMessage {
}
