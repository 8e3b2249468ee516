// Stand-in for the Lemi ad SDK's (obfuscated) com.hz.yl.b.mian.NativeListener: the answer to a native ad load.
package com.hz.yl.b.mian;

import com.hz.yl.b.HhInfo;

import java.util.List;

public interface NativeListener {
    void LoadSuccess(List<HhInfo> ads);

    void LoadError(String message);
}
