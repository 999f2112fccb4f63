package com.obrira.kuke.vo;

import java.io.Serializable;

/**
 * 附件信息. filePath is relative to the server root and may use '\' separators.
 */
public class FileInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileName; // 文件名，.amr 为录音
    private String filePath; // 服务器相对路径

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

}
