/*
 * Base of the data objects: Serializable, so they can travel as Intent extras.
 */
package com.calmenia.httplib.base;

import java.io.Serializable;

public class BaseDto implements Serializable {
}
