/*
 * The account data returned at sign-in; it is saved as the user info that is read back as UserDto.
 */
package com.calmenia.httplib.dto.loginV2;

import com.calmenia.httplib.dto.UserDto;

public class UserInfoDto extends UserDto {
}
