/*
 * Stand-in for the QQ SDK's QQToken (com.tencent.connect.auth): the token and openid of a QQ
 * sign-in, which never happens here.
 */
package com.tencent.connect.auth;

public class QQToken {
    public String accessToken;
    public String openId;
}
