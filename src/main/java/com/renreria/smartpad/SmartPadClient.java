package com.renreria.smartpad;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.renreria.smartpad.FwImpl.FwImpl;
import com.renreria.smartpad.FwImpl.FwImplFactory;
import com.renreria.smartpad.FwImpl.callbacks.CommandResultCallback;
import com.renreria.smartpad.FwImpl.callbacks.CommandStringResultCallback;
import com.renreria.smartpad.FwImpl.callbacks.GetBatteryStateCallback;
import com.renreria.smartpad.FwImpl.callbacks.GetDateTimeCallback;
import com.renreria.smartpad.FwImpl.callbacks.GetDeviceModeCallback;
import com.renreria.smartpad.FwImpl.callbacks.GetFirmwareVersionCallback;
import com.renreria.smartpad.FwImpl.callbacks.GetNoteSizeCallback;
import com.renreria.smartpad.FwImpl.callbacks.GetParamCallback;
import com.renreria.smartpad.FwImpl.callbacks.GetSupportedParamsCallback;
import com.renreria.smartpad.FwImpl.callbacks.SyncFilesCommandCallback;
import com.renreria.smartpad.callbacks.ConnectionCallback;
import com.renreria.smartpad.callbacks.FirmwareUpdateCallback;
import com.renreria.smartpad.callbacks.GetSmartPadInfoCallback;
import com.renreria.smartpad.callbacks.HandshakeCallback;
import com.renreria.smartpad.callbacks.SetSmartPadInfoCallback;
import com.renreria.smartpad.callbacks.SmartPadCallback;
import com.renreria.smartpad.callbacks.SmartPadEventsCallback;
import com.renreria.smartpad.callbacks.SmartPadRealTimeCallback;
import com.renreria.smartpad.callbacks.SmartPadSyncCallback;
import com.renreria.smartpad.commands.fw000100.SyncFilesCommandChain;
import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.core.BleClient;
import com.renreria.smartpad.core.commands.BleExecutable;
import com.renreria.smartpad.core.commands.EventSubscriber;
import com.renreria.smartpad.enums.DeviceMode;
import com.renreria.smartpad.enums.FirmwareType;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.enums.SmartPadParameter;
import com.renreria.smartpad.scan.ScanCallback;
import com.renreria.smartpad.scan.SmartPadInfo;
import com.renreria.smartpad.scan.SmartPadScanner;
import com.renreria.smartpad.utils.ByteUtils;
import com.renreria.smartpad.utils.Logger;
import com.renreria.smartpad.utils.ResponseParser;
import com.renreria.smartpad.utils.SmartPadDataParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

// top-level API for Renreria Smartpad
public abstract class SmartPadClient {

	private static final boolean DEBUG = true;

	/**
	 * Error code returned via {@link ScanCallback} when user has disabled location services on the
	 * phone.
	 */
	public static final int SCAN_ERROR_LOCATION_DISABLED = 100;

	/**
	 * Firmware 00-00-01
	 */
	public static final int FIRMWARE_0_0_1 = 1;

	/**
	 * Firmware 01-02-02
	 */
	public static final int FIRMWARE_1_2_2 = 2;

	/**
	 * Firmware 02-01-02
	 */
	public static final int FIRMWARE_2_1_2 = 3;

	/**
	 * Firmware 02-01-03
	 */
	public static final int FIRMWARE_2_1_3 = 4;

	/**
	 * Firmware 02-02-00
	 */
	public static final int FIRMWARE_2_2_0 = 5;

	/**
	 * Default autoconnect delay set to 2 sec
	 */
	public static final int DEFAULT_AUTOCONNECT_DELAY = 2000;

	/**
	 * Instance of the BLE client performing low-level operations
	 */
	private final BleClient ble;

	/**
	 * Data parser used to transform real-time, recorded and event data and pass it to the callbacks
	 */
	private SmartPadDataParser smartPadDataParser;

	/**
	 * Whether this is the first connection
	 */
	private boolean firstConnection = true;

	private boolean transactionFinished = false;

	private boolean multipartTransactionRunning = false;

	/**
	 * Automatically connect to Smartpad if it is disconnected. Default value is {@code true}
	 */
	private boolean autoConnect = true;

	/**
	 * Automatically connect to Smartpad if it is disconnected.
	 */
	private boolean autoConnectFlag;

	/**
	 * Whether reconnection is done manually by scanning for the device before connecting.
	 */
	private boolean shouldManuallyAutoconnect = false;

	/**
	 * Delay between disconnection and connection to Smartpad in ms
	 */
	private int autoconnectDelayInMillis;

	/**
	 * Instance of a scanner in progress used internally when {@link #shouldManuallyAutoconnect} is {@code true}
	 */
	private SmartPadScanner internalSmartPadScanner;

	/**
	 * MAC address of the device to connect to
	 */
	private String deviceAddress;

	/**
	 * {@code true} once the GATT connection is ready
	 */
	private boolean initialized;

	/**
	 * Flag indicating if connection is established
	 */
	private boolean connected;

	/**
	 * Flag indicating that connection is in progress
	 */
	private boolean connecting;

	/**
	 * Application identifier used for authorization
	 */
	private byte[] appId;

	/**
	 * Android application context
	 */
	private Context context;

	/**
	 * Unified interface for handling Renreria Smartpad commands
	 */
	private FwImpl impl;

	/**
	 * Received events subscriber registered on {@link Protocol#CHARACTERISTIC_EVENTS_NOTIFY} characteristic from the
	 * device
	 */
	private EventSubscriber eventsSubscriber;

	/**
	 * Received events subscriber registered on {@link Protocol#CHARACTERISTIC_COMMAND_NOTIFY} characteristic from the
	 * device
	 */
	private EventSubscriber commandEventsSubscriber;

	/**
	 * Received real-time data events subscriber registered on {@link Protocol#CHARACTERISTIC_REAL_TIME_DATA_TRANSFER_NOTIFY}
	 * characteristic from the device
	 */
	private EventSubscriber realTimeEventsSubscriberNotify;

	/**
	 * Received recorded file data subscriber registered on {@link Protocol#CHARACTERISTIC_RECORDING_MODE_NOTIFY}
	 * characteristic from the device
	 */
	private EventSubscriber syncEventSubscriberNotify;

	/**
	 * Received real-time data events subscriber registered on {@link Protocol#CHARACTERISTIC_REAL_TIME_DATA_TRANSFER_INDICATE}
	 * characteristic from the device
	 */
	private EventSubscriber realTimeEventsSubscriberIndicate;

	/**
	 * Received recorded file data subscriber registered on {@link Protocol#CHARACTERISTIC_RECORDING_MODE_INDICATE}
	 * characteristic from the device
	 */
	private EventSubscriber syncEventSubscriberIndicate;

	/**
	 * Main thread handler
	 */
	private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

	/**
	 * Holds the chain of the latest sync that passed its checks. The notify and indicate
	 * subscribers and the user-response helpers reach it through this field.
	 */
	private BleExecutable syncCommand;
	/**
	 * Start time of the current real-time session from System.currentTimeMillis(), 0 until the
	 * first switch.
	 */
	private long realTimeStartedTimestamp = 0;

	public SmartPadClient(Context context, byte[] appId) {
		this.appId = appId;
		// This field holds the application context; the BleClient below is given the context as
		// passed.
		this.context = context.getApplicationContext();
		// getFirmwareComplianceLevel() is abstract and is called here while this constructor runs,
		// before any subclass field initializers have run, so an implementation must return a
		// value that does not depend on its own instance fields. The firmware implementation
		// chosen here is kept for the life of this client.
		impl = FwImplFactory.createImpl(getFirmwareComplianceLevel());
		// Every application-facing callback below is posted to the main thread handler, so apps
		// receive them on the main thread whatever thread BleClient reports on.
		ble = new BleClient(context, new BleClient.Callback() {
			@Override
			public void onGattStateChanged(int newState) {
				Logger.d(this, "[SPARK_IO,ctrl,onReceive,activity,SPARK_CLIENT*] onReceive | " + Logger.getBleStateAsString(newState));
				switch(newState) {
					// disconnected
					case BleClient.STATE_GATT_DISCONNECTED:
						mainThreadHandler.post(new Runnable() {
							@Override
							public void run() {
								onDisconnect();
							}
						});
						break;
					// connection in progress
					case BleClient.STATE_GATT_CONNECTING:
						mainThreadHandler.post(new Runnable() {
							@Override
							public void run() {
								connectionCallback.onConnecting();
							}
						});
						break;
					// connected
					case BleClient.STATE_GATT_READY:
						// These flags are written on the thread that delivers BleClient state
						// changes, not on the main thread.
						connected = true;
						connecting = false;
						// The notification handlers are registered before onConnected is posted,
						// so they are in place by the time the app is told it is connected.
						enableEventsSubscriber();
						mainThreadHandler.post(new Runnable() {
							@Override
							public void run() {
								getConnectionCallback().onConnected();
							}
						});
						break;
					// connection failed
					case BleClient.STATE_GATT_CONNECTION_FAILED:
						mainThreadHandler.post(new Runnable() {
							@Override
							public void run() {
								getConnectionCallback().onConnectionFailed();
							}
						});
						break;
					// services discovered, enable all their characteristics
					case BleClient.STATE_GATT_SERVICES_DISCOVERED:
						// The characteristics of every discovered service are gathered into one
						// list so that enableCharacteristics is called once.
						List<BluetoothGattService> services = ble.getDiscoveredServices();
						List<BluetoothGattCharacteristic> allCharacteristics = new ArrayList<BluetoothGattCharacteristic>();
						for (final BluetoothGattService service : services) {
							for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
								allCharacteristics.add(characteristic);
							}
						}
						ble.enableCharacteristics(allCharacteristics);
						break;
				}
			}
		});
		// to get very initial connection state at startup be false, despite could be true in ble class
		if (shouldManuallyAutoconnect) {
			connected = false;
		} else {
			connected = !firstConnection;
			firstConnection = false;
		}
		// Set only after the block above has read it, so that block always sees false. Nothing
		// else assigns this field, so from here on it is always true: setAutoConnect and connect
		// always clear autoConnectFlag, and reconnect always takes the scanning path while
		// autoConnect is set.
		shouldManuallyAutoconnect = true;
		smartPadDataParser = new SmartPadDataParser();
	}

	/**
	 * Returns early once either subscriber exists. The pair is therefore created and subscribed
	 * only on the first connection and reused after reconnects, and repeated connected states do
	 * not subscribe twice.
	 */
	private void enableEventsSubscriber() {
		if (eventsSubscriber != null || commandEventsSubscriber != null) {
			return;
		}
		eventsSubscriber = new EventSubscriber(Protocol.CHARACTERISTIC_EVENTS_NOTIFY) {
			@Override
			public void onData(final byte[] response) {
				int tag = ResponseParser.getResponseTag(response);
				// tag of the new layer event
				if ( tag == -90) {
					// Posted to the main thread like every other event; dropped while no real-time
					// callback is set.
					mainThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							if (getRealTimeCallback() != null) {
								getRealTimeCallback().onNewLayerCreated();
							}
						}
					});
				} else {
					mainThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							smartPadDataParser.parseEventData(getSmartPadEventsCallback(), response);
						}
					});
				}
			}
		};
		commandEventsSubscriber = new EventSubscriber(Protocol.CHARACTERISTIC_COMMAND_NOTIFY) {
			@Override
			public void onData(final byte[] response) {
				// Only notifications that start with RESPONSE_BUTTON_PRESSED are forwarded; every
				// other notification on this characteristic is ignored here.
				if (ByteUtils.arrayStartsWith(Protocol.RESPONSE_BUTTON_PRESSED, response)) {
					mainThreadHandler.post(new Runnable() {
						@Override
						public void run() {
							getSmartPadEventsCallback().onButtonPressedEventReceived();
						}
					});
				}
			}
		};
		ble.subscribeForEvents(eventsSubscriber);
		ble.subscribeForEvents(commandEventsSubscriber);
	}

	/**
	 * Set flag to inform if this is first connection.
	 * @param firstConnection
	 */
	public void setFirstConnection(boolean firstConnection) {
		this.firstConnection = firstConnection;
	}

	/**
	 * Check if it was the first connection attempt.
	 * @return the first connection flag.
	 */
	public boolean isFirstConnection() {
		return firstConnection;
	}

	/**
	 * Get callback object notified about real-time events from the Smartpad. Default value is {@code null}.
	 * @return
	 */
	public SmartPadRealTimeCallback getRealTimeCallback() {
		return realTimeCallback;
	}

	/**
	 * Set callback object notified about real-time events from the Smartpad.
	 * @param realTimeCallback
	 */
	public void setRealTimeCallback(SmartPadRealTimeCallback realTimeCallback) {
		this.realTimeCallback = realTimeCallback;
	}

	/**
	 * Get callback object notified about parameters setting events from the Smartpad. Default value is {@code null}.
	 * @return
	 */
	public SetSmartPadInfoCallback getSetDeviceInfoCallback() {
		return setDeviceInfoCallback;
	}

	/**
	 * Set callback object notified about parameters setting events from the Smartpad.
	 * @param setDeviceInfoCallback
	 */
	public void setSetDeviceInfoCallback(SetSmartPadInfoCallback setDeviceInfoCallback) {
		this.setDeviceInfoCallback = setDeviceInfoCallback;
	}

	/**
	 * Get callback object notified about recorded data sync events from the Smartpad. Default value is {@code null}.
	 * @return
	 */
	public SmartPadSyncCallback getSyncCallback() {
		return syncCallback;
	}

	/**
	 * Set callback object notified about recorded data sync events from the Smartpad.
	 * @param syncCallback
	 */
	public void setSyncCallback(SmartPadSyncCallback syncCallback) {
		this.syncCallback = syncCallback;
	}

	/**
	 * Get callback object notified about parameters retrieval events from the Smartpad. Default value is {@code null}.
	 * @return
	 */
	public GetSmartPadInfoCallback getDeviceInfoCallback() {
		return deviceInfoCallback;
	}

	/**
	 * Set callback object notified about parameters retrieval events from the Smartpad.
	 * @param deviceInfoCallback
	 */
	public void setGetDeviceInfoCallback(GetSmartPadInfoCallback deviceInfoCallback) {
		this.deviceInfoCallback = deviceInfoCallback;
	}

	/**
	 * Get callback object notified about events from the Smartpad. Default value is {@code null}.
	 * @return
	 */
	public SmartPadEventsCallback getSmartPadEventsCallback() {
		return smartPadEventsCallback;
	}

	/**
	 * Set callback object notified about events from the Smartpad.
	 * @param smartPadEventsCallback
	 */
	public void setSmartPadEventsCallback(SmartPadEventsCallback smartPadEventsCallback) {
		this.smartPadEventsCallback = smartPadEventsCallback;
	}

	/**
	 * Get callback object notified about connection state changes. Default value is {@code null}.
	 * @return
	 */
	protected ConnectionCallback getConnectionCallback() {
		return connectionCallback;
	}

	/**
	 * Set callback object notified about connection state changes from the Smartpad.
	 * @param connectionCallback
	 */
	public void setConnectionCallback(ConnectionCallback connectionCallback) {
		this.connectionCallback = connectionCallback;
	}

	/**
	 * Get callback object notified about handshake (authorizing/authorization check) events from the Smartpad. Default value is {@code null}.
	 * @return
	 */
	protected HandshakeCallback getHandshakeCallback() {
		return handshakeCallback;
	}

	/**
	 * Set callback object notified about handshake (authorizing/authorization check) events from the Smartpad.
	 * @param handshakeCallback
	 */
	public void setHandshakeCallback(HandshakeCallback handshakeCallback) {
		this.handshakeCallback = handshakeCallback;
	}

	/**
	 * Enables/disables automatic reconnection to device
	 * @param autoConnect {@code true} to enable auto connect, {@code false} to disable. Default value is {@code true}.
	 */
	public void setAutoConnect(boolean autoConnect) {
		// reconnect reads autoConnect on every attempt, so a change takes effect at the next
		// disconnect.
		this.autoConnect = autoConnect;
		// the flag is used only when not reconnecting manually
		if (!shouldManuallyAutoconnect) {
			autoConnectFlag = autoConnect;
		} else {
			autoConnectFlag = false;
		}
	}

	/**
	 * Set delay between disconnection and automatic connection to device
	 * @param delayInMillis
	 */
	public void setAutoConnectDelay(int delayInMillis) {
		this.autoconnectDelayInMillis = delayInMillis;
	}

	protected Context getContext() {
		return context;
	}

	/**
	 * The checks run in this order, so a command the firmware implementation does not provide
	 * (null) is reported as unsupported even when no device is connected. Errors are delivered
	 * synchronously on the caller's thread, not posted. callback is dereferenced only when a check
	 * fails. Returns true only when the command may be executed.
	 */
	private boolean checkCommandBeforeExecuting(BleExecutable cmd, SmartPadCallback callback) {
		if(cmd == null) {
			callback.onError(SmartPadError.ERROR_COMMAND_NOT_SUPPORTED_BY_THE_DEVICE);
		} else if(!ble.isDeviceReady()) {
			callback.onError(SmartPadError.ERROR_DEVICE_NOT_CONNECTED);
		} else if(ble.isDeviceBusy()) {
			callback.onError(SmartPadError.ERROR_DEVICE_IS_BUSY);
		} else {
			return true;
		}
		return false;
	}

	public abstract int getFirmwareComplianceLevel();
	protected abstract boolean onIntentReceived(Intent intent);

	/**
	 * Returns true only when the command was handed to BleClient. The outcome arrives later on the
	 * main thread through the handshake callback. The command methods below follow the same
	 * pattern, each with its own callback.
	 */
	public boolean authorize() {
		BleExecutable cmd = impl.createAuthorizeCommand(appId, new CommandResultCallback() {
			@Override
			public void onSuccess() {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getHandshakeCallback().onUserConfirmationSuccess();
					}
				});
			}
			@Override
			public void onError(final SmartPadError error) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getHandshakeCallback().onError(error);
					}
				});
			}
		});
		if(checkCommandBeforeExecuting(cmd, getHandshakeCallback())) {
			return ble.execute(cmd);
		}
		return false;
	}

	public boolean checkAuthorization() {
		BleExecutable cmd = impl.createCheckAuthorizationCommand(appId, new CommandResultCallback() {
			@Override
			public void onSuccess() {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getHandshakeCallback().onAuthorizationSuccess();
					}
				});
			}
			@Override
			public void onError(final SmartPadError error) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getHandshakeCallback().onError(error);
					}
				});
			}
		});
		if(checkCommandBeforeExecuting(cmd, getHandshakeCallback())) {
			return ble.execute(cmd);
		}
		return false;
	}

	public boolean getDeviceID() {
		BleExecutable cmd = impl.createGetDeviceIDCommand(new CommandStringResultCallback() {
			@Override
			public void onSuccess(final String value) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getDeviceInfoCallback().onDeviceIdReceived(value);
					}
				});
			}
			@Override
			public void onError(final SmartPadError error) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getDeviceInfoCallback().onError(error);
					}
				});
			}
		});
		if(checkCommandBeforeExecuting(cmd, getDeviceInfoCallback())) {
			return ble.execute(cmd);
		}
		return false;
	}

	public boolean getESN() {
		BleExecutable cmd = impl.createGetESNCommand(new CommandStringResultCallback() {
			@Override
			public void onSuccess(final String value) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getDeviceInfoCallback().onElectronicSerialNumberReceived(value);
					}
				});
			}
			@Override
			public void onError(final SmartPadError error) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getDeviceInfoCallback().onError(error);
					}
				});
			}
		});
		if(checkCommandBeforeExecuting(cmd, getDeviceInfoCallback())) {
			return ble.execute(cmd);
		}
		return false;
	}

	public boolean getDeviceName() {
		BleExecutable cmd = impl.createGetDeviceNameCommand(new CommandStringResultCallback() {
			@Override
			public void onSuccess(final String value) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getDeviceInfoCallback().onDeviceNameReceived(value);
					}
				});
			}
			@Override
			public void onError(final SmartPadError error) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getDeviceInfoCallback().onError(error);
					}
				});
			}
		});
		if(checkCommandBeforeExecuting(cmd, getDeviceInfoCallback())) {
			return ble.execute(cmd);
		}
		return false;
	}

	public boolean getDateTime() {
		BleExecutable cmd = impl.createGetDateTimeCommand(new GetDateTimeCallback() {
			@Override
			public void onSuccess(final long timestamp) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getDeviceInfoCallback().onDateTimeReceived(timestamp);
					}
				});
			}
			@Override
			public void onError(final SmartPadError error) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getDeviceInfoCallback().onError(error);
					}
				});
			}
		});
		if(checkCommandBeforeExecuting(cmd, getDeviceInfoCallback())) {
			return ble.execute(cmd);
		}
		return false;
	}

	public boolean getNoteSize() {
		// For FIRMWARE_0_0_1 a fixed size is reported without sending any command, so this returns
		// true even when no device is connected or the device is busy.
		if(getFirmwareComplianceLevel() == FIRMWARE_0_0_1) {
			mainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					getDeviceInfoCallback().onNoteSizeReceived(21600, 14800);
				}
			});
			return true;
		}
		BleExecutable cmd = impl.createGetNoteSizeCommand(new GetNoteSizeCallback() {
			@Override
			public void onSuccess(final int width, final int height) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getDeviceInfoCallback().onNoteSizeReceived(width, height);
					}
				});
			}
			@Override
			public void onError(final SmartPadError error) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getDeviceInfoCallback().onError(error);
					}
				});
			}
		});
		if(checkCommandBeforeExecuting(cmd, getDeviceInfoCallback())) {
			return ble.execute(cmd);
		}
		return false;
	}

	public boolean getBatteryState() {
		BleExecutable cmd = impl.createGetBatteryStateCommand(new GetBatteryStateCallback() {
			@Override
			public void onSuccess(final int batteryLevel, final boolean isCharging) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getDeviceInfoCallback().onBatteryStatusReceived(batteryLevel, isCharging);
					}
				});
			}
			@Override
			public void onError(final SmartPadError error) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getDeviceInfoCallback().onError(error);
					}
				});
			}
		});
		if(checkCommandBeforeExecuting(cmd, getDeviceInfoCallback())) {
			return ble.execute(cmd);
		}
		return false;
	}

	public boolean switchStateToReady() {
		BleExecutable cmd = impl.createSwitchModeCommand(DeviceMode.READY, new CommandResultCallback() {
			@Override
			public void onSuccess() {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getSetDeviceInfoCallback().onModeSwitched(DeviceMode.READY);
					}
				});
			}
			@Override
			public void onError(final SmartPadError error) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getSetDeviceInfoCallback().onError(error);
					}
				});
			}
		});
		if(checkCommandBeforeExecuting(cmd, getSetDeviceInfoCallback())) {
			return ble.execute(cmd);
		}
		return false;
	}

	public boolean switchStateToFileTransfer() {
		// The parser is reset at every switch into file transfer or real time, even when the
		// checks below then reject the switch.
		smartPadDataParser.reset();
		BleExecutable cmd = impl.createSwitchModeCommand(DeviceMode.FILETRANSFER, new CommandResultCallback() {
			@Override
			public void onSuccess() {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getSetDeviceInfoCallback().onModeSwitched(DeviceMode.FILETRANSFER);
					}
				});
			}
			@Override
			public void onError(final SmartPadError error) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getSetDeviceInfoCallback().onError(error);
					}
				});
			}
		});
		if(checkCommandBeforeExecuting(cmd, getSetDeviceInfoCallback())) {
			return ble.execute(cmd);
		}
		return false;
	}

	public boolean switchStateToRealTime() {
		smartPadDataParser.reset();
		// Taken before the command is sent and passed to the parser with every real-time packet;
		// each new switch restarts it.
		realTimeStartedTimestamp = System.currentTimeMillis();
		// Both subscribers are created once and reused. They are subscribed only from onSuccess,
		// after the device has accepted the mode switch, and this happens on every successful
		// switch.
		if (realTimeEventsSubscriberNotify == null) {
			realTimeEventsSubscriberNotify = new EventSubscriber(Protocol.CHARACTERISTIC_REAL_TIME_DATA_TRANSFER_NOTIFY) {
				@Override
				public void onData(byte[] response) {
					onRealTimeDataReceived(response);
				}
			};
		}
		if (realTimeEventsSubscriberIndicate == null) {
			realTimeEventsSubscriberIndicate = new EventSubscriber(Protocol.CHARACTERISTIC_REAL_TIME_DATA_TRANSFER_INDICATE) {
				@Override
				public void onData(byte[] response) {
					onRealTimeDataReceived(response);
				}
			};
		}
		BleExecutable cmd = impl.createSwitchModeCommand(DeviceMode.REALTIME, new CommandResultCallback() {
			@Override
			public void onSuccess() {
				ble.subscribeForEvents(realTimeEventsSubscriberNotify);
				ble.subscribeForEvents(realTimeEventsSubscriberIndicate);
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getSetDeviceInfoCallback().onModeSwitched(DeviceMode.REALTIME);
					}
				});
			}

			@Override
			public void onError(final SmartPadError error) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getSetDeviceInfoCallback().onError(error);
					}
				});
			}
		});
		if(checkCommandBeforeExecuting(cmd, getSetDeviceInfoCallback())) {
			return ble.execute(cmd);
		}
		return false;
	}

	/**
	 * Button presses can also arrive on the real-time characteristics; they are forwarded only
	 * when an events callback is set. Everything else is parsed as real-time data, and an
	 * IllegalArgumentException from the parser is reported as ERROR_INVALID_DATA_RECEIVED instead
	 * of propagating.
	 */
	private void onRealTimeDataReceived(final byte[] data) {
		if (ByteUtils.arrayStartsWith(Protocol.RESPONSE_BUTTON_PRESSED, data)) {
			if(getSmartPadEventsCallback()!=null) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getSmartPadEventsCallback().onButtonPressedEventReceived();
					}
				});
			}
		} else {
			mainThreadHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						smartPadDataParser.parseRealTimeData(getRealTimeCallback(), data, data.length, getFirmwareComplianceLevel(), realTimeStartedTimestamp);
					} catch (IllegalArgumentException iae) {
						iae.printStackTrace();
						getRealTimeCallback().onError(SmartPadError.ERROR_INVALID_DATA_RECEIVED);
					}
				}
			});
		}
	}

	public boolean sync(boolean allFiles) {
		// syncCommand takes the new chain only once the checks below pass, so a sync refused while
		// another runs leaves incoming file data and user responses with the running chain.
		BleExecutable cmd = impl.createSyncFilesCommand(allFiles, new SyncFilesCommandCallback() {
			@Override
			public void onFileTransferred(final byte[] data, final int fileIndex, final int filesNumber, final int totalFileSize, final long fileDateTime) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						try {
							// A false result from the parser is handled like a CRC failure. In
							// every branch the user's answer is passed back to the chain and the
							// BLE queue is advanced, so the transfer continues only after the
							// main-thread callback has run.
							if (smartPadDataParser.parseRecordedData(getSyncCallback(), data, fileDateTime)) {
								boolean res = getSyncCallback().onFileTransferred(fileIndex, filesNumber, totalFileSize, fileDateTime);
								sendFileConsumed(syncCommand, res);
							} else {
								boolean res = getSyncCallback().onCRCFailed();
								sendCRCFailResponse(syncCommand, res);
							}
						} catch (IllegalArgumentException e) {
							boolean res = getSyncCallback().onCRCFailed();
							sendCRCFailResponse(syncCommand, res);
						} catch (Exception e) {
							// Any other exception is reported as an invalid file, and the chain
							// gets false without asking the user.
							getSyncCallback().onInvalidFileReceived(fileIndex, filesNumber, totalFileSize, fileDateTime);
							sendCRCFailResponse(syncCommand, false);
							Logger.d(getClass().getSimpleName(), "Invalid file received.");
						}
					}
				});
			}
			@Override
			public void onCRCFailed() {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						boolean res = getSyncCallback().onCRCFailed();
						sendCRCFailResponse(syncCommand, res);
					}
				});
			}
			@Override
			public void onSyncStarted(final int filesCount) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getSyncCallback().onSyncStarted(filesCount);
					}
				});
			}
			@Override
			public void onSyncInterrupted(final SmartPadError error) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getSyncCallback().onSyncInterrupted(error);
					}
				});
			}
			@Override
			public void onSyncComplete() {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getSyncCallback().onSyncComplete();
					}
				});
			}
			@Override
			public void onFileDeleted() {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getSyncCallback().onFileDeleted();
					}
				});
			}
			@Override
			public void onError(final SmartPadError error) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getSyncCallback().onError(error);
					}
				});
			}
		});
		if(checkCommandBeforeExecuting(cmd, getSyncCallback())) {
			syncCommand = cmd;
			// The recording-mode subscribers are created and subscribed once, only after the
			// checks pass. Later syncs reuse them, and they forward to whatever syncCommand holds
			// at that moment.
			if (syncEventSubscriberNotify == null) {
				syncEventSubscriberNotify = new EventSubscriber(Protocol.CHARACTERISTIC_RECORDING_MODE_NOTIFY) {
					@Override
					public void onData(byte[] response) {
						onFileTransferDataReceived(response);
					}
				};
				ble.subscribeForEvents(syncEventSubscriberNotify);
			}
			if (syncEventSubscriberIndicate == null) {
				syncEventSubscriberIndicate = new EventSubscriber(Protocol.CHARACTERISTIC_RECORDING_MODE_INDICATE) {
					@Override
					public void onData(byte[] response) {
						onFileTransferDataReceived(response);
					}
				};
				ble.subscribeForEvents(syncEventSubscriberIndicate);
			}
			return ble.execute(syncCommand);
		}
		return false;
	}

	private void onFileTransferDataReceived(byte[] data) {
		// Each firmware family has its own SyncFilesCommandChain class. Data is dropped when
		// syncCommand is none of them, including when it is null.
		if (syncCommand instanceof SyncFilesCommandChain) {
			((SyncFilesCommandChain) syncCommand).onFileDataReceived(data);
		} else if (syncCommand instanceof com.renreria.smartpad.commands.fw020102.SyncFilesCommandChain) {
			((com.renreria.smartpad.commands.fw020102.SyncFilesCommandChain) syncCommand).onFileDataReceived(data);
		}
	}

	/**
	 * cmd is dereferenced for logging, so it must not be null. After the answer is handed to the
	 * chain, executeNextCommand lets BleClient continue with its queue; sendFileConsumed does the
	 * same.
	 */
	private void sendCRCFailResponse(BleExecutable cmd, boolean response) {
		Logger.d(getClass().getSimpleName(), " sendCRCFailResponse | cmd = " + cmd.getClass() + " | response = " + response);
		if (cmd instanceof SyncFilesCommandChain) {
			((SyncFilesCommandChain) cmd).getUserResponseCallback().onCRCFailResponse(response);
		} else if (cmd instanceof com.renreria.smartpad.commands.fw020102.SyncFilesCommandChain) {
			((com.renreria.smartpad.commands.fw020102.SyncFilesCommandChain) cmd).getUserResponseCallback().onCRCFailResponse(response);
		}
		ble.executeNextCommand();
	}

	private void sendFileConsumed(BleExecutable cmd, boolean response) {
		if (cmd instanceof SyncFilesCommandChain) {
			((SyncFilesCommandChain) cmd).getUserResponseCallback().onFileConsumed(response);
		} else if (cmd instanceof com.renreria.smartpad.commands.fw020102.SyncFilesCommandChain) {
			((com.renreria.smartpad.commands.fw020102.SyncFilesCommandChain) cmd).getUserResponseCallback().onFileConsumed(response);
		}
		ble.executeNextCommand();
	}

	/**
	 * A null callback throws at once. Failed preconditions are reported to the device info
	 * callback, not to the given FirmwareUpdateCallback.
	 */
	public boolean updateFirmware(byte[] data, FirmwareUpdateCallback callback) {
		if(callback == null) {
			throw new RuntimeException("FirmwareUpdateCallback cannot be null.");
		}
		BleExecutable cmd = impl.createUpdateFirmwareCommand(data, callback);
		if(checkCommandBeforeExecuting(cmd, getDeviceInfoCallback())) {
			return ble.execute(cmd);
		}
		return false;
	}

	public boolean getFirmwareVersion(final FirmwareType type) {
		BleExecutable cmd = impl.createGetFirmwareVersionCommand(type, new GetFirmwareVersionCallback() {
			@Override
			public void onSuccess(final FirmwareType type, final String version) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getDeviceInfoCallback().onFirmwareVersionReceived(type, version);
					}
				});
			}
			@Override
			public void onError(final SmartPadError error) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getDeviceInfoCallback().onError(error);
					}
				});
			}
		});
		if(checkCommandBeforeExecuting(cmd, getDeviceInfoCallback())) {
			return ble.execute(cmd);
		}
		return false;
	}

	public boolean setDeviceName(String name) throws UnsupportedEncodingException {
		BleExecutable cmd = impl.createSetDeviceNameCommand(name, new CommandResultCallback() {
			@Override
			public void onSuccess() {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getSetDeviceInfoCallback().onDeviceNameSet();
					}
				});
			}
			@Override
			public void onError(final SmartPadError error) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getSetDeviceInfoCallback().onError(error);
					}
				});
			}
		});
		if(checkCommandBeforeExecuting(cmd, getSetDeviceInfoCallback())) {
			return ble.execute(cmd);
		}
		return false;
	}

	/**
	 * Sets device internal time
	 * @param timestamp time to set
	 * @return {@code true} if command was sent to the device, {@code false} otherwise
	 */
	public boolean setDateTime(long timestamp) {
		BleExecutable cmd = impl.createSetDateTimeCommand(timestamp, new CommandResultCallback() {
			@Override
			public void onSuccess() {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getSetDeviceInfoCallback().onDateTimeSet();
					}
				});
			}
			@Override
			public void onError(final SmartPadError error) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getSetDeviceInfoCallback().onError(error);
					}
				});
			}
		});
		if(checkCommandBeforeExecuting(cmd, getSetDeviceInfoCallback())) {
			return ble.execute(cmd);
		}
		return false;
	}

	/**
	 * Get value of a single device configuration parameter.
	 * @param param device parameter
	 * @return {@code true} if command was sent to the device, {@code false} otherwise
	 */
	public boolean getParam(final SmartPadParameter param) {
		BleExecutable cmd = impl.createGetParamCommand(param, new GetParamCallback() {
			@Override
			public void onSuccess(final SmartPadParameter param, final int value) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getDeviceInfoCallback().onParamValueReceived(param, value);
					}
				});
			}
			@Override
			public void onError(final SmartPadError error) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getDeviceInfoCallback().onError(error);
					}
				});
			}
		});
		if(checkCommandBeforeExecuting(cmd, getDeviceInfoCallback())) {
			return ble.execute(cmd);
		}
		return false;
	}

	/**
	 * Sets value of a single device configuration parameter.
	 * @param param
	 * @param paramValue
	 * @return {@code true} if command was sent to the device, {@code false} otherwise
	 */
	public boolean setParam(final SmartPadParameter param, int paramValue) {
		BleExecutable cmd = impl.createSetParamCommand(param, paramValue, new CommandResultCallback() {
			@Override
			public void onSuccess() {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getSetDeviceInfoCallback().onParamSet();
					}
				});
			}
			@Override
			public void onError(final SmartPadError error) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getSetDeviceInfoCallback().onError(error);
					}
				});
			}
		});
		if(checkCommandBeforeExecuting(cmd, getSetDeviceInfoCallback())) {
			return ble.execute(cmd);
		}
		return false;
	}

	/**
	 * Get all supported parameters and values.
	 * @return {@code true} if command was sent to the device, {@code false} otherwise
	 */
	public boolean getSupportedParams() {
		BleExecutable cmd = impl.createGetSupportedParamsCommand(new GetSupportedParamsCallback() {
			@Override
			public void onSuccess(final TreeMap<Short,Integer> map) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getDeviceInfoCallback().onSupportedParamsReceived(map);
					}
				});
			}
			@Override
			public void onError(final SmartPadError error) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getDeviceInfoCallback().onError(error);
					}
				});
			}
		});
		if(checkCommandBeforeExecuting(cmd, getDeviceInfoCallback())) {
			return ble.execute(cmd);
		}
		return false;
	}

	/**
	 * Deletes oldest recorded file.
	 * @return {@code true} if command was sent to the device, {@code false} otherwise
	 */
	public boolean deleteOldestFile() {
		BleExecutable cmd = impl.createDeleteOldestFileCommand(new CommandResultCallback() {
			@Override
			public void onSuccess() {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getSyncCallback().onFileDeleted();
					}
				});
			}
			@Override
			public void onError(final SmartPadError error) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getSyncCallback().onError(error);
					}
				});
			}
		});
		if(checkCommandBeforeExecuting(cmd, getSyncCallback())) {
			return ble.execute(cmd);
		}
		return false;
	}

	/**
	 * Reads current device mode.
	 * @return {@code true} if command was sent to the device, {@code false} otherwise
	 */
	public boolean getDeviceState() {
		BleExecutable cmd = impl.createGetModeCommand(new GetDeviceModeCallback() {
			@Override
			public void onSuccess(final DeviceMode mode) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getDeviceInfoCallback().onDeviceModeReceived(mode);
					}
				});
			}
			@Override
			public void onError(final SmartPadError error) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getDeviceInfoCallback().onError(error);
					}
				});
			}
		});
		if(checkCommandBeforeExecuting(cmd, getDeviceInfoCallback())) {
			return ble.execute(cmd);
		}
		return false;
	}

	/**
	 * Resets SmartPad to factory defaults.
	 * @return {@code true} if command was sent to the device, {@code false} otherwise
	 */
	public boolean resetToDefaults() {
		BleExecutable cmd = impl.createResetToDefaultsCommand(new CommandResultCallback() {
			@Override
			public void onSuccess() {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getSetDeviceInfoCallback().onResetToDefaultsCompleted();
					}
				});
			}
			@Override
			public void onError(final SmartPadError error) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getSetDeviceInfoCallback().onError(error);
					}
				});
			}
		});
		if(checkCommandBeforeExecuting(cmd, getSetDeviceInfoCallback())) {
			return ble.execute(cmd);
		}
		return false;
	}

	/**
	 * Deletes all recorded files.
	 * @return {@code true} if command was sent to the device, {@code false} otherwise
	 */
	public boolean deleteAllFiles() {
		BleExecutable cmd = impl.createDeleteAllFilesCommand(new CommandResultCallback() {
			@Override
			public void onSuccess() {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getSetDeviceInfoCallback().onAllFilesDeleted();
					}
				});
			}
			@Override
			public void onError(final SmartPadError error) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getSetDeviceInfoCallback().onError(error);
					}
				});
			}
		});
		if(checkCommandBeforeExecuting(cmd, getSetDeviceInfoCallback())) {
			return ble.execute(cmd);
		}
		return false;
	}

	/**
	 * Sends the force disconnect command to the Smartpad.
	 * @param keepState passed to the force disconnect command
	 * @return {@code true} if command was sent to the device, {@code false} otherwise
	 */
	public boolean forceDisconnect(boolean keepState) {
		// Success is not reported. A failed precondition goes to the handshake callback, while a
		// command error goes to the set-device-info callback.
		BleExecutable cmd = impl.createForceDisconnectCommand(keepState, new CommandResultCallback() {
			@Override
			public void onSuccess() {
			}
			@Override
			public void onError(final SmartPadError error) {
				mainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						getSetDeviceInfoCallback().onError(error);
					}
				});
			}
		});
		if(checkCommandBeforeExecuting(cmd, getHandshakeCallback())) {
			return ble.execute(cmd);
		}
		return false;
	}

	/**
	 * Connects to remote Smartpad.
	 * @param address device MAC address
	 */
	public void connect(String address) {
		// The address is kept for later reconnects. connecting is cleared only when the connected
		// state arrives.
		this.deviceAddress = address;
		connecting = true;
		// the flag is used only when not reconnecting manually
		if (!shouldManuallyAutoconnect) {
			autoConnectFlag = autoConnect;
		} else {
			autoConnectFlag = false;
		}

		Logger.d(this, "SF_CLIENT::connect | connect " + address);

		reconnect();
	}

	private void reconnect() {
		if(ble == null) {
			return;
		}
		// With manual reconnection the device is found by scanning first and is connected only
		// when a result with the same address as deviceAddress appears. The scanner is created
		// once and restarted when idle; a scan already running is left alone. Without manual
		// reconnection a direct connect is tried only when the client was connected before.
		if (shouldManuallyAutoconnect && autoConnect) {
			connected = false;

			if (internalSmartPadScanner == null) {
				internalSmartPadScanner = new SmartPadScanner(context, true, new ScanCallback() {
					public void onScanStarted() {
					}

					public void onScanError(int errorCode) {
					}

					public void onDeviceFound(SmartPadInfo smartPadInfo) {
						if (smartPadInfo.getAddress().equals(deviceAddress)) {
							// found desired device, get out of scanning phase and connect
							if (internalSmartPadScanner != null) {
								internalSmartPadScanner.stopDeviceScan();
								ble.connect(deviceAddress);
							}
						}
					}
				});
				internalSmartPadScanner.setScanPeriod(20000);
				internalSmartPadScanner.startDeviceScan();
			} else {
				if (!internalSmartPadScanner.isScanning()) {
					internalSmartPadScanner.startDeviceScan();
				}
			}
		} else if (autoConnect && connected) {
			ble.connect(deviceAddress);
		}
	}

	/**
	 * Disconnects from remote Smartpad.
	 */
	public void disconnect() {
		ble.disconnect();
	}

	private void handleGattDisconnected() {
		Logger.d(this, "handleGattDisconnected");

		initialized = false;
	}

	private void handleGattReady() {
		initialized = true;
	}

	private void handleGattConnectionFailed() {
		Logger.d(this, "handleGattConnectionFailed");

		initialized = false;
	}

	private void switchToIdleState() {
	}

	/**
	 * True only when all seven callbacks are set. Most paths call their callback without a null
	 * check, so a caller can use this before connecting.
	 */
	public boolean checkCallbacks() {
		return handshakeCallback!=null && connectionCallback!=null && deviceInfoCallback!=null && realTimeCallback!=null && setDeviceInfoCallback!=null && syncCallback!=null && smartPadEventsCallback!=null;
	}

	/**
	 * Stops all internal tasks: scanning and the connection.
	 */
	public void stop() {
		// Cleared first so that a delayed reconnect already posted from onDisconnect finds
		// autoConnect false and does nothing. The context is dropped last, after the scanner that
		// uses it has been stopped.
		autoConnect = false;
		if (internalSmartPadScanner != null) {
			internalSmartPadScanner.stopDeviceScan();
			internalSmartPadScanner = null;
		}
		disconnect();
		context = null;
	}

	/**
	 * Reached from the disconnected state through the main handler. The disconnect callback is
	 * null-checked here, unlike most other callback calls in this class.
	 */
	private void onDisconnect() {
		mainThreadHandler.post(new Runnable() {
			@Override
			public void run() {
				if (getConnectionCallback() != null) {
					getConnectionCallback().onDisconnected();
				}
			}
		});
		// reconnect after the configured delay
		Handler handler = new Handler();
		// new Handler() binds to the current thread's looper. onDisconnect is reached only through
		// a runnable posted to the main handler, so the reconnect also runs on the main thread.
		// The delay is whatever setAutoConnectDelay last stored, 0 if it was never called. Every
		// disconnect schedules one reconnect attempt, which does nothing unless autoConnect is
		// set.
		handler.postDelayed(new Runnable() {
			public void run() {
				reconnect();
			}
		}, autoconnectDelayInMillis);
	}

	/**
	 * All seven callbacks are null until their setters run.
	 */
	private SmartPadRealTimeCallback realTimeCallback;
	private SetSmartPadInfoCallback setDeviceInfoCallback;
	private SmartPadSyncCallback syncCallback;
	private GetSmartPadInfoCallback deviceInfoCallback;
	private SmartPadEventsCallback smartPadEventsCallback;
	private ConnectionCallback connectionCallback;
	private HandshakeCallback handshakeCallback;

}
