package com.tencent.springsdk.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParamEncodeUtil {
	private static final List<String> key_list = new ArrayList<String>();
	static{
		key_list.add("PARAM_KEY_0_PLACEHOLDER");
		key_list.add("PARAM_KEY_1_PLACEHOLDER");
		key_list.add("PARAM_KEY_2_PLACEHOLDER");
	}
	/**
	 * 返回默认的key列表（不可更改）
	 * @return  默认的key列表
	 */
	public static List<String> getKeyList(){
		return Collections.unmodifiableList(key_list);
	}
	/**
	 * 返回默认的key列表中，第pwindex个key
	 * @param pwindex
	 * @return
	 */
	public static String getKey(int pwindex){
		if(pwindex < 0 || pwindex >= key_list.size()){
			throw new IllegalArgumentException("pwindex:"+pwindex+" invalid");
		}
		
		return key_list.get(pwindex);
	}
	/**
	 * 使用tea算法将content根据password利用MD5进行加密
	 * @param content
	 * @param pwd
	 * @return 加密后的字符串
	 * @throws Exception
	 */
	public static String teaEncrypt(String content,String pwd) throws Exception{
		MD5 md5 = new MD5();
		byte[] pwdbytes = md5.getMD5(pwd.getBytes("utf-8"));
		byte[] keys = new byte[16];
		for(int i=0;i<keys.length;++i){
			if(i>=pwdbytes.length)
				break;
			keys[i] = pwdbytes[i];
		}
		TEACoding tea = new TEACoding(keys);
		return tea.encode2HexStr(content.getBytes("utf-8"));
	}
	/**
	 * 解密
	 * @param content 待解密字符串
	 * @param pwd   加密密码
	 * @return 解密后的字符串
	 * @throws Exception
	 */
	public static String teaDecrypt(String content,String pwd) throws Exception{
		MD5 md5 = new MD5();
		byte[] pwdbytes = md5.getMD5(pwd.getBytes("utf-8"));
		byte[] keys = new byte[16];
		for(int i=0;i<keys.length;++i){
			if(i>=pwdbytes.length)
				break;
			keys[i] = pwdbytes[i];
		}
		TEACoding tea = new TEACoding(keys);
		return new String(tea.decode(HexUtil.hexStr2Bytes(content)),"utf-8");
	}
	/**
	 * 将content字符串根据key即seq进行解密
	 * @param seq        
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public static String decodeParam(long seq,String param) throws Exception{
		return teaDecrypt(param, getParamKey(seq));
	}
	/**
	 * 将content字符串根据key即seq进行加密
	 * @param seq
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public static String encodeParam(long seq,String param) throws Exception{
		return teaEncrypt(param, getParamKey(seq));
	}
	/**
	 * 根据seq得到key.key为seq取绝对值,"_",然后再加上默认的第abs(seq)%3个key
	 * @param seq
	 * @return
	 */
	private static String getParamKey(long seq){
		long abs = Math.abs(seq);
		return abs+"_"+getKey((int)(abs%key_list.size()));
	}

}
