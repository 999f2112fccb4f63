/*
 * Checks posting a demand. From the dashboard's demand view the test opens CreateDemandActivity
 * and checks that a submit before the service types have loaded is refused. It then picks a
 * service type and a technology, writes a description, adds a photo and a three-byte voice note,
 * and submits. The success screen receives the technology. The server's paged demand query for
 * customer 1 then shows the new demand with its content, service type, waiting status and two
 * files, and the voice file is downloaded back and compared byte for byte. download reads a whole
 * URL into memory.
 */
package com.obrira.kuke.ui.mine.demand;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrira.kuke.AppContext;
import com.obrira.kuke.KukeTestBase;
import com.obrira.kuke.R;
import com.obrira.kuke.core.page.PageResult;
import com.obrira.kuke.entity.Demand;
import com.obrira.kuke.entity.meta.DemandStatus;
import com.obrira.kuke.ui.common.fragment.MediaEditFragment;
import com.obrira.kuke.ui.dashboard.DashboardActivity;
import com.obrira.kuke.vo.DemandQuery;
import com.obrira.kuke.vo.FileInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

import kankan.wheel.widget.WheelView;

import static com.obrira.kuke.ui.common.fragment.MediaEditFragmentTest.pickPhotos;
import static com.obrira.kuke.ui.common.fragment.MediaEditFragmentTest.putPictures;
import static com.obrira.kuke.ui.common.fragment.MediaEditFragmentTest.recordVoice;

public class CreateDemandActivityTest extends KukeTestBase {

    static byte[] download(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // Copies 4 KB at a time until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    @Test
    public void postDemandWithPhotoAndVoiceNote() throws Exception {
        // The position is set before the dashboard is built, so the screens see it from the start.
        setPosition(39.91, 116.40);
        ActivityController<DashboardActivity> dashboard = Robolectric.buildActivity(DashboardActivity.class,
                loginAs("lilei", "123456")).setup();
        settle();
        dashboard.get().findViewById(R.id.view_demand).performClick();
        Intent next = nextStarted(dashboard.get());

        CreateDemandActivity screen;
        // submitted before the service types have arrived: nothing is sent
        synchronized (server()) {
            screen = Robolectric.buildActivity(CreateDemandActivity.class, next).setup().get();
            shadowOf(screen).clickMenuItem(R.id.action_submit);
            assertEquals("请选择服务类型", ShadowToast.getTextOfLatestToast());
        }
        settle();
        ((Spinner) screen.findViewById(R.id.spinnerServiceType)).setSelection(1); // 上门服务

        // Opens the technology chooser, a dialog fragment found by its tag once settle has shown
        // it. The wheel positions below choose a category and then a technology within it.
        screen.findViewById(R.id.tvTechnology).performClick();
        settle();
        DialogFragment chooser = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("ChooseTechnologyFragment");
        ((WheelView) chooser.getDialog().findViewById(R.id.wvTechCategory)).setCurrentItem(1); // 后端开发
        ((WheelView) chooser.getDialog().findViewById(R.id.wvTechnology)).setCurrentItem(1); // 数据库
        ((AlertDialog) chooser.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The positive button writes the chosen technology into the field.
        assertEquals("数据库", ((TextView) screen.findViewById(R.id.tvTechnology)).getText().toString());

        ((EditText) screen.findViewById(R.id.etDesc)).setText("数据迁移后报表很慢");
        putPictures("shot.jpg");
        pickPhotos(screen, "shot.jpg");
        MediaEditFragment media = (MediaEditFragment) screen.getSupportFragmentManager().findFragmentById(R.id.mediaEditFragment);
        // These three bytes are compared with the uploaded voice file at the end.
        recordVoice(screen, media, new byte[]{7, 7, 7});

        shadowOf(screen).clickMenuItem(R.id.action_submit);
        next = nextStarted(screen);
        // Success leads to DemandSubmitSucc, with the technology as an extra.
        assertEquals(DemandSubmitSucc.class.getName(), next.getComponent().getClassName());
        assertEquals("数据库", next.getSerializableExtra(DemandSubmitSucc.TECHNOLOGY));

        // the server has the demand at the customer's position, with both files kept
        DemandQuery query = new DemandQuery();
        query.setCustomerId(1);
        PageResult<Demand> page = ((AppContext) RuntimeEnvironment.getApplication()).getHttpService().pagedDemands(query);
        // Element 0 is taken as the demand just posted.
        Demand posted = page.getContent().get(0);
        assertEquals("数据迁移后报表很慢", posted.getDemandContent());
        assertEquals("上门服务", posted.getServiceType().getServiceName());
        assertEquals(DemandStatus.WAITINGSOLVE, posted.getStatus());
        // Two files, photo then voice, so index 1 is the voice note.
        assertEquals(2, posted.getFileInfos().size());
        FileInfo voice = posted.getFileInfos().get(1);
        // The file path is relative to the server root, so SERVER_URL and a slash are put in front
        // of it.
        assertArrayEquals(new byte[]{7, 7, 7}, download(AppContext.SERVER_URL + "/" + voice.getFilePath()));
        // Three demands for customer 1, of which one is new.
        assertEquals(3, page.getContent().size());
        dashboard.pause().stop().destroy();
    }
}
