/*
 * Adds no members; it only fixes VersionItemsDto's item type to BibleV2ItemDto.
 */
package com.calmenia.httplib.dto;


public class BibleBookV2Dto extends VersionItemsDto<BibleV2ItemDto> {
}
