/*
 * Combines an audio player and an image gallery inflated from media_view, splitting one list of
 * attachments between them. setFileInfos takes server file records and builds server URLs, while
 * setFilepath takes local paths and wraps them as file URIs. In both, the first entry ending in
 * .amr goes to the audio view and the rest become gallery images. Image taps open the gallery
 * without a menu unless viewImages is called again.
 */
package com.obrira.kuke.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.R;
import com.obrira.kuke.vo.FileInfo;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class MediaView extends LinearLayout {

    private AudioView audioView;
    private GalleryView galleryView;

    public MediaView(Context context) {
        super(context);
        initViews(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public MediaView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.media_view, this, true);
        audioView = (AudioView) findViewById(R.id.audioView);
        galleryView = (GalleryView) findViewById(R.id.galleryView);
        viewImages(context, false);
    }

    public int getImageCount() {
        return galleryView.getItemCount();
    }

    public List<String> getImages() {
        return galleryView.getSelectedImages();
    }

    public void addImages(Collection<String> imageURIs) {
        galleryView.addAll(imageURIs);
    }

    public void viewImages(Context context, boolean showMenu) {
        galleryView.viewImages(context, showMenu);
    }

    /**
     * A null path hides the audio view; any other path shows it and hands it the path.
     */
    public void setAudioPath(String path) {
        if (path == null) {
            audioView.setVisibility(View.GONE);
        } else {
            audioView.setVisibility(View.VISIBLE);
            audioView.setAudioPath(path);
        }
    }

    public String getAudioPath() {
        return audioView.getAudioPath();
    }

    public void setOnAudioDeleteListener(OnLongClickListener listener) {
        audioView.setOnLongClickListener(listener);
    }

    public void stopMusic() {
        audioView.stopMusic();
    }

    /**
     * Null or empty input hides the audio view and empties the gallery; otherwise it works on a
     * copy, so removing the audio record leaves the caller's list intact.
     */
    public void setFileInfos(List<FileInfo> fileInfos) {
        if (fileInfos == null || fileInfos.isEmpty()) {
            audioView.setVisibility(GONE);
            galleryView.clear();
        } else {
            List<FileInfo> copyInfos = new ArrayList<>(fileInfos.size());
            copyInfos.addAll(fileInfos);
            FileInfo audioFile = popAudioFileInfo(copyInfos);
            audioView.setVisibility(audioFile != null ? VISIBLE : GONE);
            if (audioFile != null) {
                // Backslashes become forward slashes and the result is joined to the server URL
                // with a slash, e.g. upload\a.amr becomes SERVER_URL + "/upload/a.amr".
                audioView.setAudioPath(AppContext.SERVER_URL +"/"+ audioFile.getFilePath().replace("\\", "/"));
            }
            // An empty remainder, as when the only record was audio, clears the gallery instead of
            // calling set.
            if (copyInfos.isEmpty()) {
                galleryView.clear();
            } else {
                List<String> imagePaths = new ArrayList<>();
                for (FileInfo fileInfo : copyInfos) {
                    imagePaths.add(AppContext.SERVER_URL +"/"+ fileInfo.getFilePath().replace("\\", "/"));
                }
                galleryView.set(imagePaths);
            }
        }
    }

    /**
     * When no path ends in .amr, the audio view keeps whatever visibility and path it had before.
     */
    public void setFilepath(List<String> filelist){
        if (filelist == null||filelist.isEmpty()) {
            audioView.setVisibility(GONE);
            galleryView.clear();
        }else{
            List<String> copyFiles = new ArrayList<>(filelist.size());
            copyFiles.addAll(filelist);
            // Only the first .amr path becomes audio: with [a.jpg, b.amr, c.amr] the gallery gets
            // a.jpg and c.amr.
            for (Iterator<String> it = copyFiles.iterator(); it.hasNext(); ) {
                String filePath = it.next();
                if (filePath.endsWith(".amr")) {
                    setAudioPath(filePath);
                    it.remove();
                    break;
                }
            }
            if (copyFiles.isEmpty()){
                galleryView.clear();
            }else{
                List<String> imagePaths = new ArrayList<>();
                for (String filePath : copyFiles) {
                    // Prefixes the local path with the file scheme so the image loader reads it
                    // from disk.
                    imagePaths.add(ImageDownloader.Scheme.FILE.wrap(filePath));
                }
                galleryView.set(imagePaths);
            }
        }
    }

    /**
     * Matches on the file name, not the path used for the URL, and removes the first match from
     * the given list, which is why callers pass a copy; returns null when no name ends in .amr.
     */
    private FileInfo popAudioFileInfo(List<FileInfo> fileInfos) {
        FileInfo audioFile = null;
        for (Iterator<FileInfo> it = fileInfos.iterator(); it.hasNext(); ) {
            FileInfo fileInfo = it.next();
            if (fileInfo.getFileName().endsWith(".amr")) {
                audioFile = fileInfo;
                it.remove();
                break;
            }
        }
        return audioFile;
    }
}
