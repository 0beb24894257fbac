/*
 * Contract of the stat core, implemented by e: set identity, open and close a session, send, and
 * clear.
 */
package com.mellador.stat.core;

import android.content.Context;

/**
 * The stat core: identity, sessions, sending and release.
 */
public interface d {
    void a(String bmsAppName, String appVersion, String umChannel, String channel);

    void a(Context context);

    void b(Context context);

    void d();

    void e();
}
