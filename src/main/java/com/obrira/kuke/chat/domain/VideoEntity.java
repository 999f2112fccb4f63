/*
 * Plain public-field holder for one video's id, title, duration, size and file path.
 */
package com.obrira.kuke.chat.domain;

public class VideoEntity {
    public int ID;
    public String title;
    public int duration;//时长
    public int size;//文件大小
    public String filePath;//文件路径
}
