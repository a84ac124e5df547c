package com.valnonor.sdk.ui;

import com.valnonor.sdk.ValnonorSDKAppService;

/**
 * The sub-account (trumpet) screen the user center opens for request 10: the login's sub-account
 * choice (TrumpetActivity). Choosing another sub-account than the session's switches the session
 * to it, reports it to the game as the login does, and answers 20, which closes the center.
 */
public class FloatTrumpetActivity extends TrumpetActivity {
    /**
     * Taken at creation, before any choice changes the session.
     */
    private final String trumpetId = ValnonorSDKAppService.trumpetId;

    @Override
    public void finish() {
        // A session with no sub-account (null) never answers 20, whatever is chosen.
        if (trumpetId != null && !trumpetId.equals(ValnonorSDKAppService.trumpetId)) {
            setResult(20);
        }
        super.finish();
    }
}
