/*
 * Turns an author string into sort form, flipping each comma-separated name to "Last, First" and
 * joining the results with "; ".
 */
package com.garridex.readerlibrary.util;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * String manipulation functions.
 */
public class StringUtil {
    /**
     * Null becomes "" and "" is returned as is. Notes in brackets or parentheses are stripped,
     * then commas split authors. For example, "Mary Ann Author (ed.), Sam Writer [trans.]" becomes
     * "Author, Mary Ann; Writer, Sam". An input already in "Last, First" form is split at its
     * comma too.
     */
    public static String invertName(final String inputName) {
        final String author;

        if (inputName == null) {
            author = "";
        } else if (inputName.length() == 0) {
            author = inputName;
        } else {
            // Normalize the author name by removing bracketed notes.
            final String removeNotesRegex = "(\\[.*?\\])" + "|" + "(\\(.*?\\))";
            String splitAuthor = inputName.replaceAll(removeNotesRegex, "");

            final String[] multipleAuthors = splitAuthor.split(",");
            final ArrayList<String> flippedAuthors = new ArrayList<String>();
            for (int i = 0; i < multipleAuthors.length; ++i) {
                flippedAuthors.add(invertSingleNameForAuthorSort(multipleAuthors[i].trim()));
            }
            author = TextUtils.join("; ", flippedAuthors);
        }
        return author;
    }

    private static String invertSingleNameForAuthorSort(String authorName) {
        // Only the last word moves to the front. A single word, or an empty piece left by a
        // trailing comma, comes back unchanged.
        final int indexOfLastSpace = authorName.lastIndexOf(" ");
        if ((indexOfLastSpace >= 0) && (indexOfLastSpace < (authorName.length() - 1))) {
            authorName = authorName.substring(indexOfLastSpace + 1) + ", " + authorName.substring(0, indexOfLastSpace);
        }
        return authorName;
    }
}
