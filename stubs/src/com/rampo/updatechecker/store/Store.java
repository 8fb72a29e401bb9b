package com.rampo.updatechecker.store;

/**
 * Stand-in for the update checker library's stores (see UpdateChecker): only the one the app uses.
 */
public enum Store {
    GOOGLE_PLAY
}
