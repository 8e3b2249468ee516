/*
 * Callbacks that search rows use to run a query or reload hot words.
 */
package com.zalratec.hailiangxs.page.search;

public interface OnSearchListener {

    void search(String word);

    void searchWithSource(String word, int source);

    void refreshHotWords();
}
