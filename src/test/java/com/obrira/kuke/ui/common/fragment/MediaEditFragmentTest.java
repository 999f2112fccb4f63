/*
 * Drives the media editor on the create-demand screen. putPictures writes JPEGs into the public
 * pictures folder. pickPhotos opens the multi-image picker, ticks files by name and feeds its
 * result back. recordVoice runs the record dialog, replaces the recording with the test's bytes
 * and confirms keeping it. The test checks the five-photo limit, deletion from the full-screen
 * gallery, and the URI list, which has photos first and the voice note last.
 */
package com.obrira.kuke.ui.common.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.ui.common.gallery.GalleryActivity;
import com.obrira.kuke.ui.common.view.MediaView;
import com.obrira.kuke.ui.mine.demand.CreateDemandActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class MediaEditFragmentTest extends KukeTestBase {

    /** Saves small JPEGs in the device's pictures folder, where the picker looks. */
    public static void putPictures(String... names) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        for (String name : names) {
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            // Each file is a 4×4 bitmap compressed as JPEG at quality 90, so it decodes as a real
            // picture.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
    }

    /** Taps the photo button, ticks the named pictures in the picker and hands its answer back. */
    public static void pickPhotos(FragmentActivity screen, String... names) throws Exception {
        screen.findViewById(R.id.imgBtnPhoto).performClick();
        // The picker is built from the very intent the photo button started, so it gets the
        // options the fragment asked for.
        Intent pick = nextStarted(screen);
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick).setup().get();
        // Children are reached by position: the content view's first child holds the done button
        // at index 0 and the image list at index 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(1);
        for (String name : names) shadowOf(list).clickFirstItemContainingText(name);
        root.getChildAt(0).performClick(); // 完成
        // The result is delivered by hand against the same intent, so the screen sees the request
        // code it used when starting the picker.
        shadowOf(screen).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        settle();
    }

    /** Records a voice note through the record dialog (the test supplies the recorded bytes) and keeps it. */
    public static void recordVoice(FragmentActivity screen, MediaEditFragment media, byte[] sound) throws Exception {
        // Every data source reports 3000 ms, which later shows in the voice row as 3".
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(3000, 0);
            }
        });
        screen.findViewById(R.id.imgBtnVoice).performClick();
        // The same negative button starts recording and, pressed again, stops it. After the first
        // press its label changes to the stop text.
        Button button = (Button) ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton);
        button.performClick();
        settle();
        assertEquals("结束录音", button.getText().toString());
        // The fragment's private recordName gives the file under the cache's audio folder. The
        // test overwrites that file with its own bytes before recording stops.
        String name = ReflectionHelpers.getField(media, "recordName");
        FileOutputStream out = new FileOutputStream(AppContext.CACHE_DIR + "/audio/" + name);
        out.write(sound);
        out.close();
        button.performClick();
        settle();
        // Stopping opens a confirm dialog as a child fragment with this tag. Its positive button
        // keeps the recording.
        DialogFragment keep = (DialogFragment) media.getChildFragmentManager().findFragmentByTag("ConfirmDialogFragment");
        ((AlertDialog) keep.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    @Test
    public void attachFivePhotosAndOneVoiceNote() throws Exception {
        loginAs("lilei", "123456");
        putPictures("p1.jpg", "p2.jpg", "p3.jpg", "p4.jpg", "p5.jpg", "p6.jpg");
        CreateDemandActivity screen = Robolectric.buildActivity(CreateDemandActivity.class,
                CreateDemandActivity.generateIntent(RuntimeEnvironment.getApplication())).setup().get();
        MediaEditFragment media = (MediaEditFragment) screen.getSupportFragmentManager().findFragmentById(R.id.mediaEditFragment);
        MediaView mediaView = (MediaView) screen.findViewById(R.id.mediaView);

        // Three photos plus two photos make 5, the limit that refuses the next tap.
        pickPhotos(screen, "p1.jpg", "p2.jpg", "p3.jpg");
        pickPhotos(screen, "p4.jpg", "p5.jpg");
        assertEquals(5, mediaView.getImageCount());

        // a sixth photo: refused, the picker does not open
        screen.findViewById(R.id.imgBtnPhoto).performClick();
        assertEquals("最多只能选择5张图片", ShadowToast.getTextOfLatestToast());
        // Null here because each earlier picker intent was already taken off the queue by
        // nextStarted inside pickPhotos.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // full screen, a picked photo can be deleted again
        ((ViewGroup) screen.findViewById(R.id.galleryView)).getChildAt(0).performClick();
        // The first thumbnail opened this gallery. Deleting there and confirming removes p1.jpg
        // from the editor, leaving 4 photos.
        GalleryActivity full = Robolectric.buildActivity(GalleryActivity.class, nextStarted(screen)).setup().get();
        shadowOf(full).clickMenuItem(R.id.action_delete);
        settle();
        DialogFragment confirm = (DialogFragment) full.getSupportFragmentManager().findFragmentByTag("ConfirmDialogFragment");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(4, mediaView.getImageCount());

        recordVoice(screen, media, new byte[]{1, 2, 3});
        assertEquals(View.VISIBLE, screen.findViewById(R.id.audioView).getVisibility());
        final TextView time = (TextView) screen.findViewById(R.id.tvTime);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return time.getText().toString().equals("3\"");
            }
        });
        List<String> uris = media.getURIs();
        // 4 photos plus the voice note give 5 URIs: p2.jpg comes first now that p1 is gone, and
        // the .amr recording comes last.
        assertEquals(5, uris.size());
        assertTrue(uris.get(0).startsWith("file:///") && uris.get(0).endsWith("p2.jpg"));
        assertTrue(uris.get(4).endsWith(".amr"));
    }
}
