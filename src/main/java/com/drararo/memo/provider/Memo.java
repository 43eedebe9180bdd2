package com.drararo.memo.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class Memo {

	public static final String AUTHORITY = "com.drararo.provider.memo";
	
    /**
     * Holds constants only and cannot be instantiated.
     */
    private Memo() {
    }
    
    /**
     * Contract for the memo table; _ID comes from BaseColumns.
     */
    public static final class Memo_Column implements BaseColumns {
    	/**
         * This utility class cannot be instantiated
         */
        private Memo_Column() {}

        /* URI which points to memo table */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/memo");
        
        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of memos.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.memo";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single memo.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.memo";

        /* Columns of memo table */
        public static final String DATETIME = "datetime";
        public static final String CONTENT = "content";
        
        /**
         * Expands to "datetime DESC", so the newest memos come first.
         */
        public static final String DEFAULT_SORT_ORDER = DATETIME+" DESC";
    }
	
}
