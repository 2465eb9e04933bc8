package com.calmenia.biblevip.data.entity;

/**
 * One part of a verse's content JSON ({f, t, b, d}). It is the same shape as BibleTextEntity, whose
 * fields and getters it takes over.
 */
public class NewBibleTextEntity extends BibleTextEntity {
}
