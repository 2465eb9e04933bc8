/*
 * Declares no members; it only gives BaseDto a distinct type name.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class FeedTypeDto extends BaseDto {
}
