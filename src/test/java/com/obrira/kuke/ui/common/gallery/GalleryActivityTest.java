/*
 * Checks how a demand's photos and voice note are viewed. After login, two JPEGs and an AMR file
 * are uploaded to demand 1, the demands list opens and the second card is expanded. Tapping its
 * second thumbnail opens GalleryActivity on page 1 with both server URIs, and the page loads the
 * 8-pixel photo. Tapping the content plays the voice note from the server, and a failing source
 * shows a toast. Destroying the list leaves no DeleteImageEvent subscriber.
 */
package com.obrira.kuke.ui.common.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.events.DeleteImageEvent;
import com.obrira.kuke.rest.HttpService;
import com.obrira.kuke.ui.mine.demand.DemandsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Callable;

import de.greenrobot.event.EventBus;
import retrofit.mime.TypedFile;

// a tall screen, so that every row of the lists is laid out
@Config(qualifiers = "h2000dp")
public class GalleryActivityTest extends KukeTestBase {

    /**
     * Writes a file into the app cache and wraps it for upload. It is an 8×8 JPEG when image is
     * true, otherwise three raw bytes. The width of 8 is what later identifies the downloaded
     * photo.
     */
    private static TypedFile file(String name, String mimeType, boolean image) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        if (image) Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        else out.write(new byte[]{1, 2, 3});
        out.close();
        return new TypedFile(mimeType, f);
    }

    @Test
    public void viewPhotosFullScreenAndPlayTheVoiceNote() throws Exception {
        // A one-element array lets the anonymous create listener hand back the player made by the
        // code under test, which the test has no other way to reach.
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer mp, ShadowMediaPlayer shadow) {
                player[0] = mp;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                // 4000 ms per source makes the card's duration read 4".
                return new ShadowMediaPlayer.MediaInfo(4000, 0);
            }
        });
        loginAs("lilei", "123456");
        // demand 1 got two photos and a voice note when it was posted
        HttpService http = ((AppContext) RuntimeEnvironment.getApplication()).getHttpService();
        http.uploadDemandFile(1, file("b.jpg", "image/jpg", true));
        http.uploadDemandFile(1, file("a.jpg", "image/jpg", true));
        http.uploadDemandFile(1, file("v.amr", "audio/AMR", false));

        ActivityController<DemandsActivity> controller = Robolectric.buildActivity(DemandsActivity.class,
                DemandsActivity.generateIntent(RuntimeEnvironment.getApplication())).setup();
        DemandsActivity demands = controller.get();
        final RecyclerView list = (RecyclerView) demands.findViewById(R.id.recycler);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two rows mean the list has loaded. The card at index 1 is the one whose gallery
                // and URIs belong to demand 1.
                return list.getChildCount() == 2;
            }
        });
        final View card = list.getChildAt(1);
        card.findViewById(R.id.layoutBase).performClick();
        settle();
        RecyclerView gallery = (RecyclerView) card.findViewById(R.id.galleryView);
        // Only the two photos are in the gallery; the voice file is not among its items.
        assertEquals(2, gallery.getAdapter().getItemCount());

        gallery.getChildAt(1).performClick();
        Intent next = nextStarted(demands);
        String base = AppContext.SERVER_URL + "/upload/demand/1/";
        // The order is a.jpg then b.jpg, although b.jpg was uploaded first.
        assertEquals(Arrays.asList(base + "a.jpg", base + "b.jpg"), next.getStringArrayListExtra(GalleryActivity.EXTRA_IMAGE_URIS));
        final GalleryActivity full = Robolectric.buildActivity(GalleryActivity.class, next).setup().get();
        // The pager opens at the tapped thumbnail's position, 1.
        assertEquals(1, ((ExtendedViewPager) full.findViewById(R.id.viewPager)).getCurrentItem());
        // the photo is downloaded from the server into the page
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ExtendedViewPager pager = (ExtendedViewPager) full.findViewById(R.id.viewPager);
                for (int i = 0; i < pager.getChildCount(); i++) {
                    Drawable d = ((ImageView) pager.getChildAt(i)).getDrawable();
                    // Width 8 matches the uploaded bitmap, so any other drawable in the page does
                    // not count.
                    if (d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 8) return true;
                }
                return false;
            }
        });

        // the voice note plays from the server
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "4\"".equals(((android.widget.TextView) card.findViewById(R.id.tvTime)).getText().toString());
            }
        });
        card.findViewById(R.id.tvContent).performClick();
        settle();
        // player[0] is the player created most recently, so this checks that the player made by
        // the tap uses the server URL and is playing.
        assertEquals(DataSource.toDataSource(base + "v.amr"), shadowOf(player[0]).getDataSource());
        assertEquals(true, player[0].isPlaying());

        // a voice note that cannot be played
        ShadowMediaPlayer.addException(DataSource.toDataSource(base + "v.amr"), new IOException("unsupported"));
        card.findViewById(R.id.tvContent).performClick();
        assertEquals("播放录音失败", ShadowToast.getTextOfLatestToast());

        // the closed list's galleries are let go
        controller.pause().stop().destroy();
        // startServer installs a fresh bus, so only this test's screens could have subscribed.
        // After destroy, none remain.
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(DeleteImageEvent.class));
    }
}
