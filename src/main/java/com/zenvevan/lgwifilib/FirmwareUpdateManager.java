/*
 * Talks to a device over TCP on port 9999 at the given address to read its board information, and
 * builds framed command packets, including chunked firmware data. The constructor starts a
 * SocketThread whose run loop connects, treats the first read as the connection signal, then
 * rebuilds each reply from its 9-byte header and length field and hands replies with command byte
 * 5 to the Handler. startUpDate sends the firmware type request from a new thread through
 * SocketThread.Send. The Handler parses the reply and passes the CPU id and a two-bit pix value to
 * mGetBordId. Connected reaches the SocketConnect listener through the Handler, while DisConnect
 * is reported directly from the socket or sender thread.
 */
package com.zenvevan.lgwifilib;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirmwareUpdateManager {
    /**
     * Default device address; the constructor replaces it before the socket thread starts.
     */
    private String ip = "192.168.199.1";
    private ProgressDialog progressDialog1, progressDialog2;
    /**
     * dataLen is the chunk size for firmware data, so every package but the last carries 4096
     * bytes; totalPackge is written into bytes 4 to 7 of each package header.
     */
    private int cPackge, totalPackge, dataLen = 4096;
    private SocketThread socketThread;
    private ExecutorService mThreadPool;
    private int cpuId;
    private int wifiType;
    private int seneorType;
    private int GJId;
    private int updataUserId;
    private String updatePath;
    /**
     * Read position in fileBuff for the next chunk. It starts at 20, so the first 20 bytes of the
     * buffer are never sent as chunk data, and getFileDatas advances it by one chunk per package.
     */
    private int index = 20;
    private byte[] fileBuff;
    private Context context;
    private int firmwareVersion;
    private String bkid = "";//后台ID
    private String bdid = "";

    private static final String TAG = "FirmwareUpdateManager";
    private SocketConnect socketConnectlistener;

    /**
     * Bound to the Looper of the thread that constructs this manager, so the Connected callback
     * and reply parsing run on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // obj is null for Connected and holds the whole reply frame, header included, for
            // FirmwareVersions.
            byte[] datas = (byte[]) msg.obj;

            switch (msg.what) {
                case Connected:
                    if (socketConnectlistener != null) {
                        socketConnectlistener.onConnectSstae(Connected);
                    }
                    break;


                case FirmwareVersions://获取软件版本
                    Log.e("FirmwareVersions", "FirmwareVersions " + datas.length);
                    parseFirmwareDatas(datas);

                    break;


            }
        }
    };

    /**
     * Reads board information from a reply, with offsets written as 9 plus the position after the
     * header. Frames of 19 bytes or fewer are ignored, and only result code 0 at byte 16 is used.
     * Byte 17 is the CPU id. Byte 18 holds pix in its low two bits and the WiFi type in its high
     * four. Byte 19 holds the sensor type in its low four bits. Example: byte 18 = 0x52 gives pix
     * 2 and WiFi type 5.
     */
    private void parseFirmwareDatas(byte[] datas) {
        if (datas == null || datas.length <= 9 + 10) {
            return;
        }
        int res = (datas[9 + 7] & 0xff);
        if (res == 0) {
            int pix = (datas[9 + 9] & 0X3);
            int bkCpuId = datas[9 + 8] & 0xff;
            int bkWifiType = (datas[9 + 9] >> 4) & 0xf;
            int bkSensorType = datas[9 + 10] & 0xf;
            // Only the CPU id and pix reach the callback; the WiFi and sensor types go only to the
            // log.
            if (mGetBordId != null) {
                mGetBordId.boradId(bkCpuId, pix);
            }

            Log.e(TAG, "parseFirmwareDatas: " + bkCpuId + " " + bkWifiType + " " + bkSensorType + " 本地:" + cpuId + " " + wifiType + " " + seneorType + " pix " + pix);
        }
    }


    /**
     * Connecting starts inside the constructor, so set listeners right after construction; a
     * callback that fires before a listener is set is not delivered.
     */
    public FirmwareUpdateManager(Context context, String ip) {
        this.context = context;
        this.ip = ip;
        mThreadPool = Executors.newCachedThreadPool();
        startSocket();
    }

    /**
     * These values are Handler message codes and also command bytes. FirmwareVersions (5) is the
     * command the request builders write at offset 8 and SocketThread.run checks.
     * FirmwareType (-5) is the argument passed to getUpData.
     */
    public static final int DisConnect = -1;
    public static final int Connected = 1;
    public static final int UserID = 3;
    public static final int FirmwareVersions = 5;
    public static final int FirmwareType = -5;
    public static final int StartFirmwareUpdate = 6;
    private static final int ERROR = -2;//异常错误
    private static final int NULL_FILE = -1;//没有升级文件/升级文件错

    /**
     * Creates the thread once only; while socketThread is set, a further call does nothing, even
     * after the thread has closed.
     */
    private void startSocket() {
        if (socketThread == null) {
            socketThread = new SocketThread(mHandler);
            socketThread.start();
        }
    }


    /**
     * The reply arrives later on the socket thread and ends, through the Handler, in
     * mGetBordId.boradId.
     */
    public void startUpDate() {
        //请求软件版本
        request(FirmwareVersions);
    }

    /**
     * Closing the socket makes the run loop's blocked read fail, so the loop ends and reports
     * DisConnect; socketThread stays set.
     */
    public void closeUpDate() {
        if (socketThread != null) {
            socketThread.close();
        }
    }

    // requestId is not used: the firmware type request is always sent
    private void request(int requestId) {
        // Sending from a new thread keeps socket writes off the caller's thread; when no socket
        // exists, Send tries to connect on that thread instead.
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = requestFirmwareType();
                if (socketThread != null) {
                    socketThread.Send(bytes);
                }
            }
        }).start();
    }
    
    /**
     * Unpacks a date-like value: bits 0-4, 5-8 and 9-14 become the last, middle and first parts of
     * the string. Example: (20<<9)|(3<<5)|15 = 10351 gives "20.3.15".
     */
    private String parsefirmwareVersion(int id) {
        String d = (id & 0x1f) + "";
        String m = ((id >> 5) & 0xf) + ".";
        String y = ((id >> 9) & 0x3f) + ".";
        return y + m + d;
    }

    /**
     * Little-endian int from bytes 16 to 19. Example: 0x10 0x27 0x00 0x00 gives 10000.
     */
    private int parseDatas(byte[] datas) {
        return (datas[16] & 0xff) + ((datas[17] & 0xff) << 8) + ((datas[18] & 0xff) << 16) + ((datas[19] & 0xff) << 24);
    }

    //Byte打印
    public String lgShowByteArray(byte[] byteArray, boolean IsHex, boolean IsPrintf) {
        String Strt;
        String Strt1;

        // A null array yields an empty string and logs nothing.
        if (byteArray == null) {
            Strt = "";
        } else {
            // At most 100 bytes are printed. A 150-byte array gives the header "[100/150  ]" and a
            // note that 50 bytes were not shown.
            int ShowCount = Math.min(100, byteArray.length);

            Strt1 = String.format(Locale.ENGLISH, "[%3d/%-5d] %s-> { ", ShowCount, byteArray.length, IsHex ? "HEX" : "DEC");
            for (int i = 0; i < ShowCount; i++) {
                if (IsHex) {
                    Strt1 += String.format(Locale.ENGLISH, "%02x ", byteArray[i]);
                } else {
                    Strt1 += String.format(Locale.ENGLISH, "%3d ", byteArray[i]);
                }
            }
            if (ShowCount < byteArray.length) {
                Strt1 += (" ...(还有" + (byteArray.length - ShowCount) + "个字节没显示) ");
            }
            Strt = Strt1 + "}";

            if (IsPrintf) Log.e("lgShowByteArray", Strt);
        }

        return Strt;
    }

    private byte[] requestData() {


        byte[] bytes = {0x43,0x6d,0x64,0x00,0x01,0x00,0x18,
                0x00,0x05,0x01,0x09,0x00,0x10};
        return bytes;
    }

    //请求固件信息
    private byte[] requestFirmwareVersions() {

        // Builds a 17-byte frame: "Cmd", byte 4 = 1, the length in bytes 6 and 7, command byte 8,
        // bytes 9 and 10 = 1 and 9, zeros up to byte 15, then a checksum.
        byte[] bytes = new byte[16 + 1];
        byte[] cmd = "Cmd".getBytes();
        for (int i = 0; i < cmd.length; i++) {
            bytes[0 + i] = cmd[i];
        }
        bytes[1 + 3] = 1;
        bytes[2 + 3] = 0;
        // Length counts the bytes after the 9-byte header, checksum included: 17 - 9 = 8. Only the
        // low byte is set, and byte 7 is written as 0.
        bytes[3 + 3] = (byte) (bytes.length - 9);
        bytes[4 + 3] = 0;
        bytes[5 + 3] = FirmwareVersions;
        bytes[6 + 3] = 1;
        bytes[7 + 3] = 9;
        bytes[8 + 3] = 0;
        bytes[9 + 3] = 0;
        bytes[10 + 3] = 0;
        bytes[11 + 3] = 0;
        bytes[12 + 3] = 0;

        // Sums the 16 bytes as signed values; masking to the low 8 bits gives the same byte as an
        // unsigned sum modulo 256.
        int check = bytes[0] + bytes[1] + bytes[2] + bytes[3] + bytes[4] + bytes[5] + bytes[6] + bytes[7] + bytes[8] + bytes[9] + bytes[10] + bytes[11] + bytes[12] + bytes[13] + bytes[14] + bytes[15];

        bytes[16] = (byte) (check & 0xFF);

        Log.e("requestFirmwareVersions", "byte " + bytes[0] + " " + bytes[1] + " " + bytes[2] + " " + bytes[3] + " " + bytes[4] + " " + bytes[5] + " " +
                bytes[6] + " " + bytes[7] + " " + bytes[8] + " " + bytes[9] + " " + bytes[10] + " " + bytes[11] + " " + bytes[12] + " " + bytes[13] + " "
                + bytes[14] + " " + bytes[15] + " ");
        return bytes;
    }

    //请求后台ID
    private byte[] reuuestUserID() {
        // Same 17-byte layout and checksum as requestFirmwareVersions, with command byte 3 and no
        // logging.
        byte[] bytes = new byte[16 + 1];
        byte[] cmd = "Cmd".getBytes();
        for (int i = 0; i < cmd.length; i++) {
            bytes[0 + i] = cmd[i];
        }
        bytes[1 + 3] = 1;
        bytes[2 + 3] = 0;
        bytes[3 + 3] = (byte) (bytes.length - 9);
        bytes[4 + 3] = 0;
        bytes[5 + 3] = UserID;
        bytes[6 + 3] = 1;
        bytes[7 + 3] = 9;
        bytes[8 + 3] = 0;
        bytes[9 + 3] = 0;
        bytes[10 + 3] = 0;
        bytes[11 + 3] = 0;
        bytes[12 + 3] = 0;

        int check = bytes[0] + bytes[1] + bytes[2] + bytes[3] + bytes[4] + bytes[5] + bytes[6] + bytes[7] + bytes[8] + bytes[9] + bytes[10] + bytes[11] + bytes[12] + bytes[13] + bytes[14] + bytes[15];

        bytes[16] = (byte) (check & 0xFF);
        return bytes;
    }

    //请求固件类型
    private byte[] requestFirmwareType() {

        // Wraps the 16-byte header from getUpData(-5) in the command frame: 17 + 16 = 33 bytes, so
        // the length field is 24, split over bytes 6 (low) and 7 (high).
        byte[] body = getUpData(FirmwareType);
        byte[] bytes = new byte[16 + 1 + body.length];
        byte[] cmd = "Cmd".getBytes();
        for (int i = 0; i < cmd.length; i++) {
            bytes[0 + i] = cmd[i];
        }
        bytes[1 + 3] = 1;
        bytes[2 + 3] = 0;
        int totalen = bytes.length - 9;
        bytes[3 + 3] = (byte) (totalen & 0xff);
        bytes[4 + 3] = (byte) (totalen >> 8 & 0xff);

        // The reply to this request carries command byte 5, which SocketThread.run matches before
        // posting it as FirmwareVersions.
        bytes[5 + 3] = FirmwareVersions;
        bytes[6 + 3] = 1;
        bytes[7 + 3] = 9;
        bytes[8 + 3] = 0;
        bytes[9 + 3] = 0;
        bytes[10 + 3] = 0;
        bytes[11 + 3] = 0;
        bytes[12 + 3] = 0;


        // blen is incremented before each write, so the body starts at offset 16 and ends just
        // before the checksum byte.
        int blen = 12 + 3;
        for (int i = 0; i < body.length; i++) {
            blen += 1;
            bytes[blen] = body[i];
        }
        int sum = 0;
        // The checksum covers every byte before it, header and body alike.
        for (int i = 0; i < bytes.length - 1; i++) {
            sum += bytes[i];
        }
        bytes[bytes.length - 1] = (byte) (sum & 0xff);

        return bytes;
    }

    //升级数据包传递
    private byte[] getUpData(int currentPackge) {
        // Builds a 16-byte package header followed by chunk data. Byte 0 gives the kind: 0 for a
        // negative argument, 1 for zero, 2 above zero. A package number above zero also fetches
        // that chunk and puts its XOR in byte 3. Bytes 4-7 hold totalPackge and are written only
        // for arguments of 0 or more. Bytes 8-11 hold the argument and 12-15 the chunk length, all
        // little-endian. Example: -5 gives 0xfb 0xff 0xff 0xff in bytes 8-11 and zeros elsewhere.
        byte[] fileDatas = null;
        int curDataLen = 0;
        if (currentPackge > 0) {//升级文件发送
            fileDatas = getFileDatas(currentPackge);
            curDataLen = fileDatas.length;
        }
        byte[] bytes = new byte[16 + curDataLen];

        if (currentPackge < 0) {//升级
            bytes[0] = 0X0;
        } else if (currentPackge == 0) {//开始
            bytes[0] = 0X1;
        } else {
            bytes[0] = 0X2;//传递升级文件
        }
        bytes[1] = 0;
        bytes[2] = 0;
        if (fileDatas != null) {
            bytes[3] = getXor(fileDatas);//异或校验
        } else {
            bytes[3] = 0;
        }

        if (currentPackge > -1) {
            bytes[4] = (byte) (totalPackge & 0xff);
            bytes[5] = (byte) (totalPackge >> 8 & 0xff);
            bytes[6] = (byte) (totalPackge >> 16 & 0xff);
            bytes[7] = (byte) (totalPackge >> 24 & 0xff);
        }
        bytes[8] = (byte) (currentPackge & 0xff);
        bytes[9] = (byte) (currentPackge >> 8 & 0xff);
        bytes[10] = (byte) (currentPackge >> 16 & 0xff);
        bytes[11] = (byte) (currentPackge >> 24 & 0xff);

        bytes[12] = (byte) (curDataLen & 0xff);
        bytes[13] = (byte) ((curDataLen >> 8) & 0xff);
        bytes[14] = (byte) ((curDataLen >> 16) & 0xff);
        bytes[15] = (byte) ((curDataLen >> 24) & 0xff);


        int blen = 12 + 3;
        if (fileDatas != null) {
            for (int i = 0; i < fileDatas.length; i++) {
                blen += 1;
                bytes[blen] = fileDatas[i];
            }
        }

        return bytes;
    }

    //异或校验
    private byte getXor(byte[] bytes) {
        // XOR of all bytes, starting from bytes[0], so the array must hold at least one byte.
        // Example: {0x0f, 0xf0} gives 0xff.
        byte key = bytes[0];
        for (int i = 1; i < bytes.length; i++) {
            key = (byte) (key ^ bytes[i]);
        }
        return key;
    }

    //读取分包
    private byte[] getFileDatas(int currentPackge) {
        // Returns the chunk for package n (from 1) read at the running offset index, so packages
        // must be requested in order 1, 2, 3. Example: a 5020-byte buffer gives 4096 bytes for
        // package 1 (index 20 to 4116), then the 904 remaining bytes for package 2. On an
        // exception, ERROR is posted to the Handler.
        byte[] bytes = null;
        if (currentPackge == 0) {
            return bytes;
        }
        try {
            // A full chunk is taken when zero or more bytes remain after this package.
            if (fileBuff.length - 20 - dataLen * currentPackge > 0 || fileBuff.length - 20 - dataLen * currentPackge == 0) {
                bytes = new byte[dataLen];
                System.arraycopy(fileBuff, index, bytes, 0, dataLen);
                index = index + dataLen;
            } else {
                // The remainder is the file data length minus the n - 1 full chunks already sent;
                // index then goes back to 0.
                bytes = new byte[fileBuff.length - 20 - dataLen * (currentPackge - 1)];
                System.arraycopy(fileBuff, index, bytes, 0, bytes.length);
                index = 0;
            }

        } catch (Exception e) {
            Log.e(TAG, "getFileDatas: 读取分包文件异常 " + index + " " + e.getMessage());
            mHandler.obtainMessage(ERROR).sendToTarget();
        }
        return bytes;

    }

    /**
     * Owns the socket and its streams: run reads replies on this thread while Send writes from the
     * caller's thread. isRun becomes true only after a successful connect, so a failed first
     * connect skips the loop.
     */
    private class SocketThread extends Thread {
        private int port = 9999;
        private String TAG = "SocketThread";
        public Socket client = null;
        public boolean isRun;
        OutputStream out;
        InputStream in;
        private Handler inHandler;

        public SocketThread(Handler handlerin) {
            inHandler = handlerin;
        }

        private void conn() {

            try {

                Log.e(TAG, "conn: 连接中...");
                // client is assigned before connecting, so it is non-null even when the connect
                // fails.
                client = new Socket();
                InetSocketAddress socketAddress = new InetSocketAddress(ip, port);
                // Waits at most 2000 ms; a timeout throws SocketTimeoutException, which the
                // IOException branch catches.
                client.connect(socketAddress, 2000);
                if (client.isConnected()) {
                    in = client.getInputStream();
                    out = client.getOutputStream();
                    Log.e(TAG, "conn: 输入输出流获取成功");
                    isRun = true;

                }
            } catch (UnknownHostException e) {
                // Each failure reports DisConnect directly on the thread that called conn, not
                // through the Handler.
                Log.e(TAG, "conn: unknown host " + ip);
                mHandler.obtainMessage(ERROR).sendToTarget();
                if (socketConnectlistener != null) {
                    socketConnectlistener.onConnectSstae(DisConnect);
                }
            } catch (IOException e) {
                Log.e(TAG, "conn: 连接服务器io错误");
                mHandler.obtainMessage(ERROR).sendToTarget();
                if (socketConnectlistener != null) {
                    socketConnectlistener.onConnectSstae(DisConnect);
                }

            } catch (Exception e) {
                Log.e(TAG, "conn: 连接服务器错误Exception " + e.getMessage());
                mHandler.obtainMessage(ERROR).sendToTarget();
                if (socketConnectlistener != null) {
                    socketConnectlistener.onConnectSstae(DisConnect);
                }
            }
        }

        @Override
        public void run() {
            // A failed connect leaves isRun false and count 0, so run ends at once without closing
            // or reporting again.
            conn();
            int count = 0;
            byte[] buffer = new byte[1024];
            while (isRun) {
                try {
                    if (client == null) {
                        conn();
                        continue;
                    } else {
                        if (client.isConnected()) {
                            Log.e(TAG, "run: ---------" + count++);
                            // -1: the device closed the connection
                            int read = in.read(buffer);
                            if (read < 0) {
                                break;
                            }

                            // the first read after connecting only signals the connection
                            if (count == 1) {
                                inHandler.obtainMessage(Connected).sendToTarget();
                                continue;
                            } else {


                                // A reply split over several reads is completed: first its header,
                                // then the rest.
                                if (read < 9) {
                                    // readFully blocks until the missing header bytes arrive, or
                                    // throws at end of stream, which ends the loop through the
                                    // catch.
                                    new DataInputStream(in).readFully(buffer, read, 9 - read);
                                    read = 9;
                                }
                                // Frame length is bytes 6 (low) and 7 (high) plus the 9-byte header;
                                // byte 6 = 11 gives 20, the least parseFirmwareDatas accepts.
                                int datalen = (buffer[6] & 0xFF) + ((buffer[7] & 0xFF) << 8) + 9;//本包数据总长度
                                // Frames longer than the 1024-byte buffer are not read into it or
                                // delivered.
                                if (datalen > buffer.length) {
                                    continue;
                                }
                                if (read < datalen) {
                                    new DataInputStream(in).readFully(buffer, read, datalen - read);
                                }
                                // Copies exactly one frame, so the Handler gets an array sized to
                                // the frame rather than the reused buffer.
                                byte[] datas = new byte[datalen];
                                for (int i = 0; i < datas.length; i++) {
                                    datas[i] = buffer[i];
                                }

                                // Only frames whose byte 9 has low bits 01 are dispatched, and
                                // among those only command byte 5.
                                if (1 == (datas[9] & 0x3)) {
                                    Log.e("resut----", "FirmwareVersions  5");
                                    switch (datas[8] & 0xff) {
                                        case FirmwareVersions:
                                            Log.e("resut333----", "FirmwareVersions  " + datas.length);
                                            inHandler.obtainMessage(FirmwareVersions, datas).sendToTarget();
                                            break;
                                    }
                                }
                            }
                        } else {
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any read error, including one caused by close() shutting the socket, stops
                    // the loop.
                    Log.e(TAG, "run: " + e.getMessage());
                    isRun = false;
                }
            }
            // However the connection ended, it is closed, and a lost one is reported.
            if (count > 0) {
                close();
                if (socketConnectlistener != null) {
                    socketConnectlistener.onConnectSstae(DisConnect);
                }
            }
        }

        /**
         * Writes a whole frame on the caller's thread. When client is null it tries to connect
         * instead, and this frame is not sent.
         */
        public void Send(final byte[] bytes) {
            try {
                if (client != null) {
                    out.write(bytes);
                    out.flush();
                } else {
                    Log.e(TAG, "连接不存在重新连接");
                    conn();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The request is lost, so the caller is told the connection is not there.
                if (socketConnectlistener != null) {
                    socketConnectlistener.onConnectSstae(DisConnect);
                }
            } finally {
                Log.e(TAG, "发送完毕");
            }
        }

        /**
         * Clears isRun first so the read loop stops; closing the socket also ends a read that is
         * waiting.
         */
        public void close() {
            isRun = false;
            try {
                if (client != null) {
                    in.close();
                    out.close();
                    client.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "close: " + e);
            }
        }
    }


    /**
     * The listener gets Connected through the Handler, and DisConnect from the socket thread or
     * from a thread that sent a request.
     */
    public void setOnSocketConnectListener(SocketConnect socketConnectlistener) {
        this.socketConnectlistener = socketConnectlistener;
    }

    public interface SocketConnect {
        void onConnectSstae(int state);
    }

    public interface GetBordId {
        void boradId(int cupid, int hardvare);
    }

    /**
     * Set directly by callers; receives the CPU id and pix from a board reply whose result code is
     * 0.
     */
    public GetBordId mGetBordId;
}
