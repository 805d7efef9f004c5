/*
 * Packs an upgrade header into a fixed 200-byte array (8+64+128). A little-endian int command type
 * goes at offset 0 and an int length at 4. The data string's bytes go at 8 and the md5 string's
 * bytes at 72, and bytes left unwritten stay zero.
 */
package com.selnelor.dv.ui.data.model;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * 升级信息的打包类
 */
public class FirmRegisterDeviceToServer implements Serializable {
    /*00，01，02，03*/
    public int cmd_type;
    /*04，05，06，07*/
    public long length;
    String data;
    String md5;
    /*00-03 cmd_type，04-07 length，08-71 data，72起 md5*/
    private byte[] buf = new byte[8+64+128];


    /**
     * data should take at most 64 bytes; more spills into the md5 area, where the md5 copy
     * overwrites it. data over 192 bytes or md5 over 128 bytes makes arraycopy throw
     * IndexOutOfBoundsException, and a null string throws NullPointerException.
     */
    public FirmRegisterDeviceToServer(int type, int length, String data, String md5) {
        /*推送自己的信息给服务器*/
        this.cmd_type = type;
        this.length = length;
        this.data = data;
        this.md5 = md5;
        //存入取得的byte到缓存buf中，4个为一组
        byte[]  temp = toLH(cmd_type);
        //System.arraycopy()可以把原数组中的所有内容拷贝到目标数组上去
        //将temp数组中的第0个位置开始复制到buf缓存中的0位置，即cmd_type这个字段，复制长度为temp.length
        System.arraycopy(temp, 0, buf, 0, temp.length);
        // length here is the int parameter, so the int overload writes 4 bytes even though the
        // field is a long.
        temp = toLH(length);
        System.arraycopy(temp, 0, buf, 4, temp.length);
        temp = StringtoLH(data);
        System.arraycopy(temp, 0, buf, 8, temp.length);
        temp = StringtoLH(md5);
        System.arraycopy(temp, 0, buf, 72, temp.length);
    }

    /**
     * @param n cmd_type或者data_length
     *          按小端顺序排列
     *          toLH负责将n  转化为temp的byte数组
     * @return
     */
    private static byte[] toLH(short n) {
        byte[] b = new byte[4]; //4代表每个字段数据长度为4
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);
        return b;
    }

    /**
     * Big-endian, unlike toLH: 1 gives seven zero bytes followed by 0x01.
     */
    public byte[] longToBytes(long x) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.putLong(0, x);
        return buffer.array();
    }

    /**
     * @param n cmd_type或者data_length
     *          按小端顺序排列
     *          toLH负责将n  转化为temp的byte数组
     * @return
     */
    private static byte[] toLH(int n) {
        // Low byte first: 1000 (0x3E8) gives E8 03 00 00.
        byte[] b = new byte[4]; //4代表每个字段数据长度为4
        b[0] = (byte) (n & 0xff);
        b[1] = (byte) (n >> 8 & 0xff);
        b[2] = (byte) (n >> 16 & 0xff);
        b[3] = (byte) (n >> 24 & 0xff);
        return b;
    }

    /**
     * 将字符串转换为byte数组
     * @param str
     * @return
     */
    private static byte[] StringtoLH(String str) {
        // Encodes with the platform default charset.
        return str.getBytes();
    }

    /**
     * @return buf中的所有数据
     */
    public byte[] getBuf() {
        // Returns the internal array itself, so any change the caller makes alters this object's
        // frame.
        return buf;
    }


}
