package com.renreria;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Looper;

import com.renreria.bootstrap.lib.InvalidLicenseException;
import com.renreria.cdl.InkDeviceFactory;
import com.renreria.cdl.InkDeviceInfo;
import com.renreria.cdl.InkDeviceScanner;
import com.renreria.cdl.SmartPadDevice;
import com.renreria.cdl.callbacks.EventCallback;
import com.renreria.cdl.deviceservices.DeviceServiceType;
import com.renreria.cdl.deviceservices.EventDeviceService;
import com.renreria.cdl.deviceservices.FileTransferDeviceService;
import com.renreria.cdl.enums.InkDeviceEvent;
import com.renreria.cdl.enums.InkDeviceProperty;
import com.renreria.cdl.enums.UserAction;
import com.renreria.cdlcore.InkDocument;
import com.renreria.cdlcore.InkNode;
import com.renreria.cdlcore.InkStroke;
import com.renreria.inkcanvas.Stroke;
import com.renreria.inkcanvas.control.InkController;
import com.renreria.inkcanvas.views.InkView;
import com.renreria.smartpad.enums.DeviceType;
import com.renreria.smartpad.stub.SmartPadStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The library's example, run under Robolectric against the smart-pad stand-in:
 * <pre>mvn -q test -Dtest=SmartPadExample</pre>
 * It scans, shows that InkDeviceFactory.createClient is refused by the licence, then, behind it,
 * connects a SmartPadDevice, reads its name and battery, takes the stored notes through file
 * transfer and shows them on an InkView through InkContext.setInkDocument.
 */
@RunWith(RobolectricTestRunner.class)
public class SmartPadExample {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The pad, with two notes in its memory, waits for the user to confirm a connection.
        SmartPadStub pad = new SmartPadStub(context, "C0:FF:EE:00:00:01", DeviceType.COLUMBIA_CONSUMER);
        pad.addNote(1700000100000L, new int[]{1000, 2000, 900, 1600, 2300, 1200, 2200, 2600, 1500},
                new int[]{5000, 5000, 800, 5000, 6000, 900});
        pad.addNote(1700000200000L, new int[]{8000, 3000, 1000, 8600, 2000, 1100, 9200, 1000, 1300});

        List<InkDeviceInfo> found = new ArrayList<>();
        InkDeviceScanner scanner = new InkDeviceScanner(context);
        scanner.scan(found::add);
        idle();
        scanner.stop();
        InkDeviceInfo info = found.get(0);
        System.out.println("found: " + info + ", " + info.getDeviceType());

        try {
            InkDeviceFactory.createClient(context, info);
        } catch (InvalidLicenseException e) {
            System.out.println("createClient refused by the licence: " + e.getMessage());
        }

        // Behind the licence: the device directly.
        SmartPadDevice device = new SmartPadDevice(context, info);
        ((EventDeviceService) device.getDeviceService(DeviceServiceType.EVENT_DEVICE_SERVICE)).subscribe(new EventCallback() {
            @Override
            public void onEvent(InkDeviceEvent event, Object value) {
                System.out.println("event: " + event + " = " + value);
            }

            @Override
            public void onUserActionExpected(UserAction userAction) {
                System.out.println("user action expected: " + userAction);
            }

            @Override
            public void onUserActionCompleted(UserAction userAction, boolean success) {
                System.out.println("user action completed: " + userAction + ", " + success);
            }
        });
        device.connect(info, new byte[]{1, 2, 3, 4, 5, 6}, () -> System.out.println("connected"));
        idle();
        pad.pressButton();
        idle();

        device.getProperties(Arrays.asList(InkDeviceProperty.DEVICE_NAME, InkDeviceProperty.BATTERY_LEVEL),
                properties -> System.out.println("properties: " + properties));
        idle();

        List<InkDocument> documents = new ArrayList<>();
        FileTransferDeviceService files = (FileTransferDeviceService) device.getDeviceService(DeviceServiceType.FILE_TRANSFER_DEVICE_SERVICE);
        files.enable(documents::add);
        for (int i = 0; i < 10000 && documents.size() < 2; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        files.disable();
        idle();
        System.out.println("notes received: " + documents.size() + ", notes left on the pad: " + pad.notes.size());

        InkView view = new InkView(context);
        InkController controller = new InkController();
        controller.bind(view);
        controller.initialize(null);
        view.onSurfaceTextureAvailable(new SurfaceTexture(false), 400, 400);
        for (InkDocument document : documents) {
            int strokes = 0;
            for (InkNode node : document.getRoot()) {
                strokes += node instanceof InkStroke ? 1 : 0;
            }
            controller.getInkContext().setInkDocument(document);
            view.invalidate();
            List<Stroke> shown = controller.getInkContext().getStrokesList();
            System.out.println("note with " + strokes + " strokes shown on the InkView as " + shown.size() + " strokes:");
            for (Stroke stroke : shown) {
                System.out.println("  " + stroke.getSize() / stroke.getStride() + " points within " + stroke.getBounds());
            }
        }
        device.dispose();
    }
}
