// Stand-in for the maker's privacy SDK callback type (the sign-in service is not rebuilt here).
package com.mellador.common.callback;

public interface PrivacyCallback {
    void onPrivacyAccept();
}
