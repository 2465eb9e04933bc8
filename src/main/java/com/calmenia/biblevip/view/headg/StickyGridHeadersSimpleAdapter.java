package com.calmenia.biblevip.view.headg;

/**
 * A grid adapter whose items carry header ids: consecutive items with the same id share one header
 * (com.tonicartos StickyGridHeaders).
 */
public interface StickyGridHeadersSimpleAdapter extends com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter {
}
