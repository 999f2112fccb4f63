/*
 * Compound view that shows a recorded clip: clicking the text plays the file at audioPath through
 * the shared MediaUtils instance, and the time label shows its length in seconds. setAudioPath
 * stores the path and starts a background task that reads the duration and fills the time label
 * when it finishes. Play and stop both go through the same MediaUtils singleton.
 */
package com.obrira.kuke.ui.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrira.kuke.R;
import com.obrira.kuke.core.utils.JupiterAsyncTask;
import com.obrira.kuke.core.utils.StringUtils;
import com.obrira.kuke.core.utils.Toasts;
import com.obrira.kuke.utils.MediaUtils;

import java.io.IOException;

public class AudioView extends LinearLayout {
    private final MediaUtils mediaUtils = MediaUtils.getInstance();

    private Context context;
    private String audioPath;
    private TextView tvContent;
    private TextView tvTime;

    public AudioView(Context context) {
        super(context);
        initViews(context);
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(final Context context) {
        this.context = context;
        // Inflates the layout into this view and attaches it, so findViewById resolves the child
        // text views below.
        LayoutInflater.from(context).inflate(R.layout.audio_view, this, true);
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvTime = (TextView) findViewById(R.id.tvTime);

        tvContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank path does nothing. A playback IOException is logged and shown to the
                // user as a short toast instead of propagating.
                if (!StringUtils.isBlank(audioPath)){
                    try {
                        mediaUtils.playMusic(audioPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toasts.showToastInfoShort(context.getApplicationContext(), "播放录音失败");
                    }
                }
            }

        });
    }

    public void stopMusic() {
        mediaUtils.stopMusic();
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
        // Reads the duration off the calling thread. onSuccess writes the label only after the
        // task finishes, so the label may lag the path that was just set.
        new JupiterAsyncTask<Integer>(context) {
            @Override
            public Integer call() throws Exception {
                return MediaUtils.getDuration(audioPath);
            }

            @Override
            protected void onSuccess(Integer duration) throws Exception {

                // The duration is in milliseconds and is shown in whole seconds by integer
                // division. For example, 4500 shows 4". A value of 0 or less leaves the previous
                // label unchanged.
                if (duration > 0) {
                    setTime(duration / 1000);
                }
            }
        }.execute();
    }

    /**
     * Long presses are routed to the content text rather than to this layout, so the listener
     * fires where the click-to-play area is.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener listener) {

        tvContent.setOnLongClickListener(listener);
    }

    public void setTime(int second) {
        // Appends a double quote as the seconds mark. For example, 12 shows 12".
        tvTime.setText(second + "\"");
    }
}
