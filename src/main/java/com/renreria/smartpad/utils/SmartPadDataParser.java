package com.renreria.smartpad.utils;

import com.renreria.smartpad.callbacks.SmartPadEventsCallback;
import com.renreria.smartpad.callbacks.SmartPadRealTimeCallback;
import com.renreria.smartpad.callbacks.SmartPadSyncCallback;
import com.renreria.smartpad.commons.Protocol;
import com.renreria.smartpad.enums.PathPointPhase;
import com.renreria.smartpad.enums.PenType;

import java.util.LinkedList;

public class SmartPadDataParser {
    private static final boolean DEBUG = false;

    private static final byte PEN_ID_MASK = (byte) 0x80;
    private static final byte NEW_LAYER_MASK = (byte) 0x40;
    private static final byte PEN_TYPE_MASK = 0x3F;

    private static final int TIMESTAMP = ByteUtils.bytesToUShortLE(new byte[]{(byte) 0xFF, (byte) 0xEE}, 0);
    private static final int LOST_POINT = ByteUtils.bytesToUShortLE(new byte[]{(byte) 0xDD, (byte) 0xDD}, 0);
    private static final int CHUNK_END = ByteUtils.bytesToUShortLE(new byte[]{(byte) 0xFF, (byte) 0xFF}, 0);
    private static final int CONTROL = ByteUtils.bytesToUShortLE(new byte[]{(byte) 0xFF, (byte) 0xFF}, 0);
    
    private static final int RECORDED_POINT_DATA_SIZE = 8;
    private static final int REAL_TIME_POINT_DATA_SIZE = 6;
    private static final int CHUNK_SIZE = 8;
    private static final int POINT_REPORT_RATE = 5;
    private static final int DATA_OFFSET = 2; // 2 Byte
    private static final int DATA_TYPE_SIZE = 2; // 2 Byte

    private boolean newStroke = true; // true if new stroke. used for both file and real time data streams
    private int lastX = CHUNK_END;
    private int lastY = CHUNK_END;
    private int lastPressure = CHUNK_END;
    private PathPointPhase lastPhase = PathPointPhase.NONE;

    DataReader dataReader;

    private long realTimePointTimestamp;
    private long filetTransferPointTimestamp;

    private long fileTimestamp;

    LinkedList<byte[]> barcodeDataPackets = new LinkedList<byte[]>();

    private boolean isHoverEnabled = false;

    public SmartPadDataParser() {
        dataReader = new DataReader();
    }

    /**
     * Used to parse smartpad event data (button pressed, battery, barcode)
     *
     * @param eventCallback - callback for sending data
     * @param data          - data received
     * @return always true
     */
    public boolean parseEventData(SmartPadEventsCallback eventCallback, byte[] data) {
        if (ResponseParser.getResponseTag(data) == Protocol.TAG_BATTERY_EVENT &&
                ResponseParser.getResponseLength(data) == 2) {
            eventCallback.onBatteryStateEventReceived(
                    ByteUtils.bytesToUINT8(data, DATA_OFFSET), // battery
                    data[DATA_OFFSET + 1] == 1); // charging
        } else if (ByteUtils.arrayStartsWith(Protocol.RESPONSE_BUTTON_PRESSED, data)) {
            eventCallback.onButtonPressedEventReceived();
        } else if (ByteUtils.arrayStartsWith((byte) 0x22, data)) {
            int packetLen = ResponseParser.getResponseLength(data);
            byte[] packetData = ResponseParser.getResponseData(data);
            if (packetData == null || packetLen < 0 || packetLen > packetData.length) {
                // incomplete packet - drop the pending barcode record
                barcodeDataPackets.clear();
            } else if (packetLen == 18) {
                // more data packets to come
                barcodeDataPackets.add(packetData);
            } else {
                // last piece of data - keep parsing data
                byte[] barcodeData = new byte[18 * barcodeDataPackets.size() + packetLen];
                // Get the already received data
                for (int i = 0; i < barcodeDataPackets.size(); i++){
                    System.arraycopy(barcodeDataPackets.get(i),0,barcodeData,i * 18,18);
                }
                // Add last data packet received
                System.arraycopy(packetData, 0, barcodeData, 18 * barcodeDataPackets.size(), packetLen);
                eventCallback.onBarcodeScanRecord(barcodeData);
                barcodeDataPackets.clear();
            }
        }
        return true;
    }

    /**
     * Used to parsed real time data
     *
     * @param realTimeCallback     - callback for sending data
     * @param data                 - data received
     * @param dataLength           - data length excluding header/trailer
     * @param modeStartTimestamp   - timestamp of when user enabled real time mode with their local time
     * @param firmwareCompliance   - firmware compliance level of the device
     * @return always true
     */
    public boolean parseRealTimeData(SmartPadRealTimeCallback realTimeCallback, byte[] data, int dataLength, int firmwareCompliance, long modeStartTimestamp) {
        int dataOffset = DATA_OFFSET;
        int pointSize = REAL_TIME_POINT_DATA_SIZE; // (x,y,p)(2bytes each)

        if (ByteUtils.arrayStartsWith(Protocol.RESPONSE_REAL_TIME_SART_PACKET_RECEIVED, data)) {
            // New stroke
            if (firmwareCompliance >= 3) {
                // device start timestamp
                realTimePointTimestamp = ByteUtils.uxTimestamp48ToDateInMilis(data, DATA_OFFSET);
                int penType = data[DATA_OFFSET + 6];
                byte pen_id[] = new byte[8];
                PenType penTypeValue = PenType.getValue(penType);
                // Copy pen_id from data
                System.arraycopy(data, DATA_OFFSET + 6 + 1, pen_id, 0, 8);
                realTimeCallback.onPathDescriptor(realTimePointTimestamp, penTypeValue, pen_id);
            } else if (firmwareCompliance == 2) {
                // Difference from start recording timestamp
                long timestampFromStart = ByteUtils.bytesToUShortLE(data, DATA_OFFSET + 2);
                realTimePointTimestamp = modeStartTimestamp + (timestampFromStart * POINT_REPORT_RATE);
                realTimeCallback.onPathDescriptor(realTimePointTimestamp, PenType.UNKNOWN_PEN, null);
            }
        } else if (ByteUtils.arrayStartsWith(Protocol.RESPONSE_REAL_TIME_POINT_LOST, data)) {
            int lostPoints = ByteUtils.bytesToUShortLE(data, DATA_OFFSET);
            realTimePointTimestamp += (lostPoints * POINT_REPORT_RATE);
        } else if (ByteUtils.arrayStartsWith(new byte[]{Protocol.TAG_REAL_TIME_POINTS}, data)) {
            int count = dataLength / pointSize;
            for (int i = 0; i < count; i++) {
                if (isStrokeDescriptor(data, dataOffset)) {
                    dataOffset += pointSize;
                } else {
                    int x = ByteUtils.bytesToUShortLE(data, dataOffset);
                    int y = ByteUtils.bytesToUShortLE(data, dataOffset + 2);
                    int pressure = ByteUtils.bytesToUShortLE(data, dataOffset + 4);
                    dataOffset += pointSize;

                    if (x == LOST_POINT && y == LOST_POINT) {
                        realTimePointTimestamp += (pressure * POINT_REPORT_RATE);
                    } else {
                        realTimePointTimestamp += POINT_REPORT_RATE;

                        PathPointPhase phase = getPhase(x, y, pressure);
                        if (lastPhase == PathPointPhase.MOVE && phase == PathPointPhase.HOVER) {
                            phase = PathPointPhase.END;
                            lastPhase = phase;
                        }

                        //the first point with pressure=0 is the end of the stroke
                        if (phase == PathPointPhase.END) {
                            x = lastX;
                            y = lastY;
                            pressure = lastPressure;
                        }

                        if (phase != PathPointPhase.NONE) {
                            newStroke = (phase == PathPointPhase.END || phase == PathPointPhase.HOVER);
                            if(phase != PathPointPhase.HOVER || isHoverEnabled){
                                realTimeCallback.onPathPoint(x, y, pressure, phase, realTimePointTimestamp);
                            }
                            lastX = x;
                            lastY = y;
                            lastPressure = pressure;
                        }

                        lastPhase = phase;
                    }
                }

            }

        }

        return true;
    }

    /**
     * Used to parsed recorded data for different file versions
     *
     * @param syncCallback - callback for sending data
     * @param data         - data received
     * @param fileDate     timestamp of when the file was created on smartpad
     * @return true if success, false if the data could not be decompressed or has an unknown version
     * @throws Exception invalid file format exception
     */
    public boolean parseRecordedData(SmartPadSyncCallback syncCallback, byte[] data, long fileDate) throws Exception {
        boolean ret = false;
        fileTimestamp = fileDate;

        SmartPadDecompressor decompressor = new SmartPadDecompressor(data);
        int decompressedDataSize = decompressor.decompressData();
        if (decompressedDataSize != -1) {
            byte[] decompressedData = decompressor.getDecompressData();
            int fileVersion = decompressor.getFileVersion();

            //we done with decompressor
            decompressor.release();

            switch (fileVersion) {
                case SmartPadDecompressor.FILE_VERSION_00:
                    ret = parseRecordedData_010202(syncCallback, decompressedData, decompressedDataSize);
                    break;
                case SmartPadDecompressor.FILE_VERSION_01:
                    ret = parseRecordedData_020102(syncCallback, decompressedData, decompressedDataSize);
                    break;
            }

        }

        return ret;
    }

    /**
     * Used to parsed recorded data for FILE_VERSION_00 compressed files
     *
     * @param syncCallback   - callback for sending data
     * @param data           - data received
     * @param dataLength     - length of data received
     * @return always true
     * @throws Exception invalid file format exception
     */
    private boolean parseRecordedData_010202(SmartPadSyncCallback syncCallback, byte[] data, int dataLength) throws Exception {
        newStroke = true;

        if (data.length < dataLength || dataLength % CHUNK_SIZE != 0)
            throw new IllegalArgumentException("Unexpected data length!!");

        dataReader.setData(data);


        int chunksCount = dataLength / CHUNK_SIZE;
        int x = CHUNK_END;
        int y = CHUNK_END;
        int p = CHUNK_END;
        PathPointPhase phase = PathPointPhase.NONE;

        while (chunksCount > 0) {
            byte Byte0 = dataReader.readByte();
            if (Byte0 == (byte) 0xff) {
                byte Byte1 = dataReader.readByte();
                if (Byte1 == (byte) 0xdd) {
                    //lost points
                    int lostPoints = dataReader.readLostPoints();
                    filetTransferPointTimestamp += (lostPoints * POINT_REPORT_RATE);
                } else {
                    if (Byte1 == (byte) 0xff) {
                        //point
                        x = dataReader.readUShort();
                        y = dataReader.readUShort();
                        p = dataReader.readUShort();

                        filetTransferPointTimestamp += POINT_REPORT_RATE;

                        if ((!isChunkEnd(x, y, p) && p != 0) || newStroke) {
                            if (newStroke) {
                                //we are in a new stroke
                                phase = PathPointPhase.BEGIN;
                            } else {
                                phase = PathPointPhase.MOVE;
                            }

                            if (isChunkEnd(lastX, lastY, lastPressure) || lastPhase == PathPointPhase.HOVER || lastPhase == PathPointPhase.NONE || lastPhase == PathPointPhase.END) {
                                //no pending point to send
                            } else {
                                syncCallback.onPathPoint(lastX, lastY, lastPressure, lastPhase, filetTransferPointTimestamp);
                            }
                            newStroke = false;
                        } else {
                            //we are ending a current stroke
                            lastPhase = PathPointPhase.END;
                            newStroke = true;
                            syncCallback.onPathPoint(lastX, lastY, lastPressure, lastPhase, filetTransferPointTimestamp);
                        }

                    } else if (Byte1 == (byte) 0xee) {
                        //timestamp
                        dataReader.skipBytes(2);  //force to skip
                        //update timestamp file
                        filetTransferPointTimestamp = fileTimestamp + dataReader.readUInt();

                        syncCallback.onPathDescriptor(filetTransferPointTimestamp, PenType.UNKNOWN_PEN, null, false);
                    }

                    lastX = x;
                    lastY = y;
                    lastPressure = p;
                    lastPhase = phase;
                }
            } else {
                // not a control chunk
                throw new Exception("Invalid file format");

            }
            chunksCount--;
        }

        return true;
    }

    /**
     * Used to parsed recorded data for FILE_VERSION_01 compressed files
     *
     * @param syncCallback   - callback for sending data
     * @param data           - data received
     * @param dataLength     - length of data received
     * @return always true
     * @throws Exception invalid file format exception
     */
    private boolean parseRecordedData_020102(SmartPadSyncCallback syncCallback, byte[] data, int dataLength) throws Exception {
        newStroke = true;

        if (data.length < dataLength || dataLength % CHUNK_SIZE != 0)
            throw new IllegalArgumentException("Unexpected data length!!");

        byte[] pen_id = null;

        dataReader.setData(data);


        int chunksCount = dataLength / CHUNK_SIZE;
        int x = CHUNK_END;
        int y = CHUNK_END;
        int p = CHUNK_END;
        PathPointPhase phase = PathPointPhase.NONE;

        while (chunksCount > 0) {
            byte Byte0 = dataReader.readByte();
            if (Byte0 == (byte) 0xdd) {
                Byte0 = dataReader.readByte();
                if (Byte0 == (byte) 0xdd) {
                    //lost points
                    int lostPoints = dataReader.readLostPoints();
                    filetTransferPointTimestamp += (lostPoints * POINT_REPORT_RATE);
                } else {
                    throw new Exception("Invalid file format");
                }
            } else if (Byte0 == (byte) 0xff) {
                Byte0 = dataReader.readByte();
                if (Byte0 == (byte) 0xff) {
                    x = dataReader.readUShort();
                    y = dataReader.readUShort();
                    p = dataReader.readUShort();

                    filetTransferPointTimestamp += POINT_REPORT_RATE;

                    if (isChunkEnd(x, y, p) || p == 0) {
                        //we are ending a current stroke, if one is pending; further hover points end nothing
                        if (lastPhase == PathPointPhase.BEGIN || lastPhase == PathPointPhase.MOVE) {
                            syncCallback.onPathPoint(lastX, lastY, lastPressure, PathPointPhase.END, filetTransferPointTimestamp);
                        }
                        phase = PathPointPhase.END;
                        newStroke = true;
                    } else {
                        if (newStroke) {
                            //we are in a new stroke
                            phase = PathPointPhase.BEGIN;
                        } else {
                            phase = PathPointPhase.MOVE;
                        }

                        if (isChunkEnd(lastX, lastY, lastPressure) || lastPhase == PathPointPhase.HOVER || lastPhase == PathPointPhase.NONE || lastPhase == PathPointPhase.END) {
                            //no pending point to send
                        } else {
                            syncCallback.onPathPoint(lastX, lastY, lastPressure, lastPhase, filetTransferPointTimestamp);
                        }
                        newStroke = false;
                    }
                } else {
                    throw new Exception("Invalid file format " + Logger.bytesToHex(new byte[]{Byte0}));
                }

                lastX = x;
                lastY = y;
                lastPressure = p;
                lastPhase = phase;
            } else if (Byte0 == (byte) 0xfa) {
                byte flags = dataReader.readByte();
                filetTransferPointTimestamp = dataReader.readDateTimeUxTimestamp();

                if ((flags & PEN_ID_MASK) != (byte) 0x00) {
                    //there is a pen id
                    pen_id = dataReader.readBytes(8);
                    chunksCount--;
                }

                boolean newLayer = (flags & NEW_LAYER_MASK) != (byte) 0;
                // a stroke still pending (not ended by a zero-pressure or end point) ends here
                boolean strokePending = lastPhase == PathPointPhase.BEGIN || lastPhase == PathPointPhase.MOVE;
                lastPhase = PathPointPhase.END;
                newStroke = true;
                if (!(isChunkEnd(lastX, lastY, lastPressure)) && strokePending) {
                    syncCallback.onPathPoint(lastX, lastY, lastPressure, lastPhase, filetTransferPointTimestamp);
                }
                PenType penType = PenType.getValue(flags & PEN_TYPE_MASK);
                syncCallback.onPathDescriptor(filetTransferPointTimestamp, penType, pen_id, newLayer);
            } else {
                throw new Exception("Invalid file format");
            }

            chunksCount--;
        }

        return true;
    }

    /**
     * Used to reset the last known page point
     */
    public void reset() {
        lastX = CHUNK_END;
        lastY = CHUNK_END;
        lastPressure = CHUNK_END;
        lastPhase = PathPointPhase.NONE;
        newStroke = true;
    }

    /**
     * Used to check if data is a stroke descriptor
     *
     * @param data   - data received
     * @param offset - offset from data
     * @return true if the data at offset is a stroke descriptor, false otherwise
     */
    private boolean isStrokeDescriptor(byte[] data, int offset) {
        return ByteUtils.bytesToUShortLE(data, offset) == TIMESTAMP;
    }

    /**
     * Used to check end of point chunk
     *
     * @param x        - x position of point
     * @param y        - y position of point
     * @param pressure - pressure of point
     * @return return true if end of point chunk, false if otherwise
     */
    private boolean isChunkEnd(int x, int y, int pressure) {
        return x == CHUNK_END && y == CHUNK_END && pressure == CHUNK_END;
    }

    /**
     * Used to get phase from point information
     *
     * @param x        - x position of point
     * @param y        - y position of point
     * @param pressure - pressure of point
     * @return phase (enum)/hover-draw/etc..
     */
    private PathPointPhase getPhase(int x, int y, int pressure) {
        boolean isEnd = isChunkEnd(x, y, pressure);
        return pressure == 0 ? PathPointPhase.HOVER
                : (isEnd && !newStroke) ? PathPointPhase.END
                : (!isEnd && newStroke) ? PathPointPhase.BEGIN
                : (!isEnd && !newStroke) ? PathPointPhase.MOVE : PathPointPhase.NONE;
    }
}
