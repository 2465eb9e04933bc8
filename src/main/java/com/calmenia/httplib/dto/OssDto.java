/*
 * Upload credentials for the OSS bucket: ImageUploadDto plus the endpoint and the public host.
 */
package com.calmenia.httplib.dto;


public class OssDto extends ImageUploadDto {
    private String endpoint;
    private String host;

    public String getEndpoint() {
        return endpoint;
    }

    public String getHost() {
        return host;
    }
}
