/*
 * Fixes the type parameter of VersionItemsDto to FindfontsItemDto and adds nothing else.
 */
package com.calmenia.httplib.dto;


public class FindfontsDto extends VersionItemsDto<FindfontsItemDto> {
}
