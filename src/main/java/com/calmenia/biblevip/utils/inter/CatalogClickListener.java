package com.calmenia.biblevip.utils.inter;

import java.util.List;

/**
 * Catalog picks: a chapter (with its chosen verse ids) or a book row.
 */
public interface CatalogClickListener {
    void onCatalogClick(int book, int chapter, List<Integer> ids);

    void onBookClick(int position);
}
