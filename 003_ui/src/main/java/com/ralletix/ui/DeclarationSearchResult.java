package com.ralletix.ui;

/**
 * Search result whose matches are declarations
 *
 */
public class DeclarationSearchResult extends TextSearchResult {
    public DeclarationSearchResult(FileSearchQuery query) {
        super(query);
    }

    @Override
    protected String getMatchKind() {
        // Makes the label read, for example, "12 declarations".
        return "declarations";
    }
}
