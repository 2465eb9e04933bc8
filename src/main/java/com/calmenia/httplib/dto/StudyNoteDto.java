/*
 * Marker subclass of BaseDto that adds no fields or methods.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class StudyNoteDto extends BaseDto {
}
