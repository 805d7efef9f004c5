/*
 * Builds the byte frame that FirmwareClientThread writes to the socket. A little-endian int
 * command type goes at offset 0, an int length at 4 and the data string's bytes from 8; the
 * four-argument form adds the md5 string's bytes from 72. The three-argument form fills a 72-byte
 * array and the four-argument form a 200-byte one. Bytes left unwritten stay zero, so each string
 * ends up zero-padded to the end of its field.
 */
package com.selnelor.dv.ui.data.model;

import java.io.Serializable;

/**
 * 升级信息的打包类
 */
public class RegisterDeviceToServer implements Serializable {
    /*00，01，02，03*/
    public int cmd_type;
    /*04，05，06，07*/
    public int length;
    String data;
    /*00-03 cmd_type，04-07 length，08起 data*/
    private byte[] buf = new byte[72];


    /**
     * data may take at most 64 bytes here; more makes arraycopy throw IndexOutOfBoundsException,
     * and null data throws NullPointerException.
     */
    public RegisterDeviceToServer(int type, int length, String data) {
        /*推送自己的信息给服务器*/
        this.cmd_type = type;
        this.length = length;
        this.data = data;
        //存入取得的byte到缓存buf中，4个为一组
        byte[]  temp = toLH(cmd_type);
        //System.arraycopy()可以把原数组中的所有内容拷贝到目标数组上去
        //将temp数组中的第0个位置开始复制到buf缓存中的0位置，即cmd_type这个字段，复制长度为temp.length
        System.arraycopy(temp, 0, buf, 0, temp.length);
        temp = toLH(length);
        System.arraycopy(temp, 0, buf, 4, temp.length);
        temp = StringtoLH(data);
        System.arraycopy(temp, 0, buf, 8, temp.length);
    }

    public RegisterDeviceToServer(int type, int length, String data, String md5) {
        /*推送自己的信息给服务器*/
        this.cmd_type = type;
        this.length = length;
        this.data = data;
        //带md5时使用200字节的缓存，md5从72位置开始
        buf = new byte[200];
        byte[]  temp = toLH(cmd_type);
        //将temp数组中的第0个位置开始复制到buf缓存中的0位置，即cmd_type这个字段，复制长度为temp.length
        System.arraycopy(temp, 0, buf, 0, temp.length);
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
     * @param n cmd_type或者data_length
     *          按小端顺序排列
     *          toLH负责将n  转化为temp的byte数组
     * @return
     */
    private static byte[] toLH(int n) {
        // Low byte first: 2 gives 02 00 00 00, and -1 gives FF FF FF FF.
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
        // Returns the internal array itself, not a copy, so it must not be changed while the frame
        // is still needed.
        return buf;
    }


}
