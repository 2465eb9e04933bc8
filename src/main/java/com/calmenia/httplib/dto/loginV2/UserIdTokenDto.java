/*
 * Read-only user id and token strings, both null unless set reflectively.
 */
package com.calmenia.httplib.dto.loginV2;

import com.calmenia.httplib.base.BaseDto;

public class UserIdTokenDto extends BaseDto {
    private String userId;
    private String token;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
