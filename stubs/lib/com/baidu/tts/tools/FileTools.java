// Stand-in for the Baidu TTS SDK's com.baidu.tts.tools.FileTools: file checks on the local file system.
package com.baidu.tts.tools;

import java.io.File;

public final class FileTools {
    private FileTools() {}

    public static boolean isFileExist(String path) {
        return path != null && new File(path).exists();
    }
}
