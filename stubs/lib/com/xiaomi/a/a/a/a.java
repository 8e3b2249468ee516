// Stand-in for the Xiaomi push SDK's logger interface (obfuscated com.xiaomi.a.a.a.a, LoggerInterface): a(tag), b(message), a(message, error).
package com.xiaomi.a.a.a;

public interface a {
    void a(String tag);

    void b(String message);

    void a(String message, Throwable error);
}
