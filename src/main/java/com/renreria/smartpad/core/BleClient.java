/*
 * Manages one GATT connection to a Bluetooth LE peripheral and runs commands against it, with all
 * GATT work posted to a main-looper Handler. connect posts a runnable that opens the GATT link.
 * mGattCallback then reports connection and service discovery through setGattState, which forwards
 * every state to the Callback. A caller enables notifications with enableCharacteristics, which
 * writes one descriptor at a time until the state is READY. execute then accepts one write
 * command, command chain or read command at a time. Notifications are routed to the running
 * command's response handling and then to subscribers keyed by characteristic UUID.
 */
package com.renreria.smartpad.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.renreria.smartpad.core.commands.BleExecutable;
import com.renreria.smartpad.core.commands.Command;
import com.renreria.smartpad.core.commands.CommandChain;
import com.renreria.smartpad.core.commands.EventSubscriber;
import com.renreria.smartpad.core.commands.ReadCommand;
import com.renreria.smartpad.core.commands.SpecificEventSubscriber;
import com.renreria.smartpad.enums.SmartPadError;
import com.renreria.smartpad.utils.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Holds shared mutable state (gattState, the in-flight command slots, packetsWritten) that is
 * touched both by runnables on the main looper and by mGattCallback, so any new access must keep
 * that ordering in mind.
 */
public class BleClient
{
	private static final boolean DEBUG = true;

	/**
	 * Receives every value passed to setGattState, synchronously, including calls made from inside
	 * mGattCallback and from posted runnables.
	 */
	public interface Callback
	{
		void onGattStateChanged(int state);
	}

	private final Context context;
	private final Callback callback;

	/**
	 * States are plain ints from 0 to 15, and their numeric order is not the order of transitions.
	 * connectionActionRunnable starts a connection only from DISCONNECTED, DISCONNECT_REQUESTED or
	 * CONNECTION_FAILED.
	 */
	public static final int STATE_GATT_DISCONNECTED = 0;
	public static final int STATE_GATT_CONNECTION_REQUESTED = STATE_GATT_DISCONNECTED+1;
	public static final int STATE_GATT_CONNECTING = STATE_GATT_DISCONNECTED+2;
	public static final int STATE_GATT_CONNECTED = STATE_GATT_DISCONNECTED+3;
	public static final int STATE_GATT_DISCONNECT_REQUESTED = STATE_GATT_DISCONNECTED+4;
	public static final int STATE_GATT_DISCONNECTING = STATE_GATT_DISCONNECTED+5;
	public static final int STATE_GATT_CONNECTION_FAILED = STATE_GATT_DISCONNECTED+6;
	public static final int STATE_GATT_READY = STATE_GATT_DISCONNECTED+7;
	public static final int STATE_GATT_SETUP_FAILED = STATE_GATT_DISCONNECTED+8;
	public static final int STATE_GATT_SERVICES_PROCESSED = STATE_GATT_DISCONNECTED+9;
	public static final int STATE_GATT_CHARACTERISTIC_NOTIFICATION_SUCCESS = STATE_GATT_DISCONNECTED+10;
	public static final int STATE_GATT_SERVICES_DISCOVERED = STATE_GATT_DISCONNECTED+11;
	public static final int STATE_GATT_SERVICES_DISCOVERED_FAILURE = STATE_GATT_DISCONNECTED+12;
	public static final int STATE_GATT_CONNECTION_REQUEST_FAILED = STATE_GATT_DISCONNECTED+13;
	public static final int STATE_GATT_DISCONNECTED_CLEANING = STATE_GATT_DISCONNECTED+14;
	public static final int STATE_GATT_ENABLING_CHARACTERISTICS = STATE_GATT_DISCONNECTED+15;

	private boolean inDiscoverableMode;

	/**
	 * Last address given to connect; reconnect reuses it.
	 */
	private String address;

	/**
	 * Connect, close, read, write and descriptor work are all posted here, so they run one at a
	 * time on the main looper.
	 */
	private Handler mainThreadHandler = new Handler(Looper.getMainLooper());

	private BluetoothManager mBluetoothManager = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * Replaced by each processConnect and set to null by processClose; the callbacks use this
	 * field rather than their gatt argument.
	 */
	public BluetoothGatt mBluetoothGatt = null;

	private String connectedDeviceAddress;
	private boolean connecting;

	/**
	 * One subscriber list per characteristic UUID; a list stays in the map after its last
	 * subscriber is removed.
	 */
	private HashMap<UUID,List<EventSubscriber>> eventSubscriberMap = new HashMap<UUID,List<EventSubscriber>>();

	private boolean disconnectRequested;
	private boolean connected = false;
	private boolean autoConnectFlag = false;
	private int autoConnectDelay;

	private static final int COMMAND_TYPE_WRITE_CMD = 0;
	private static final int COMMAND_TYPE_READ_CMD = 1;
	private static final int COMMAND_TYPE_CHAIN = 2;
	private static final int COMMAND_TYPE_QUEUE = 3;
	/**
	 * Chooses which slot (command or commandChain) the write and notification callbacks route to;
	 * execute sets it before sending.
	 */
	private int commandType;

	private static final int CHARACTERISTIC_TYPE_NOTIFY = 0;
	private static final int CHARACTERISTIC_TYPE_INDICATE = 1;

	/**
	 * The three in-flight slots that isDeviceBusy inspects and close clears; execute fills at most
	 * one per call.
	 */
	private CommandChain commandChain;
	private Command command;
	private ReadCommand readCommand;
	/** Packets of the command being written that the stack has taken so far. */
	private int packetsWritten;

	/**
	 * The int default 0 equals STATE_GATT_DISCONNECTED, so a fresh client passes the gate in
	 * connectionActionRunnable.
	 */
	private int gattState;

	/**
	 * Null until the first successful discovery, then the list returned by getServices.
	 */
	private List<BluetoothGattService> discoveredServices;

	//-----------------------------------------------------------------------------------------------
	public void connect( String address )
	{
		this.address = address;
		// A delay is used only when autoConnectFlag and connected are both true; otherwise the
		// attempt runs on the next turn of the main looper.
		int timerDelay = 0;
		if(autoConnectFlag && connected) {
			timerDelay = autoConnectDelay;
		}

		Logger.d(this, "SP_SERVICE::connectionActionRunnable | delay=" + timerDelay);
		// The same runnable instance is posted each time, so cleanupMainThreadHandler can remove
		// it. Extra posts are harmless: after the first run the state is CONNECTION_REQUESTED,
		// which fails the gate.
		mainThreadHandler.postDelayed(connectionActionRunnable, timerDelay);
	}

	//-----------------------------------------------------------------------------------------------
	public boolean reconnect()
	{
		// True only means a connection attempt was posted, not that a link exists; a null or empty
		// stored address posts nothing and returns false.
		boolean reconnectStarted = false;
		if (address != null && !address.isEmpty()) {
			connect(address);
			reconnectStarted = true;
		}
		return reconnectStarted;
	}

	//-----------------------------------------------------------------------------------------------
	public void disconnect()
	{
		// CLEANING is reported at once; close then posts processClose, which ends by reporting
		// DISCONNECTED.
		disconnectRequested = true;

		setGattState(STATE_GATT_DISCONNECTED_CLEANING);
		close();
	}

	//-----------------------------------------------------------------------------------------------
	public boolean subscribeForEvents(EventSubscriber subscriber)
	{
		boolean result = true;

		// Duplicates are judged by the list's contains, so an equal subscriber already registered
		// for the same characteristic makes this return false and adds nothing.
		if(!eventSubscriberMap.containsKey(subscriber.getCharacteristic())) {
			ArrayList<EventSubscriber> subs = new ArrayList<EventSubscriber>();
			subs.add(subscriber);
			eventSubscriberMap.put(subscriber.getCharacteristic(), subs);
		} else if(eventSubscriberMap.get(subscriber.getCharacteristic()).contains(subscriber)) {
			result = false;
		} else {
			eventSubscriberMap.get(subscriber.getCharacteristic()).add(subscriber);
		}

		return result;
	}

	//-----------------------------------------------------------------------------------------------
	public boolean unsubscribeForEvents(EventSubscriber subscriber)
	{
		boolean result = false;
		// Returns false when the subscriber is not registered for its characteristic; only the
		// first equal entry is removed.
		if(eventSubscriberMap.containsKey(subscriber.getCharacteristic()) && eventSubscriberMap.get(subscriber.getCharacteristic()).contains(subscriber)) {
			eventSubscriberMap.get(subscriber.getCharacteristic()).remove(subscriber);
			result = true;
		}

		return result;
	}

	//-----------------------------------------------------------------------------------------------
	public void close()
	{
		// Clearing the slots synchronously makes isDeviceBusy false immediately, and it makes a
		// read still waiting in the handler return early.
		commandChain = null;
		command = null;
		readCommand = null;

		closeActionRunnable = new Runnable()
		{
			@Override public void run()
			{
				processClose();
			}
		};
		// Zero delay still defers processClose to the main looper, behind work already queued, so
		// a close from a GATT callback does its teardown there.
		mainThreadHandler.postDelayed(closeActionRunnable, 0);
	}

	//-----------------------------------------------------------------------------------------------
	public boolean isBluetoothEnabled()
	{
		// False when no adapter was obtained or Bluetooth is switched off.
		return mBluetoothAdapter!=null && mBluetoothAdapter.isEnabled();
	}

	//-----------------------------------------------------------------------------------------------
	public void resetState()
	{
		// Only the chain is finished here; the single write and read command slots are left as
		// they are.
		if(commandChain != null) {
			commandChain.finish();
			commandChain = null;
		}
	}

	//-----------------------------------------------------------------------------------------------
	public boolean writeCharacteristic(UUID service, UUID characteristic, byte[] command)
	{
		// Direct one-shot write that bypasses execute, the READY check and packet tracking. It
		// returns whether the stack accepted the write, and false when there is no GATT or the
		// service or characteristic is missing.
		boolean result = false;

		if(mBluetoothGatt != null) {
			BluetoothGattService gattService = mBluetoothGatt.getService(service);
			if (gattService != null) {
				BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(characteristic);
				if (gattCharacteristic != null) {
					gattCharacteristic.setValue(command);
					result = mBluetoothGatt.writeCharacteristic(gattCharacteristic);
				}
			}
		}

		return result;
	}

	//-----------------------------------------------------------------------------------------------
	public boolean isDeviceReady()
	{
		return gattState == STATE_GATT_READY;
	}

	//-----------------------------------------------------------------------------------------------
	public boolean isDeviceBusy()
	{
		// Finished commands stay in their slots but no longer count, so a completed command does
		// not block the next execute.
		return (this.commandChain != null && this.commandChain.isRunning()) ||
				(this.command != null && !this.command.isFinished()) ||
				(this.readCommand != null && !this.readCommand.isFinished());
	}

	//-----------------------------------------------------------------------------------------------
	public boolean execute(BleExecutable cmd)
	{
		// Returns true only when the command was handed to the handler; a later send failure
		// reaches the command through onCommandSendFailed. Types other than the three handled ones
		// return false.
		boolean result = false;

		Logger.d(this, "SP_SERVICE::executeCommand (" + cmd.getClass().getSimpleName() + ") | " + cmd);

		// Refused unless the state is READY, i.e. until enableCharacteristics has completed after
		// service discovery.
		if(!isDeviceReady()) {
			Logger.d(this, "SP_SERVICE::executeCommand (chain) failed | There is no device connected!");
		} else if(isDeviceBusy()) {
			Logger.d(this, "SP_SERVICE::executeCommand (chain) failed | The old command chain is still running. Device is busy!");
		} else if((cmd instanceof Command)) {
			this.commandType = COMMAND_TYPE_WRITE_CMD;
			command = (Command)cmd;

			if(command != null) {
				command.setState(Command.STATE_EXECUTING);
				// Zero delay means the first packet is posted rather than written here, so
				// setState and the return happen before any GATT call.
				sendWriteCommand(command, 0);

				result = true;
			} else {
				Logger.d(this, "SP_SERVICE::executeCommand failed | No command to execute!");
			}
		} else if((cmd instanceof CommandChain)) {
			commandChain = (CommandChain) cmd;
			this.commandType = COMMAND_TYPE_CHAIN;

			// The chain is started first so that getCurrentCommand returns its first command.
			commandChain.start();
			sendWriteCommand(commandChain.getCurrentCommand(), 0);

			result = true;
		} else if((cmd instanceof ReadCommand)) {
			this.commandType = COMMAND_TYPE_READ_CMD;
			readCommand = (ReadCommand)cmd;

			if(readCommand != null) {
				readCommand.setState(Command.STATE_EXECUTING);
				// true makes the read refresh the device cache before reading.
				sendReadCommand(readCommand, true);

				result = true;
			} else {
				Logger.d(this, "SP_SERVICE::executeCommand failed | No command to execute!");
			}
		}

		return result;
	}

	//-----------------------------------------------------------------------------------------------
	private void sendReadCommand(ReadCommand command, boolean refresh)
	{
		Logger.d(this, "SPARK_COMMAND sendReadCommand | cmd = " + command);
		// For a read command, createCommand supplies the UUID of the characteristic to read;
		// onCharacteristicRead matches on the same value.
		readCharacteristic(command.getServiceUUID(), command.createCommand(), refresh);
	}

	//-----------------------------------------------------------------------------------------------
	private void readCharacteristic(final UUID serviceUUID, final UUID characteristicUUID, final boolean refresh)
	{
		// The read runs 100 ms later on the main looper; close in that window nulls readCommand
		// and the read is skipped.
		mainThreadHandler.postDelayed(new Runnable()
		{
			@Override public void run()
			{
				processReadCharacteristic(serviceUUID, characteristicUUID, refresh);
			}
		}, 100);
	}

	//-----------------------------------------------------------------------------------------------
	private void processReadCharacteristic(UUID serviceUUID, UUID characteristicUUID, boolean refresh)
	{
		// A close during the posting delay dropped the read command, and this read with it.
		if (readCommand == null) {
			return;
		}
		boolean result = false;
		// Reads need the same READY state as writes; otherwise the command is failed at once.
		if (mBluetoothAdapter != null && mBluetoothGatt != null && gattState == STATE_GATT_READY)
		{
			if(refresh) refreshDeviceCache();
			BluetoothGattService service = mBluetoothGatt.getService(serviceUUID);
			if (service != null) {
				BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUUID);
				if (characteristic != null) {
					result = mBluetoothGatt.readCharacteristic(characteristic);
				}
				if(!result){
					Logger.d(this, "SP_SERVICE::processReadCharacteristic | Read characteristic failed, service: "+serviceUUID+
							" / characteristic: "+characteristicUUID);
					readCommand.onCommandSendFailed();
				} else {
					readCommand.onCommandSent();
				}
			} else {
				// A missing service triggers rediscovery, whose success sets SERVICES_DISCOVERED
				// and leaves READY, so commands are refused until notifications are enabled again.
				mBluetoothGatt.discoverServices();
				readCommand.onCommandSendFailed();
			}
		} else {
			Logger.d(this, "SP_SERVICE::processReadCharacteristic | BluetoothAdapter not initialized "+(mBluetoothAdapter==null)+" "+(mBluetoothGatt==null)+" "+(gattState));
			readCommand.onCommandSendFailed();
		}

	}

	//-----------------------------------------------------------------------------------------------
	public void executeNextCommand()
	{
		// The chain advances only when its current command has finished and another command
		// follows. Otherwise only a log line is written; the chain stays in its slot and its
		// isRunning decides busyness.
		if (commandChain != null && commandChain.isCurrentCommandFinished() && commandChain.hasNextCommand())
		{
			commandChain.nextCommand();
			Logger.d(this, "SPARK_DEBUG | execute next command in CC" + commandChain.getCurrentCommand());

			sendWriteCommand(commandChain.getCurrentCommand(), 0);
		} else {
			Logger.d(this, "SPARK_DEBUG | no new commands in CC " + commandChain);
		}
	}

	//-----------------------------------------------------------------------------------------------
	private interface EnableCharacteristicsCallback
	{
		void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status);
	}
	/**
	 * Index into the list given to enableCharacteristics; the entry currently being enabled, or
	 * the list size once done.
	 */
	private int currentCharacteristic = 0;
	private EnableCharacteristicsCallback enableCharacteristicsCallback;
	/**
	 * Enables one characteristic per descriptor write, each next one started from
	 * onDescriptorWrite, and only the first descriptor of each is written. For example, with [A
	 * without descriptors, B, C], A is skipped and B is written; B's success writes C, and C's
	 * success reaches index 3 and reports READY. An empty list reports READY at once.
	 */
	public void enableCharacteristics(final List<BluetoothGattCharacteristic> characteristics)
	{
		setGattState(STATE_GATT_ENABLING_CHARACTERISTICS);

		currentCharacteristic = 0;

		enableCharacteristicsCallback = new EnableCharacteristicsCallback()
		{
			@Override public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
			{
				Logger.d(this, "[SPARK_OK,mGattCallback,notifications] onDescriptorWrite | ch = " + characteristics.get(currentCharacteristic).getUuid() + " gatt = "+gatt+" | descriptor = " + descriptor + " | status = " + status);

				// On success the index passes the characteristic just confirmed, and the same skip
				// loop as below looks for the next one with a descriptor.
				if (status == BluetoothGatt.GATT_SUCCESS)
				{

					currentCharacteristic++;
					if (currentCharacteristic < characteristics.size()) {
						Logger.d(this, "SP_SERVICE::onDescriptorWrite | check next characteristic");
						while (currentCharacteristic < characteristics.size()) {
							BluetoothGattCharacteristic characteristic = characteristics.get(currentCharacteristic);
							if (characteristic.getDescriptors().size() > 0) {
								enableCharacteristic(characteristics.get(currentCharacteristic), characteristics.get(currentCharacteristic).getDescriptors().get(0));
								break;
							}
							currentCharacteristic++;
						}
						if (currentCharacteristic >= characteristics.size()) {
							Logger.d(this, "SP_SERVICE::onDescriptorWrite | last | setting state to STATE_GATT_READY");
							setGattState(BleClient.STATE_GATT_READY);
						}
					} else {
						Logger.d(this, "SP_SERVICE::onDescriptorWrite | last | setting state to STATE_GATT_READY");
						setGattState(BleClient.STATE_GATT_READY);
					}
				} else {
					// A failed write only logs: the index is not advanced and no next write is
					// issued, so the state stays ENABLING_CHARACTERISTICS.
					Logger.d(this, "SP_SERVICE::onDescriptorWrite | failed for "+characteristics.get(currentCharacteristic).getUuid());
				}
			}
		};

		// Skips characteristics without descriptors and starts the first descriptor write; the
		// callback continues from there.
		while(currentCharacteristic < characteristics.size()) {
			BluetoothGattCharacteristic characteristic = characteristics.get(currentCharacteristic);
			if(characteristic.getDescriptors().size() > 0) {
				enableCharacteristic(characteristics.get(currentCharacteristic), characteristics.get(currentCharacteristic).getDescriptors().get(0));
				break;
			}
			currentCharacteristic++;
		}
		if(currentCharacteristic >= characteristics.size()) {
			Logger.d(this, "SP_SERVICE::onDescriptorWrite | last | setting state to STATE_GATT_READY");
			setGattState(BleClient.STATE_GATT_READY);
		}

	}

	//-----------------------------------------------------------------------------------------------
	void enableCharacteristic(final BluetoothGattCharacteristic characteristic, final BluetoothGattDescriptor descriptor)
	{
		// Posting moves the descriptor write onto the main looper, including when called from
		// onDescriptorWrite.
		mainThreadHandler.post(new Runnable()
		{
			@Override public void run()
			{
				processSetCharacteristicNotification(characteristic, descriptor, true);
			}
		});
	}

	//-----------------------------------------------------------------------------------------------
	public List<BluetoothGattService> getDiscoveredServices()
	{
		return discoveredServices;
	}

	//-----------------------------------------------------------------------------------------------
	private void processSetCharacteristicNotification(BluetoothGattCharacteristic characteristic, BluetoothGattDescriptor descriptor, boolean enabled)
	{
		// Registers for local notification delivery, then writes the client configuration
		// descriptor so the peripheral starts sending. NOTIFY is chosen over INDICATE when a
		// characteristic supports both.
		if (mBluetoothAdapter != null && mBluetoothGatt != null)
		{
			mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);

			byte[] descriptorValue = null;

			// check for notification or indication support
			if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY)
					== BluetoothGattCharacteristic.PROPERTY_NOTIFY)
			{
				// get proper descriptor value to write to the descriptor
				if (enabled)
				{
					descriptorValue = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
				}
				else
				{
					descriptorValue = BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
				}
			}
			else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE)
					== BluetoothGattCharacteristic.PROPERTY_INDICATE)
			{
				if (enabled)
				{
					descriptorValue = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
				}
				else
				{
					descriptorValue = null;
				}
			}

			// if descriptor and value are available set it and write it to the peripheral
			if (descriptor != null && descriptorValue != null)
			{
				descriptor.setValue(descriptorValue);
				// Only the acceptance of the write is logged here; its outcome arrives later in
				// onDescriptorWrite.
				if(mBluetoothGatt.writeDescriptor(descriptor))
				{
					Logger.d(this, "SP_SERVICE::processSetCharacteristicNotification | Notifications enabled for " + characteristic.getUuid());
				}
				else
				{
					Logger.d(this, "SP_SERVICE::processSetCharacteristicNotification | Can't write descriptor for " + characteristic.getUuid());
				}
			}
			else
			{
				Logger.d(this, "SP_SERVICE::processSetCharacteristicNotification | Can't read descriptor for " + characteristic.getUuid());
			}
		}
		else
		{
			Logger.d(this, "SP_SERVICE::processSetCharacteristicNotification | BluetoothAdapter not initialized => mBluetoothAdapter = "+mBluetoothAdapter+" | mBluetoothGatt = "+mBluetoothGatt);
		}
	}

	//-----------------------------------------------------------------------------------------------
	public BleClient(Context context, Callback callback) throws IllegalStateException
	{
		// Fails with IllegalStateException when the device lacks BLE, no BluetoothManager or
		// adapter is available, or Bluetooth is off, so a constructed client always holds a
		// non-null adapter.
		this.context = context;
		this.callback = callback;

		if (!context.getPackageManager().
				hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
		{
			Logger.d(this, "Device does not support Bluetooth Low Energy");
			throw new IllegalStateException("Device does not support Bluetooth Low Energy");
		}

		Logger.d(this, "initialize | creating BluetoothManager & BluetoothAdapter...");
		mBluetoothManager = (BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE);
		if (mBluetoothManager == null)
		{
			Logger.d(this, "initialize | BluetoothManager failed.");
			throw new IllegalStateException("BluetoothManager failed to initialize.");
		}
		Logger.d(this, "initialize | BluetoothManager initialized.");

		mBluetoothAdapter = mBluetoothManager.getAdapter();
		if (mBluetoothAdapter == null)
		{
			Logger.d(this, "initialize | BluetoothAdapter failed");
			throw new IllegalStateException("BluetoothAdapter failed to initialize.");
		}
		Logger.d(this, "initialize | BluetoothAdapter obtained.");

		if(!isBluetoothEnabled()) {
			throw new IllegalStateException("Bluetooth is not enabled.");
		}

		Logger.d(this, "initialize | SUCCCESS");
	}

	//-----------------------------------------------------------------------------------------------
	void setGattState(int state)
	{
		// Reports every call, with no check against the previous state, on the calling thread.
		gattState = state;
		callback.onGattStateChanged(gattState);
	}

	//-----------------------------------------------------------------------------------------------
	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback()
	{
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
		{
			switch (newState)
			{
				case BluetoothProfile.STATE_CONNECTED:
					if (status == BluetoothGatt.GATT_SUCCESS)
					{
						Logger.d(this, "SP_SERVICE::onConnectionStateChange | STATE_CONNECTED; SUCCESS");
						// On a successful link, discovery starts at once; its result arrives in
						// onServicesDiscovered.
						setGattState(STATE_GATT_CONNECTED);
						mBluetoothGatt.discoverServices();
					}
					else
					{
						// Pending connect and close runnables are dropped before CONNECTION_FAILED
						// is reported; that state lets a later connect proceed, and processConnect
						// then closes the old GATT.
						cleanupMainThreadHandler();
						setGattState(STATE_GATT_CONNECTION_FAILED);
					}
					break;

				case BluetoothProfile.STATE_DISCONNECTED:
					// Either side dropping the link goes through close, so processClose releases
					// the GATT and reports DISCONNECTED after CLEANING.
					setGattState(STATE_GATT_DISCONNECTED_CLEANING);
					close();
					break;

				case BluetoothProfile.STATE_CONNECTING:
					setGattState(STATE_GATT_CONNECTING);
					break;

				case BluetoothProfile.STATE_DISCONNECTING:
					setGattState(STATE_GATT_DISCONNECTING);
					break;

				default:
					Logger.d(this, "SPARK_DEBUG SPARK_SERVICE | onConnectionStateChange UNKNOWN STATE?");
					break;
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			Logger.d(this, "onServicesDiscovered | status = " + status);

			if (status == BluetoothGatt.GATT_SUCCESS)
			{
				// Notifications are not enabled here; the state change tells the caller to call
				// enableCharacteristics.
				discoveredServices = mBluetoothGatt.getServices();
				setGattState(STATE_GATT_SERVICES_DISCOVERED);
			}
			else
			{
				setGattState(STATE_GATT_SERVICES_DISCOVERED_FAILURE);
				Logger.d(this, "onServicesDiscovered | failed = " + status);
			}
		}

		@Override
		public void onDescriptorWrite(
				BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
		{
			Logger.d(this,
					"SP_SERVICE::onDescriptorWrite | gatt = " + gatt + " | status = " + status + " | descriptor = " + descriptor);
			super.onDescriptorWrite(gatt, descriptor, status);
			// Forwards each descriptor result to the sequence set up by enableCharacteristics.
			enableCharacteristicsCallback.onDescriptorWrite(gatt, descriptor, status);
		}

		@Override
		public void onCharacteristicWrite(
				BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
		{
			// Drives multi-packet writes. For a 3-packet command, packet 0 leaves packetsWritten
			// at 1. Each confirmation here sends the next packet, taking the count to 2 and then
			// 3. Packet 2 calls onCommandSent, and the confirmation after it sends nothing because
			// 3 is not below 3.
			Logger.d(this, "[SPARK_OK,mGattCallback] onCharacteristicWrite | gatt = "+gatt + " | ch = " + characteristic.getUuid() + " | status = " + status);

			if (status == BluetoothGatt.GATT_SUCCESS){
				UUID characteristicUUID;
				// commandType picks the single command or the chain, as a single command run
				// earlier stays set. With neither present, the write result is ignored.
				if (commandType == COMMAND_TYPE_WRITE_CMD && command != null) {
					characteristicUUID = command.getWriteCharacteristic();
				} else if (commandChain == null) {
					return;
				} else {
					characteristicUUID = commandChain.getCurrentCommand().getWriteCharacteristic();
				}

				// State 2 is set only when the completed write is on the current command's write
				// characteristic, and not on a command that a response to an earlier packet has
				// already finished. Read commands are not affected.
				if(characteristic.getUuid().equals(characteristicUUID))
				{
					// 2 = write succeeded
					switch(commandType)
					{
						case COMMAND_TYPE_WRITE_CMD: {
							if(!command.isFinished()) {
								command.setState(2);
							}
							sendNextPacket(command);
						}break;

						case COMMAND_TYPE_CHAIN: {
							if(commandChain.getCurrentCommand() != null) {
								if(!commandChain.getCurrentCommand().isFinished()) {
									commandChain.getCurrentCommand().setState(2);
								}
								sendNextPacket(commandChain.getCurrentCommand());
							}
						}break;
					}
				}
			} else {
				// A failed status only logs; no further packet is sent and the command's state is
				// not changed here.
				Logger.d(this, "Error sending command to the device: " + status);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status)
		{
			Logger.d(this, "[SPARK_OK,mGattCallback] onCharacteristicRead | gatt = "+gatt + " | ch = " + characteristic.getUuid() + " | status = " + status);
			// Reads of other characteristics, or arriving with no read command in flight, are
			// ignored.
			if(readCommand != null && characteristic.getUuid().equals(readCommand.createCommand())) {
				readCommand.onCharacteristicRead(characteristic);
			}
		}

		@Override
		public void onCharacteristicChanged(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic)
		{
			// The first byte is the tag that SpecificEventSubscriber entries are matched against
			// below.
			byte tag = characteristic.getValue()[0];
			Logger.d(this, "onCharacteristicChanged | gatt = "+gatt +" | characteristic = " +characteristic.getUuid()+ " | value = " + Logger.bytesToHex(characteristic.getValue()) + " | tag = " + Logger.bytesToHex(new byte[] { tag }) );

			// In a chain, only a notification on the current command's response characteristic is
			// processed, and executeNextCommand then advances if that response finished the
			// command.
			if(commandType == COMMAND_TYPE_CHAIN)
			{
				if (commandChain != null && commandChain.getCurrentCommand() != null)
				{
					if(characteristic.getUuid().equals(commandChain.getCurrentCommand().getResponseCharacteristic()))
					{
						Logger.d(this, "SPARK_DEBUG | processing response for " + commandChain.getCurrentCommand() + " | " + Logger.bytesToHex(characteristic.getValue()));
						boolean commandFinished = commandChain.getCurrentCommand().processResponse(characteristic.getValue());
						Logger.d(this, "SPARK_DEBUG SPARK_COMMAND | processing response for " + commandChain.getCurrentCommand() + " | command finished = " + commandFinished);
						executeNextCommand();
					}
				}
			} else {
				// Single write commands take responses only while unfinished; read commands never
				// receive notifications.
				if(command != null) {
					if(!command.isFinished()) {
						if (characteristic.getUuid().equals(command.getResponseCharacteristic())) {
							if (commandType == COMMAND_TYPE_WRITE_CMD) {
								command.processResponse(characteristic.getValue());
							}
						}
					}
				}
			}

			// Subscribers get every notification on their characteristic, after any command
			// handling, whether or not it was a command response; tagged subscribers only get
			// values whose first byte equals their tag.
			if(eventSubscriberMap.containsKey(characteristic.getUuid())) {
				List<EventSubscriber> subscribers = eventSubscriberMap.get(characteristic.getUuid());
				for (EventSubscriber sub : subscribers) {
					if (sub instanceof SpecificEventSubscriber) {
						if(((SpecificEventSubscriber) sub).getTag() == characteristic.getValue()[0]) {
							sub.onData(characteristic.getValue());
						}
					} else {
						sub.onData(characteristic.getValue());
					}
				}
			}
		}
	};

	//-----------------------------------------------------------------------------------------------
	Runnable connectionActionRunnable = new Runnable()
	{
		@Override public void run()
		{
			Logger.d(this, ""+(gattState == BleClient.STATE_GATT_DISCONNECTED)
					+" || "+(gattState == BleClient.STATE_GATT_DISCONNECT_REQUESTED)
					+" || "+(gattState == BleClient.STATE_GATT_CONNECTION_FAILED));
			// Any other state, such as CONNECTING or READY, makes this run do nothing, so repeated
			// connect calls do not open a second link.
			if ((gattState == BleClient.STATE_GATT_DISCONNECTED) || (gattState == BleClient.STATE_GATT_DISCONNECT_REQUESTED) || (gattState == BleClient.STATE_GATT_CONNECTION_FAILED))
			{
				if(!connected || autoConnectFlag) {
					if (!connected) Logger.d(this, "SP_SERVICE::first connect");
					else if (autoConnectFlag) Logger.d(this, "SP_SERVICE::auto connect");

					// New connection
					inDiscoverableMode = false;
					Logger.d(this, "SP_SERVICE::connect | Connect to "+address);
					// The connected field is what goes to connectGatt as autoConnect.
					boolean connectRequested = processConnect(address, connected);
					if (connectRequested) {
						Logger.d(this, "SP_SERVICE::connect | processConnect success");
						// processConnect has already reported CONNECTING, so a successful request
						// reports CONNECTING and then CONNECTION_REQUESTED.
						setGattState(STATE_GATT_CONNECTION_REQUESTED);
					} else {
						Logger.d(this, "SP_SERVICE::connect | processConnect failed");
						setGattState(STATE_GATT_CONNECTION_REQUEST_FAILED);
					}
				}
			}
		}
	};

	//-----------------------------------------------------------------------------------------------
	Runnable closeActionRunnable = new Runnable()
	{
		@Override public void run()
		{
			processClose();
		}
	};

	//-----------------------------------------------------------------------------------------------
	private boolean processConnect(String address, boolean auto)
	{
		// Opens a new GATT link: checks the adapter and address, drops an existing bond, releases
		// any previous GATT, then calls connectGatt. It returns false when any step leaves no
		// usable GATT.
		Logger.d(this, "SP_SERVICE::processConnect | auto = "+auto);

		boolean result = true;

		if (mBluetoothAdapter == null){
			Logger.d(this, "SP_SERVICE::processConnect | failed => no mBluetoothAdapter");
			return false;
		}

		if (address == null) {
			Logger.d(this, "SP_SERVICE::processConnect | failed => no device address");
			return false;
		}

		final BluetoothDevice
				device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null) {
			Logger.d(this, "SP_SERVICE::processConnect | failed => device not found");
			return false;
		}

		//Remove bond.
		Logger.d(this, "SP_SERVICE::processConnect | device bond state = "+device.getBondState());

		// A bonded device has its bond removed through the hidden removeBond method by reflection;
		// any failure is only logged and the connection continues.
		if(device.getBondState() == BluetoothDevice.BOND_BONDED)
		{
			try
			{
				Logger.d(this, "SP_SERVICE::processConnect | remove bond");
				Method m = device.getClass().getMethod("removeBond", (Class[])null);
				m.invoke(device, (Object[])null);
			}
			catch (Exception e)
			{
				Logger.d(this, "SP_SERVICE::processConnect | can't remove device bond!");
			}
		}

		// The previous GATT is finished with its chain and released before a new one is created;
		// an exception while releasing it leaves the field null and gives up.
		if (mBluetoothGatt != null) {
			Logger.d(this, "SP_SERVICE::processConnect | reset mBluetoothGatt");
			resetState();
			try {
				mBluetoothGatt.disconnect();
				mBluetoothGatt.close();
			} catch (Exception e) {
				Logger.d(this, "SP_SERVICE::processConnect | exception occurred while destroying mBluetoothGatt");
				mBluetoothGatt = null;
				return false;
			}
		}

		mBluetoothGatt = device.connectGatt(context, auto, mGattCallback);
		if (mBluetoothGatt != null) {
			// The cache is refreshed right after the GATT is created, before any discovery.
			refreshDeviceCache();
			Logger.d(this, "SP_SERVICE::processConnect | mBluetoothGatt created");
			connectedDeviceAddress = address;
			connecting = true;
			setGattState(STATE_GATT_CONNECTING);
			result = true;
		} else {
			result = false;
		}

		return result;
	}

	//-----------------------------------------------------------------------------------------------
	private void processClose()
	{
		// Pending connect and close runnables are removed first, so a queued connect cannot run
		// after this teardown.
		cleanupMainThreadHandler();
		resetState();

		if (mBluetoothGatt != null) {
			try {
				Logger.d(this, "SP_SERVICE::processClose");
				refreshDeviceCache();
				mBluetoothGatt.disconnect();
				mBluetoothGatt.close();
			} catch (Exception e) {
				Logger.d(this, "SP_SERVICE::processClose | failed with exception!");
				e.printStackTrace();
			}
			mBluetoothGatt = null;
		}
		setGattState(STATE_GATT_DISCONNECTED);
	}

	//-----------------------------------------------------------------------------------------------
	private void cleanupMainThreadHandler()
	{
		// Removal is by instance: only what these two fields hold at this moment is dropped.
		mainThreadHandler.removeCallbacks(connectionActionRunnable);
		mainThreadHandler.removeCallbacks(closeActionRunnable);
	}

	//-----------------------------------------------------------------------------------------------
	private void sendWriteCommand(Command command, long delay)
	{
		Logger.d(this, "SPARK_COMMAND sendWriteCommand | cmd = " + command);
		// A command starts from its first packet; sendNextPacket writes the others.
		packetsWritten = 0;
		// A zero delay still posts the write, so it never runs inside the caller's stack frame.
		writeCharacteristic(command.getService(), command.getWriteCharacteristic(), command, delay);
	}

	//-----------------------------------------------------------------------------------------------
	private void sendNextPacket(Command command)
	{
		// Called once the stack has confirmed a packet of the command: the next one, if any, goes
		// out now, as the stack takes a new write only after the previous one is confirmed.
		if (packetsWritten > 0 && packetsWritten < command.getCommandPacketsCount()) {
			writeCharacteristic(command.getService(), command.getWriteCharacteristic(), command, 0);
		}
	}

	//-----------------------------------------------------------------------------------------------
	private void writeCharacteristic(final UUID service, final UUID characteristic, final Command command, long delay)
	{
		// Both branches run processWriteCharacteristic on the main looper; only the timing
		// differs.
		if(delay > 0)
		{
			mainThreadHandler.postDelayed(new Runnable()
			{
				@Override public void run()
				{
					processWriteCharacteristic(service, characteristic, command);
				}
			}, delay);
		}
		else
		{
			mainThreadHandler.post(new Runnable()
			{
				@Override public void run()
				{
					processWriteCharacteristic(service, characteristic, command);
				}
			});
		}
	}

	//-----------------------------------------------------------------------------------------------
	private void processWriteCharacteristic(UUID service, UUID characteristicUUID, Command command)
	{
		// When not writable (no GATT or not READY), nothing is written and the command is not
		// notified.
		if (canWriteCommands()) {
			BluetoothGattService gattService = mBluetoothGatt.getService(service);
			if (gattService != null) {
				BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(characteristicUUID);

				// One packet per call, in index order: onCharacteristicWrite sends the next one
				// through sendNextPacket once the stack has confirmed this one.
				byte[] cmdBytes = command.getCommandBytes(packetsWritten);

				// A missing characteristic or a rejected packet aborts the rest, and failure is
				// reported both to the command and to its callback.
				if (characteristic == null || !characteristic.setValue(cmdBytes) || !mBluetoothGatt.writeCharacteristic(characteristic)) {
					Logger.d(this, "SP_SERVICE::processWriteCharacteristic | write characteristic failed for " + characteristicUUID + " | bytes = " + Logger.bytesToHex(cmdBytes));
					command.onCommandSendFailed();
					command.getCallback().onError(SmartPadError.ERROR_COMMAND_SEND_FAILED);
					return;
				}
				Logger.d(this, "SP_SERVICE::processWriteCharacteristic | write characteristic " + characteristicUUID + " | bytes = " + Logger.bytesToHex(cmdBytes));
				// Returns until the last packet is accepted; a 1-packet command reaches 1, which
				// is not below 1, and goes straight to onCommandSent.
				if (++packetsWritten < command.getCommandPacketsCount()) {
					return;
				}

				command.onCommandSent();
				// A command that onCommandSent has finished lets a chain move on without waiting
				// for a response.
				if(command.isFinished()) {
					executeNextCommand();
				}
			} else {
				// A missing service triggers rediscovery only; the command is not failed, and the
				// state leaves READY once discovery succeeds.
				mBluetoothGatt.discoverServices();
			}
		}
	}

	//-----------------------------------------------------------------------------------------------
	public boolean canWriteCommands()
	{
		// Writes need an adapter, a live GATT and the READY state reached through
		// enableCharacteristics.
		if (mBluetoothAdapter == null || mBluetoothGatt == null || gattState != STATE_GATT_READY)
		{
			Logger.d(this, "[SPARK_IO,service] canWriteCommands | BluetoothAdapter not initialized | mBluetoothAdapter = " + mBluetoothAdapter + " | mBluetoothGatt = " + mBluetoothGatt + " | gattState = " + gattState);
			return false;
		}
		else
		{
			return true;
		}
	}

	//-----------------------------------------------------------------------------------------------
	private void refreshDeviceCache()
	{
		Logger.d(this, "SP_SERVICE::refreshDeviceCache");

		try
		{
			// Calls the hidden BluetoothGatt.refresh method by reflection. A missing method or a
			// null GATT raises an exception that the catch below logs, so a failure never reaches
			// the callers.
			Method refreshMethod = mBluetoothGatt.getClass().getMethod("refresh");
			if(refreshMethod != null)
			{
				refreshMethod.invoke(mBluetoothGatt);
			}
		}
		catch (Exception e)
		{
			Logger.d(this, "An exception occured while refreshing device");
		}
	}
}
