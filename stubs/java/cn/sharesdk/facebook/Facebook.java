/* Stand-in for ShareSDK's Facebook platform (cn.sharesdk), which no registry here serves: only its name. */
package cn.sharesdk.facebook;

public class Facebook {
    public static final String NAME = "Facebook";
}
