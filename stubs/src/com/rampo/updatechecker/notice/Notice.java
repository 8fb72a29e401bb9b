package com.rampo.updatechecker.notice;

/**
 * Stand-in for the update checker library's notice kinds (see UpdateChecker): only the one the app
 * uses.
 */
public enum Notice {
    DIALOG
}
