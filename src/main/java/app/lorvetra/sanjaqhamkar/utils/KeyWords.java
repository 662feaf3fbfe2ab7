/*
 * The constants' name() strings serve as preference file and key names, as in App.
 */
package app.lorvetra.sanjaqhamkar.utils;

public enum KeyWords {

    SHARED_PREFERENCES,
    TOKEN,
    COOKIE,
    FIREBASE_TOKEN,
    URL,
    MAIN_CAT,
    SUB_CAT,
    SUB_ID,
    IMAGE_LINK,
    NAME,
    BADGE_CART,
    JSON_CATEGORIES,
    SEARCH_HISTORY
}
