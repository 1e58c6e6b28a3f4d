/*
 * Adapts a SmartPadClient to the InkDevice interface: connect creates and wires a client, and the
 * client's connection and handshake callbacks drive pairing and user confirmation until
 * onConnectedAndAuthorized finishes each authorized connection. On the first authorized connection
 * after connect, that method sets the pad's date and time and reads the note size to build the
 * SmartPadDataProcessor. It then runs again to apply the requested mode and replay property
 * requests stored while disconnected. The file transfer and live mode services write
 * requestedMode, which onModeSwitched copies into currentMode once the pad confirms a switch. Sync
 * and real-time callbacks then feed points through the data processor to the service callbacks,
 * and flags such as isConnected, isBusy and requestedAction are shared by all these paths.
 */
package com.renreria.cdl;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Pair;

import com.renreria.bootstrap.lib.InvalidLicenseException;
import com.renreria.bootstrap.lib.LicenseBootstrap;
import com.renreria.cdl.callbacks.AlertsCallback;
import com.renreria.cdl.callbacks.EventCallback;
import com.renreria.cdl.callbacks.FileTransferCallback;
import com.renreria.cdl.callbacks.GetPropertiesCallback;
import com.renreria.cdl.callbacks.LiveModeCallback;
import com.renreria.cdl.callbacks.SetPropertyCallback;
import com.renreria.cdl.deviceservices.DeviceServiceType;
import com.renreria.cdl.deviceservices.EventDeviceService;
import com.renreria.cdl.deviceservices.FileTransferDeviceService;
import com.renreria.cdl.deviceservices.InkDeviceService;
import com.renreria.cdl.deviceservices.LiveModeDeviceService;
import com.renreria.cdl.enums.InkDeviceAlert;
import com.renreria.cdl.enums.InkDeviceError;
import com.renreria.cdl.enums.InkDeviceEvent;
import com.renreria.cdl.enums.InkDeviceProperty;
import com.renreria.cdl.enums.InkDeviceType;
import com.renreria.cdl.enums.UserAction;
import com.renreria.cdl.exceptions.DeviceIsBusyException;
import com.renreria.cdl.exceptions.InvalidOperationException;
import com.renreria.cdl.exceptions.InvalidValueTypeException;
import com.renreria.cdlcore.InkDocument;
import com.renreria.cdlcore.PenId;
import com.renreria.cdlcore.ToolType;
import com.renreria.smartpad.SmartPadClient;
import com.renreria.smartpad.callbacks.ConnectionCallback;
import com.renreria.smartpad.callbacks.GetSmartPadInfoCallback;
import com.renreria.smartpad.callbacks.HandshakeCallback;
import com.renreria.smartpad.callbacks.SetSmartPadInfoCallback;
import com.renreria.smartpad.callbacks.SmartPadEventsCallback;
import com.renreria.smartpad.callbacks.SmartPadRealTimeCallback;
import com.renreria.smartpad.callbacks.SmartPadSyncCallback;
import com.renreria.smartpad.clients.SmartPadClientFactory;
import com.renreria.smartpad.enums.DeviceMode;
import com.renreria.smartpad.enums.DeviceType;
import com.renreria.smartpad.enums.FirmwareType;
import com.renreria.smartpad.enums.PathPointPhase;
import com.renreria.smartpad.enums.PenType;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.enums.SmartPadParameter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * One instance serves one pad at a time; each connect replaces the client, and every later event
 * reaches this object through the anonymous callback fields registered on that client.
 */
public class SmartPadDevice implements InkDevice
{
    private Context context = null;
    /**
     * Client-level type chosen in connect from the ink device type; it is used to create the
     * client, to build the data processor and in the live mode license check.
     */
    private DeviceType currentDeviceType;
    private InkDeviceType currentInkDeviceType;
    private SmartPadClient client = null;

    /**
     * requestedMode is what the services last asked for; currentMode is what onModeSwitched last
     * committed. They differ while a switch is pending or while disconnected, and
     * onConnectedAndAuthorized reissues the switch when they differ.
     */
    private DeviceMode requestedMode = null;
    private DeviceMode currentMode = null;

    /**
     * Built in connect and used by setProperty while connected; getProperties creates its own
     * manager per call instead.
     */
    private PropertyManager propertyManager = null;

    //Service callbacks
    private SetPropertyCallback setPropertyCallback = null;
    private GetPropertiesCallback getPropertiesCallback;
    private LiveModeCallback liveModeCallback = null;
    private FileTransferCallback fileTransferCallback = null;
    private com.renreria.cdl.callbacks.ConnectionCallback connectionCallback = null;
    private AlertsCallback alertsCallback = null;

    /**
     * Stays null until the first-connection setup has read the note size; the sync and real-time
     * callbacks write into it.
     */
    private SmartPadDataProcessor smartPadDataProcessor = null;

    /**
     * isConnected is set only by onConnectedAndAuthorized and cleared by onDisconnected, so it
     * means linked and authorized, not merely linked.
     */
    private boolean isConnected = false;
    /**
     * True from connect until the first-connection setup completes; while true,
     * onConnectedAndAuthorized runs the setup instead of the mode switch and replay.
     */
    private boolean newConnectInvoked = false;

    /**
     * Filled once in the constructor from the device type.
     */
    private ArrayList<DeviceServiceType> availableServices = new ArrayList<DeviceServiceType>();
    private EventCallback eventCallback = null;
    private boolean isSubscribedForEvents = false;
    /**
     * The user action last announced through the event callback; the connection and handshake
     * callbacks branch on it to decide which action is now completed and which comes next.
     */
    private UserAction requestedAction = null;
    /**
     * Set by connect for freshly created device info and consumed by the next onConnected, which
     * then authorizes without first checking authorization.
     */
    private boolean directlyAuthorizeOnNextConnection = false;
    /**
     * Allows one property operation at a time: getProperties and setProperty throw
     * DeviceIsBusyException while it is set, and completion, errors and disconnection clear it.
     */
    private boolean isBusy = false;
    /**
     * Position in the list of the running getProperties call; it is a field because the anonymous
     * callback advances it on each answer.
     */
    private int currentPropertyIndex = 0;
    /**
     * File transfer and live mode cannot be enabled together; enable of either is refused while
     * this is set, and disable of either clears it.
     */
    private boolean hasActiveMutuallyExclusiveService = false;

    /**
     * Requests made while disconnected, replayed by onConnectedAndAuthorized after the next
     * authorized connection; only one of each kind is kept, so a later request replaces an earlier
     * one.
     */
    private List<InkDeviceProperty> undoneGetPropertiesRequest = null;
    private Pair<InkDeviceProperty, Object> undoneSetPropertyRequest = null;

    /**
     * Builds the service list from the device type: PHU_111 gets no file transfer and BAMBOO_SPARK
     * no live mode, while the event service is always added. For example BAMBOO_SLATE gets file
     * transfer, live mode and event, in that order.
     */
    public SmartPadDevice(Context context, InkDeviceInfo inkDeviceInfo)
    {
        if (context == null) throw new NullPointerException("Context cannot be null.");
        if (inkDeviceInfo == null) throw new NullPointerException("InkDeviceInfo cannot be null.");

        this.context = context;

        if (inkDeviceInfo.getDeviceType() != InkDeviceType.PHU_111)
        {
            availableServices.add(DeviceServiceType.FILE_TRANSFER_DEVICE_SERVICE);
        }

        if (inkDeviceInfo.getDeviceType() != InkDeviceType.BAMBOO_SPARK)
        {
            availableServices.add(DeviceServiceType.LIVE_MODE_DEVICE_SERVICE);
        }

        availableServices.add(DeviceServiceType.EVENT_DEVICE_SERVICE);
    }

    private static final boolean DEBUG = false;
    private static final boolean SMART_PAD_LOG_ENABLED = true;

    /**
     * Starts a connection and returns before it is made; the outcome arrives later through the
     * client callbacks and ends in connectionCallback.onConnected. Any earlier client is detached
     * and stopped first, and the first-connection setup is armed again.
     */
    @Override
    public void connect(InkDeviceInfo inkDeviceInfo, byte[] appId, com.renreria.cdl.callbacks.ConnectionCallback callback)
    {
        if(inkDeviceInfo == null || inkDeviceInfo.getAddress() == null || inkDeviceInfo.getAddress().isEmpty()) throw new IllegalArgumentException("Passed invalid InkDeviceInfo.");
        // The app ID must be exactly six bytes; it is handed to the client factory unchanged.
        if (appId == null || appId.length != 6) throw new IllegalArgumentException("App ID is invalid.");

        this.currentInkDeviceType = inkDeviceInfo.getDeviceType();

        // Device info created less than 30000 ms ago skips the authorization check on the next
        // link. For example info created at time t and connected at t + 10000 gives t + 30000 > t
        // + 10000, so the pad is asked to authorize directly; at t + 40000 the check runs instead.
        if ((inkDeviceInfo.getCreationTime() + 30000) > System.currentTimeMillis())
        {
            directlyAuthorizeOnNextConnection = true;
        }

        this.newConnectInvoked = true;
        this.connectionCallback = callback;

        //Dispose old client if there is any
        if (client != null)
        {
            client.setConnectionCallback(null);
            client.setHandshakeCallback(null);
            client.setGetDeviceInfoCallback(null);
            client.setRealTimeCallback(null);
            client.setSetDeviceInfoCallback(null);
            client.setSyncCallback(null);
            client.setSmartPadEventsCallback(null);
            client.stop();
        }

        // Maps the ink device type to the client's device type; any type not listed is treated
        // like BAMBOO_SLATE.
        switch (inkDeviceInfo.getDeviceType())
        {
            case BAMBOO_SPARK:
            {
                this.currentDeviceType = DeviceType.DISCOVERY;
                break;
            }

            case BAMBOO_SLATE:
            {
                this.currentDeviceType = DeviceType.COLUMBIA_CONSUMER;
                break;
            }

            case SKETCHPAD_PRO:
            {
                this.currentDeviceType = DeviceType.COLUMBIA_CREATIVE;
                break;
            }

            case INTUOS_PRO:
            {
                this.currentDeviceType = DeviceType.VIPER;
                break;
            }

            case PHU_111:
            {
                this.currentDeviceType = DeviceType.BARBERA;
                break;
            }

            default:
            {
                this.currentDeviceType = DeviceType.COLUMBIA_CONSUMER;
                break;
            }
        }

        // A new client is created on every connect, so callbacks must be registered again below.
        client = SmartPadClientFactory.createClient(context, currentDeviceType, appId);

        client.setConnectionCallback(smartPadConnectionCallback);
        client.setHandshakeCallback(handshakeCallback);
        client.setGetDeviceInfoCallback(getSmartPadInfoCallback);
        client.setRealTimeCallback(smartPadRealTimeCallback);
        client.setSetDeviceInfoCallback(setSmartPadInfoCallback);
        client.setSyncCallback(smartPadSyncCallback);
        client.setSmartPadEventsCallback(smartPadEventsCallback);

        // Reconnects start without delay; handshake errors raise the delay to 6000 and onConnected
        // sets it back to 0.
        client.setAutoConnect(true);
        client.setAutoConnectDelay(0);
        client.setFirstConnection(true);
        // Both modes start at READY, so no mode switch is reissued until a service asks for one.
        currentMode = requestedMode = DeviceMode.READY;
        this.client.connect(inkDeviceInfo.getAddress());

        //Initialize property manager
        propertyManager = new PropertyManager(client, new PropertyManager.Callback() {
            @Override
            public void onPropertyValueReceived(InkDeviceProperty property, Object value)
            {
                client.setGetDeviceInfoCallback(getSmartPadInfoCallback);
            }

            @Override
            public void onPropertySet(InkDeviceProperty property)
            {
                //Operation has been completed, device is NOT busy
                isBusy = false;
                //Clear property to not execute next connection
                undoneSetPropertyRequest = null;
                setPropertyCallback.onPropertySet(property);

                client.setSetDeviceInfoCallback(setSmartPadInfoCallback);
            }

            @Override
            public void onError(InkDeviceError error)
            {
                isBusy = false;
                setPropertyCallback.onError(error);
            }
        });
    }

    @Override
    public ArrayList<DeviceServiceType> getAvailableDeviceServices()
    {
        return availableServices;
    }

    @Override
    public InkDeviceService getDeviceService(DeviceServiceType deviceServiceType)
    {
        InkDeviceService requestedService = null;
        switch (deviceServiceType)
        {
            case FILE_TRANSFER_DEVICE_SERVICE:
            {
                requestedService = this.fileTransferDeviceService;
                break;
            }
            case LIVE_MODE_DEVICE_SERVICE:
            {
                requestedService = this.liveModeDeviceService;
                break;
            }
            case EVENT_DEVICE_SERVICE:
            {
                requestedService = this.eventDeviceService;
                break;
            }
        }
        return requestedService;
    }

    @Override
    public void getProperties(final List<InkDeviceProperty> properties, final GetPropertiesCallback callback) throws DeviceIsBusyException
    {
        if (this.isBusy) throw new DeviceIsBusyException("Operation cannot be executed because the device is busy.");

        if (!isConnected)
        {
            // A second call while disconnected replaces the stored request and callback of the
            // first.
            undoneGetPropertiesRequest = properties;
            getPropertiesCallback = callback;

            this.requestedAction = UserAction.TAP_BUTTON_TO_RESTORE_CONNECTION;

            if (isSubscribedForEvents)
            {
                this.eventCallback.onUserActionExpected(this.requestedAction);
            }
        }
        else
        {
            this.isBusy = true;
            // Values are keyed by property, so they come back in the enum's natural order, not in
            // request order, and a failed property is simply absent.
            final TreeMap<InkDeviceProperty, Object> result = new TreeMap<InkDeviceProperty, Object>();
            currentPropertyIndex = 0;

            // A separate manager per call keeps its callback apart from the one setProperty uses.
            final PropertyManager propertyManager = new PropertyManager(client);
            propertyManager.setCallback(new PropertyManager.Callback() {
                @Override
                public void onPropertyValueReceived(InkDeviceProperty property, Object value)
                {
                    result.put(property, value);

                    currentPropertyIndex++;
                    if (currentPropertyIndex < properties.size())
                    {
                        propertyManager.getProperty(properties.get(currentPropertyIndex));
                    }
                    else
                    {
                        //Operation has been completed, device is NOT busy

                        isBusy = false;
                        //Clear property to not execute next connection
                        undoneGetPropertiesRequest = null;
                        callback.onPropertiesRetrieved(result);
                    }
                }

                @Override
                public void onPropertySet(InkDeviceProperty property)
                {

                }

                // A failed read counts as answered: for example with NOTE_WIDTH and NOTE_HEIGHT, a
                // failed width moves the index to 1 and the height is read, so the result holds
                // only NOTE_HEIGHT.
                @Override
                public void onError(InkDeviceError error)
                {
                    //Skip the failed property and continue with the next one
                    currentPropertyIndex++;
                    if (currentPropertyIndex < properties.size())
                    {
                        // The next read waits 20 ms; the Handler posts to the looper of the thread
                        // running this error callback.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run()
                            {
                                propertyManager.getProperty(properties.get(currentPropertyIndex));
                            }
                        }, 20);
                    }
                    else
                    {
                        //Operation has been completed, device is NOT busy

                        isBusy = false;
                        //Clear property to not execute next connection
                        undoneGetPropertiesRequest = null;
                        callback.onPropertiesRetrieved(result);
                    }
                }
            });

            // Starts the chain at index 0; each later read is started from the callback above.
            propertyManager.getProperty(properties.get(currentPropertyIndex));
        }
    }

    @Override
    public void setProperty(InkDeviceProperty property, Object value, SetPropertyCallback callback) throws UnsupportedEncodingException, InvalidValueTypeException, DeviceIsBusyException
    {
        if (this.isBusy) throw new DeviceIsBusyException("Operation cannot be executed because the device is busy.");

        if (!isConnected)
        {
            undoneSetPropertyRequest = new Pair<InkDeviceProperty, Object>(property, value);
            setPropertyCallback = callback;

            this.requestedAction = UserAction.TAP_BUTTON_TO_RESTORE_CONNECTION;

            if (isSubscribedForEvents)
            {
                this.eventCallback.onUserActionExpected(this.requestedAction);
            }
        }
        else
        {
            this.isBusy = true;

            this.setPropertyCallback = callback;

            // This uses the PropertyManager built in connect, so connect must have been called
            // before any setProperty while connected. A refused value type leaves the device free.
            try
            {
                this.propertyManager.setProperty(property, value);
            }
            catch (InvalidValueTypeException e)
            {
                this.isBusy = false;
                throw e;
            }
        }
    }

    /**
     * The alerts callback is only used for the device-in-user-confirmation handshake error; with
     * none subscribed that error is ignored.
     */
    @Override
    public void subscribe(AlertsCallback alertsCallback)
    {
        this.alertsCallback = alertsCallback;
    }

    @Override
    public void dispose()
    {
        client.stop();
    }

    //Method is invoked when connected and authorized from user if needed
    private void onConnectedAndAuthorized()
    {
        // Set before the setup because setProperty and getProperties only send requests while
        // connected; otherwise they would just store them.
        isConnected = true;
        currentMode = DeviceMode.READY;

        if (newConnectInvoked)
        {
            // The setup's own requests clear the stored requests and take the stored set callback;
            // these are put back before the setup runs this method again.
            final List<InkDeviceProperty> storedGetRequest = undoneGetPropertiesRequest;
            final Pair<InkDeviceProperty, Object> storedSetRequest = undoneSetPropertyRequest;
            final SetPropertyCallback storedSetCallback = setPropertyCallback;
            try
            {
                // The current time in milliseconds is sent as the pad's date and time; success or
                // failure both continue with the note size read.
                setProperty(InkDeviceProperty.DATE_TIME, System.currentTimeMillis(), new SetPropertyCallback() {
                    @Override
                    public void onPropertySet(InkDeviceProperty property)
                    {
                        // Both note dimensions are read in one getProperties call, so they arrive
                        // together in one map.
                        ArrayList<InkDeviceProperty> noteSizeProperties = new ArrayList<InkDeviceProperty>();
                        noteSizeProperties.add(InkDeviceProperty.NOTE_WIDTH);
                        noteSizeProperties.add(InkDeviceProperty.NOTE_HEIGHT);
                        try
                        {
                            getProperties(noteSizeProperties, new GetPropertiesCallback() {
                                @Override
                                public void onPropertiesRetrieved(TreeMap<InkDeviceProperty, Object> properties)
                                {
                                    // The note size read here sizes the data processor, so every
                                    // later stroke and document depends on these two values. A size
                                    // the pad did not give is the one the client gives firmware 0.0.1.
                                    Integer width = (Integer) properties.get(InkDeviceProperty.NOTE_WIDTH);
                                    Integer height = (Integer) properties.get(InkDeviceProperty.NOTE_HEIGHT);

                                    smartPadDataProcessor = new SmartPadDataProcessor(currentDeviceType, width != null ? width : 21600, height != null ? height : 14800);
                                    // Matrices given before the processor existed apply from here.
                                    smartPadDataProcessor.setTransformationMatrix(fileTransferDeviceService.getTransformationMatrix());
                                    smartPadDataProcessor.setTransformationMatrix(liveModeDeviceService.getTransformationMatrix());
                                    // Cleared before the recursive call so that call takes the
                                    // mode switch and replay path instead of starting the setup
                                    // again.
                                    newConnectInvoked = false;
                                    client.setFirstConnection(false);
                                    undoneGetPropertiesRequest = storedGetRequest;
                                    undoneSetPropertyRequest = storedSetRequest;
                                    setPropertyCallback = storedSetCallback;
                                    // The recursive call runs first, so the mode switch and replay
                                    // are issued before the app hears onConnected.
                                    onConnectedAndAuthorized();
                                    connectionCallback.onConnected();
                                }
                            });
                        }
                        catch (DeviceIsBusyException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(InkDeviceError error)
                    {
                        // The pad keeps its own clock; the setup goes on to the note size.
                        onPropertySet(InkDeviceProperty.DATE_TIME);
                    }
                });
            }
            catch (InvalidValueTypeException e)
            {
                e.printStackTrace();
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (DeviceIsBusyException e)
            {
                e.printStackTrace();
            }
            // The device is busy with the setup until it ends, so the mode switch and the stored
            // requests below wait for it.
            return;
        }

        // currentMode was set to READY above, so a switch is issued only when a service asked for
        // file transfer or live mode. For example live mode enabled while disconnected leaves
        // requestedMode at REALTIME, which differs from READY and calls switchStateToRealTime.
        if (requestedMode != currentMode)
        {
            switch (requestedMode)
            {
                case FILETRANSFER:
                {
                    client.switchStateToFileTransfer();
                    break;
                }
                case REALTIME:
                {
                    client.switchStateToRealTime();
                    break;
                }
                default:
                {
                    break;
                }
            }
        }

        //Execute GetProperties request from before disconnection
        if (undoneGetPropertiesRequest != null)
        {
            try
            {
                getProperties(undoneGetPropertiesRequest, getPropertiesCallback);
            }
            catch (DeviceIsBusyException e)
            {
                e.printStackTrace();
            }

            // The tap that restored the link is reported done only when a stored request was
            // replayed.
            if (requestedAction == UserAction.TAP_BUTTON_TO_RESTORE_CONNECTION && isSubscribedForEvents)
            {
                this.eventCallback.onUserActionCompleted(requestedAction, true);
            }
        }

        //Execute SetProperty request from before disconnection
        if (undoneSetPropertyRequest != null)
        {
            // The stored callback receives the outcome; an UnsupportedEncodingException is
            // reported as UNSUPPORTED_PROPERTY and an InvalidValueTypeException as
            // READ_ONLY_PROPERTY.
            try
            {
                setProperty(undoneSetPropertyRequest.first, undoneSetPropertyRequest.second, setPropertyCallback);
            }
            catch (UnsupportedEncodingException e)
            {
                setPropertyCallback.onError(InkDeviceError.UNSUPPORTED_PROPERTY);
            }
            catch (InvalidValueTypeException e)
            {
                setPropertyCallback.onError(InkDeviceError.READ_ONLY_PROPERTY);
            }
            catch (DeviceIsBusyException e)
            {
                e.printStackTrace();
            }

            if (requestedAction == UserAction.TAP_BUTTON_TO_RESTORE_CONNECTION && isSubscribedForEvents)
            {
                this.eventCallback.onUserActionCompleted(requestedAction, true);
            }
        }
    }

    /*   Event Device Service   */
    private EventDeviceService eventDeviceService = new EventDeviceService() {
        @Override
        public void subscribe(EventCallback eventCallback)
        {
            isSubscribedForEvents = true;
            SmartPadDevice.this.eventCallback = eventCallback;
        }

        @Override
        public void unsubscribe()
        {
            isSubscribedForEvents = false;
            SmartPadDevice.this.eventCallback = null;
        }
    };

    /*   File Transfer Device Service   */
    private FileTransferDeviceService fileTransferDeviceService = new FileTransferDeviceService() {
        private boolean enabled = false;
        private Matrix transformationMatrix = new Matrix();

        @Override
        public void enable(FileTransferCallback callback) throws InvalidOperationException
        {
            if (callback == null) throw new NullPointerException("FileTransferCallback cannot be null.");
            // Rejects a second enable whether file transfer is already active or only requested.
            if (currentMode == DeviceMode.FILETRANSFER || requestedMode == DeviceMode.FILETRANSFER) throw new InvalidOperationException("Device is currently in File Transfer Mode.");
            if (hasActiveMutuallyExclusiveService) throw new InvalidOperationException("Another mutually exclusive service is already enabled.");

            enabled = true;
            hasActiveMutuallyExclusiveService = true;
            fileTransferCallback = callback;
            requestedMode = DeviceMode.FILETRANSFER;
            if (isConnected)
            {
                client.switchStateToFileTransfer();
            }
        }

        @Override
        public void disable() throws InvalidOperationException
        {
            // Disable works while file transfer is either active or still pending, and returns the
            // requested mode to READY.
            if (currentMode != DeviceMode.FILETRANSFER && requestedMode != DeviceMode.FILETRANSFER) throw new InvalidOperationException("Device is currently not in File Transfer Mode.");

            enabled = false;
            hasActiveMutuallyExclusiveService = false;
            requestedMode = DeviceMode.READY;
            if (isConnected)
            {
                client.switchStateToReady();
            }
        }

        @Override
        public boolean isEnabled()
        {
            return enabled;
        }

        @Override
        public Matrix getTransformationMatrix()
        {
            return transformationMatrix;
        }

        @Override
        public void setTransformationMatrix(Matrix matrix)
        {
            this.transformationMatrix = matrix;
            // The data processor exists only after the first connection has read the note size,
            // and takes this matrix when it is made.
            if (smartPadDataProcessor != null)
            {
                smartPadDataProcessor.setTransformationMatrix(transformationMatrix);
            }
        }
    };

    /*   Live Mode Device Service   */
    private LiveModeDeviceService liveModeDeviceService = new LiveModeDeviceService() {
        private boolean enabled = false;
        private Matrix transformationMatrix = new Matrix();

        @Override
        public void enable(LiveModeCallback callback) throws InvalidOperationException, InvalidLicenseException
        {
            // Passes with the CDL_LIVE_STREAMING right, or with the CDL_PHU_111 right when the
            // client type is BARBERA, which connect chooses for PHU_111 devices.
            if(!LicenseBootstrap.hasRight("CDL_LIVE_STREAMING") && !(LicenseBootstrap.hasRight("CDL_PHU_111") && currentDeviceType == DeviceType.BARBERA)) throw new InvalidLicenseException("You don't have rights for this operation.");
            if (callback == null) throw new NullPointerException("LiveModeCallback cannot be null.");
            if (currentMode == DeviceMode.REALTIME || requestedMode == DeviceMode.REALTIME) throw new InvalidOperationException("Device is currently in Live Mode.");
            if (hasActiveMutuallyExclusiveService) throw new InvalidOperationException("Another mutually exclusive service is already enabled.");

            enabled = true;
            hasActiveMutuallyExclusiveService = true;
            liveModeCallback = callback;
            requestedMode = DeviceMode.REALTIME;

            if (isConnected)
            {
                client.switchStateToRealTime();
            }
            else
            {
                requestedAction = UserAction.TAP_BUTTON_TO_RESTORE_CONNECTION;

                if (isSubscribedForEvents)
                {
                    eventCallback.onUserActionExpected(requestedAction);
                }
            }
        }

        @Override
        public void disable() throws InvalidOperationException
        {
            // Switching from live mode back to READY makes onModeSwitched disconnect the pad.
            if (currentMode != DeviceMode.REALTIME && requestedMode != DeviceMode.REALTIME) throw new InvalidOperationException("Device is currently not in Live Mode.");

            enabled = false;
            hasActiveMutuallyExclusiveService = false;
            requestedMode = DeviceMode.READY;

            if (isConnected)
            {
                client.switchStateToReady();
            }
        }

        @Override
        public boolean isEnabled()
        {
            return enabled;
        }

        @Override
        public Matrix getTransformationMatrix()
        {
            return transformationMatrix;
        }

        @Override
        public void setTransformationMatrix(Matrix matrix)
        {
            // Both services write the same processor, so the latest matrix from either service is
            // the one in effect; when the processor is built, the live mode matrix is applied
            // last.
            this.transformationMatrix = matrix;
            if (smartPadDataProcessor != null)
            {
                smartPadDataProcessor.setTransformationMatrix(transformationMatrix);
            }
        }
    };

    /*   SmartPad Callbacks  */
    private ConnectionCallback smartPadConnectionCallback = new ConnectionCallback() {
        @Override
        public void onConnecting()
        {
        }

        @Override
        public void onConnected()
        {
            client.setAutoConnectDelay(0);
            // The user was asked to hold the button and the pad has reconnected, so that step is
            // reported done and the tap to confirm is requested.
            if (requestedAction == UserAction.HOLD_BUTTON_TO_ENTER_USER_CONFIRMATION_MODE)
            {
                if (isSubscribedForEvents)
                {
                    eventCallback.onUserActionCompleted(requestedAction, true);
                }
                client.authorize();
                requestedAction = UserAction.TAP_BUTTON_TO_CONFIRM_CONNECTION;
                if (isSubscribedForEvents)
                {
                    eventCallback.onUserActionExpected(requestedAction);
                }
            }
            else
            {
                // Fresh device info from connect skips the authorization check once.
                if (directlyAuthorizeOnNextConnection)
                {
                    directlyAuthorizeOnNextConnection = false;
                    client.authorize();
                    requestedAction = UserAction.TAP_BUTTON_TO_CONFIRM_CONNECTION;
                    if (isSubscribedForEvents)
                    {
                        eventCallback.onUserActionExpected(UserAction.TAP_BUTTON_TO_CONFIRM_CONNECTION);
                    }
                }
                else
                {
                    // The answer arrives in handshakeCallback, as onAuthorizationSuccess for a
                    // known pad or as one of its errors.
                    client.checkAuthorization();
                }
            }
        }

        @Override
        public void onConnectionFailed()
        {
        }

        @Override
        public void onDisconnected()
        {
            // The link is down, so stored requests are needed until the next authorized
            // connection.
            isConnected = false;
            // A request cut off by the link loss is never answered, so the device is free again.
            isBusy = false;

            //Used if user with Live Mode service and lose connection
            if (currentMode == DeviceMode.REALTIME)
            {
                requestedAction = UserAction.TAP_BUTTON_TO_RESTORE_CONNECTION;
                if (isSubscribedForEvents)
                {
                    eventCallback.onUserActionExpected(UserAction.TAP_BUTTON_TO_RESTORE_CONNECTION);
                }
            }
        }
    };

    /**
     * Turns handshake results into user action prompts; both success paths end in
     * onConnectedAndAuthorized.
     */
    private HandshakeCallback handshakeCallback = new HandshakeCallback() {
        @Override
        public void onAuthorizationSuccess()
        {
            onConnectedAndAuthorized();
        }

        @Override
        public void onUserConfirmationSuccess()
        {
            if (isSubscribedForEvents)
            {
                eventCallback.onUserActionCompleted(UserAction.TAP_BUTTON_TO_CONFIRM_CONNECTION, true);
            }
            onConnectedAndAuthorized();
        }

        @Override
        public void onError(SmartPadError smartPadError)
        {
            // The pad is in confirmation mode but does not know this app: a pending hold request
            // is reported done and the tap to confirm is requested.
            if (smartPadError == SmartPadError.ERROR_DEVICE_NOT_RECOGNIZED_AND_IN_USER_CONFIRMATION)
            {
                if (requestedAction == UserAction.HOLD_BUTTON_TO_ENTER_USER_CONFIRMATION_MODE)
                {
                    if (isSubscribedForEvents)
                    {
                        eventCallback.onUserActionCompleted(requestedAction, true);
                    }
                    requestedAction = null;
                }

                client.authorize();
                if (isSubscribedForEvents)
                {
                    eventCallback.onUserActionExpected(UserAction.TAP_BUTTON_TO_CONFIRM_CONNECTION);
                }
            }
            else if (smartPadError == SmartPadError.ERROR_INVALID_STATE)
            {
                if (requestedAction != UserAction.HOLD_BUTTON_TO_ENTER_USER_CONFIRMATION_MODE)
                {
                    requestedAction = UserAction.HOLD_BUTTON_TO_ENTER_USER_CONFIRMATION_MODE;
                    if (isSubscribedForEvents)
                    {
                        eventCallback.onUserActionExpected(requestedAction);
                    }
                }

                client.disconnect();
            }
            else if (smartPadError == SmartPadError.ERROR_DEVICE_IN_USER_CONFIRMATION)
            {
                if (alertsCallback != null)
                {
                    alertsCallback.onAlert(InkDeviceAlert.DEVICE_TRYING_TO_CONNECT_TO_ANOTHER_APPLICATION);
                    client.authorize();
                    if (isSubscribedForEvents)
                    {
                        eventCallback.onUserActionExpected(UserAction.TAP_BUTTON_TO_CONFIRM_CONNECTION);
                    }
                }
            }
            else if (smartPadError == SmartPadError.ERROR_CENTRAL_IS_NOT_RECOGNIZED
                    || smartPadError == SmartPadError.ERROR_NOT_AUTH_FOR_DATA_SESSION)
            {
                client.setAutoConnectDelay(6000);
                if (requestedAction != UserAction.HOLD_BUTTON_TO_ENTER_USER_CONFIRMATION_MODE)
                {
                    requestedAction = UserAction.HOLD_BUTTON_TO_ENTER_USER_CONFIRMATION_MODE;
                    if (isSubscribedForEvents)
                    {
                        eventCallback.onUserActionExpected(requestedAction);
                    }
                }
                client.disconnect();
            }
            else if (smartPadError == SmartPadError.ERROR_USER_CONFIRMATION_TIMEOUT)
            {
                if (isSubscribedForEvents)
                {
                    eventCallback.onEvent(InkDeviceEvent.CONNECTION_CONFIRMATION_TIMEOUT, true);
                }
            }
        }
    };

    /**
     * Delivers stored files during file transfer; points of each file are collected in the data
     * processor until onFileTransferred hands the document out.
     */
    private SmartPadSyncCallback smartPadSyncCallback = new SmartPadSyncCallback() {
        @Override
        public void onSyncStarted(int filesCount)
        {

        }

        @Override
        public void onSyncInterrupted(SmartPadError smartPadError)
        {

        }

        @Override
        public boolean onCRCFailed()
        {
            return false;
        }

        @Override
        public void onSyncComplete()
        {
            // The link is dropped after every sync, so the next connection goes through
            // authorization again.
            client.disconnect();
        }

        @Override
        public void onError(SmartPadError smartPadError)
        {

        }

        // Pen types other than ball and gel pens map to UNKNOWN; a null pen ID is passed on as
        // null.
        @Override
        public void onPathDescriptor(long pathId, PenType penType, byte[] penId, boolean newLayer)
        {
            if (newLayer)
            {
                smartPadDataProcessor.notifyNewLayerCreated();
            }

            ToolType toolType = ToolType.UNKNOWN;
            if (penType == PenType.BALL_PEN)
            {
                toolType = ToolType.BALL_PEN;
            }
            else if (penType == PenType.GEL_PEN)
            {
                toolType = ToolType.GEL_PEN;
            }

            smartPadDataProcessor.setToolType(toolType, penId != null ? new PenId(penId) : null);
        }

        @Override
        public void onPathPoint(int x, int y, int pressure, PathPointPhase pathPointPhase, long timestamp)
        {
            smartPadDataProcessor.addPoint(x, y, pressure, pathPointPhase, timestamp);
        }

        // The document built so far is read before notifyNewDocument is called with this file's
        // date; the callback's boolean answer is returned to the client.
        @Override
        public boolean onFileTransferred(int oneBasedIndex, int totalFilesToTransfer, int fileSize, long fileDate)
        {
            InkDocument inkDocument = smartPadDataProcessor.getDocument();
            smartPadDataProcessor.notifyNewDocument(fileDate);
            return fileTransferCallback.onFileTransfered(inkDocument);
        }

        @Override
        public void onInvalidFileReceived(int oneBasedIndex, int totalFilesToTransfer, int fileSize, long fileDate)
        {

        }

        @Override
        public void onFileDeleted()
        {

        }
    };

    /**
     * Feeds live points to the data processor and reports the stroke phases to liveModeCallback.
     */
    private SmartPadRealTimeCallback smartPadRealTimeCallback = new SmartPadRealTimeCallback() {
        @Override
        public void onPathDescriptor(long pathId, PenType penType, byte[] penId)
        {
            ToolType toolType = ToolType.UNKNOWN;
            if (penType == PenType.BALL_PEN)
            {
                toolType = ToolType.BALL_PEN;
            }
            else if (penType == PenType.GEL_PEN)
            {
                toolType = ToolType.GEL_PEN;
            }

            smartPadDataProcessor.setToolType(toolType, penId != null ? new PenId(penId) : null);
        }

        @Override
        public void onPathPoint(int x, int y, int pressure, PathPointPhase pathPointPhase, long timestamp)
        {
            // The point is handed to the processor before the current path is read for the
            // callback.
            smartPadDataProcessor.addPoint(x, y, pressure, pathPointPhase, timestamp);

            switch (pathPointPhase)
            {
                case BEGIN:
                {
                    liveModeCallback.onStrokeStart(smartPadDataProcessor.getCurrentPath());
                    break;
                }
                case MOVE:
                {
                    liveModeCallback.onStrokeUpdate(smartPadDataProcessor.getCurrentPath());
                    break;
                }
                case END:
                {
                    liveModeCallback.onStrokeEnd(smartPadDataProcessor.getCurrentPath(), smartPadDataProcessor.getCurrentStroke());
                    break;
                }
            }
        }

        @Override
        public void onNewLayerCreated()
        {
            liveModeCallback.onNewLayerCreated();
        }

        @Override
        public void onError(SmartPadError smartPadError)
        {

        }
    };

    /**
     * Every handler here is empty, so info answers reaching this callback are dropped; property
     * reads get their values through PropertyManager's callback.
     */
    private GetSmartPadInfoCallback getSmartPadInfoCallback = new GetSmartPadInfoCallback() {
        @Override
        public void onDeviceNameReceived(String deviceName)
        {

        }

        @Override
        public void onDeviceIdReceived(String deviceId)
        {

        }

        @Override
        public void onElectronicSerialNumberReceived(String esn)
        {

        }

        @Override
        public void onFirmwareVersionReceived(FirmwareType firmwareType, String version)
        {

        }

        @Override
        public void onBatteryStatusReceived(int percentage, boolean isCharging)
        {

        }

        @Override
        public void onDateTimeReceived(long dateTime)
        {

        }

        @Override
        public void onParamValueReceived(SmartPadParameter parameter, int paramValue)
        {

        }

        @Override
        public void onSupportedParamsReceived(TreeMap<Short, Integer> params)
        {

        }

        @Override
        public void onDeviceModeReceived(DeviceMode deviceMode)
        {

        }

        @Override
        public void onNoteSizeReceived(int noteWidth, int noteHeight)
        {

        }

        @Override
        public void onError(SmartPadError smartPadError)
        {

        }
    };

    /**
     * Only onModeSwitched acts; the other set results reach callers through PropertyManager.
     */
    private SetSmartPadInfoCallback setSmartPadInfoCallback = new SetSmartPadInfoCallback() {
        @Override
        public void onDeviceNameSet()
        {

        }

        @Override
        public void onDateTimeSet()
        {

        }

        @Override
        public void onAllFilesDeleted()
        {

        }

        @Override
        public void onResetToDefaultsCompleted()
        {

        }

        @Override
        public void onParamSet()
        {

        }

        @Override
        public void onModeSwitched(DeviceMode deviceMode)
        {
            // Commits the requested mode rather than the reported one. For example disabling live
            // mode gives previous REALTIME and current READY, so the pad is disconnected below.
            DeviceMode previousMode = currentMode;
            currentMode = requestedMode;

            if (currentMode == DeviceMode.FILETRANSFER)
            {
                // Entering file transfer starts the sync that produces smartPadSyncCallback
                // events.
                client.sync(true);
            }

            // Reaching live mode ends a pending tap to restore the connection.
            if (currentMode == DeviceMode.REALTIME && requestedAction == UserAction.TAP_BUTTON_TO_RESTORE_CONNECTION && isSubscribedForEvents)
            {
                eventCallback.onUserActionCompleted(requestedAction, true);
            }

            if (currentMode == DeviceMode.READY && previousMode == DeviceMode.REALTIME)
            {
                client.disconnect();
            }
        }

        @Override
        public void onError(SmartPadError smartPadError)
        {

        }
    };

    /**
     * Forwards pad events to the event callback, checking both the subscription flag and a
     * non-null callback.
     */
    private SmartPadEventsCallback smartPadEventsCallback = new SmartPadEventsCallback() {
        @Override
        public void onBatteryStateEventReceived(int batteryLevel, boolean isCharging)
        {
            if (isSubscribedForEvents && eventCallback != null)
            {
                // One battery report becomes two events, level first and then charging state.
                eventCallback.onEvent(InkDeviceEvent.BATTERY_LEVEL_EVENT, batteryLevel);
                eventCallback.onEvent(InkDeviceEvent.IS_CHARGING_EVENT, isCharging);
            }
        }

        @Override
        public void onButtonPressedEventReceived()
        {
            if (isSubscribedForEvents && eventCallback != null)
            {
                eventCallback.onEvent(InkDeviceEvent.BUTTON_PRESSED_EVENT, true);
            }
        }

        @Override
        public void onBarcodeScanRecord(byte[] data)
        {
            if (isSubscribedForEvents && eventCallback != null)
            {
                eventCallback.onEvent(InkDeviceEvent.BARCODE_SCAN_RECORD, data);
            }
        }
    };
}
