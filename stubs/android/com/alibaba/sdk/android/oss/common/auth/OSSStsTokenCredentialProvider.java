/*
 * Stand-in for Alibaba OSS's OSSStsTokenCredentialProvider (com.alibaba.sdk.android.oss.common.auth):
 * temporary STS credentials; OSSClient sends the token with each upload.
 */
package com.alibaba.sdk.android.oss.common.auth;

public class OSSStsTokenCredentialProvider implements OSSCredentialProvider {
    public final String securityToken;

    /** The key pair would sign requests; the plain PUT of this stand-in carries the token alone. */
    public OSSStsTokenCredentialProvider(String accessKeyId, String secretKeyId, String securityToken) {
        this.securityToken = securityToken;
    }
}
