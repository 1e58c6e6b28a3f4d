package com.renreria.smartpad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.renreria.smartpad.callbacks.*;
import com.renreria.smartpad.clients.SmartPadClientFactory;
import com.renreria.smartpad.enums.DeviceType;
import com.renreria.smartpad.stub.SmartPadStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmartPadClientTest {
    private static final byte[] APP_ID = {1, 2, 3, 4, 5, 6};
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> calls = new ArrayList<>();

    private SmartPadClient client(SmartPadClient client) {
        Object recorder = Proxy.newProxyInstance(SmartPadClient.class.getClassLoader(),
                new Class<?>[]{ConnectionCallback.class, HandshakeCallback.class, GetSmartPadInfoCallback.class, SetSmartPadInfoCallback.class,
                        SmartPadSyncCallback.class, SmartPadRealTimeCallback.class, SmartPadEventsCallback.class, FirmwareUpdateCallback.class},
                (proxy, method, args) -> {
                    Object[] shown = method.getName().equals("onPathPoint") ? Arrays.copyOf(args, 4) : args;
                    calls.add(method.getName() + (shown == null ? "" : Arrays.deepToString(shown)));
                    return method.getReturnType() == boolean.class ? !method.getName().equals("onCRCFailed") : null;
                });
        client.setConnectionCallback((ConnectionCallback) recorder);
        client.setHandshakeCallback((HandshakeCallback) recorder);
        client.setGetDeviceInfoCallback((GetSmartPadInfoCallback) recorder);
        client.setSetDeviceInfoCallback((SetSmartPadInfoCallback) recorder);
        client.setSyncCallback((SmartPadSyncCallback) recorder);
        client.setRealTimeCallback((SmartPadRealTimeCallback) recorder);
        client.setSmartPadEventsCallback((SmartPadEventsCallback) recorder);
        return client;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void probe() {
        SmartPadStub pad = new SmartPadStub(context, "00:11:22:33:44:55", DeviceType.COLUMBIA_CONSUMER);
        SmartPadClient client = client(SmartPadClientFactory.createClient(context, DeviceType.COLUMBIA_CONSUMER, APP_ID));
        client.connect(pad.address);
        idle();
        client.authorize();
        idle();
        pad.pressButton();
        idle();
        client.getDeviceName();
        idle();
        System.out.println("CALLS " + calls);
    }
}
