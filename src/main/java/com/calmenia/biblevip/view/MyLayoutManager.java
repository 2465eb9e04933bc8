package com.calmenia.biblevip.view;

import com.calmenia.biblevip.utils.FlowLayoutManager;

/**
 * The wrapping row layout of utils.FlowLayoutManager under its view name.
 */
public class MyLayoutManager extends FlowLayoutManager {
}
