/*
 * Holds static state shared across the whole process: the server base address, a one-tap click
 * gate, and lists and maps keyed by subject ids, codes and names, all of which start empty and are
 * filled nowhere in this class. The gate works as a pair: callers check flag, act, then call
 * disabledView1 so that flag stays false for two seconds. getHttpParams builds Apache HTTP params
 * with the given connect and socket timeouts.
 */
package com.sellatro.accountant.login;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Post {
	/**
	 * Read from the system property "accountant.server", with the fixed address as the fallback;
	 * login appends its path to it.
	 */
	public static final String ip = System.getProperty("accountant.server", "https://www.accounting-app.example:8080");
	/** 全局控制,只允许点击一次按钮 */
	public static boolean flag = true;
	public static String oldSubject = "1001  库存现金";
	/**
	 * These five lists start empty; each element is itself a list of strings.
	 */
	public static ArrayList<ArrayList<String>> zichanArrayList = new ArrayList<>();
	public static ArrayList<ArrayList<String>> fuzhaiArrayList = new ArrayList<>();
	public static ArrayList<ArrayList<String>> quanyiArrayList = new ArrayList<>();
	public static ArrayList<ArrayList<String>> chengbenArrayList = new ArrayList<>();
	public static ArrayList<ArrayList<String>> sunyiArrayList = new ArrayList<>();

	/**
	 * Acts only when passed true, so a call during the window does not extend it. The Handler
	 * binds to the calling thread's Looper, so this must run on a thread that has one, such as the
	 * main thread.
	 */
	public static void disabledView1(boolean flag) {
		if (flag) {
			Post.flag = false;

			/** 控制延时2s执行 */
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Runs 2000 ms later on that thread and reopens the gate.
					Post.flag = true;
				}
			}, 2000);
		}
	}

	/**
	 * 封装请求参数
	 */
	public static HttpParams getHttpParams(int timeout, int so_timeout) {
		HttpParams params = new BasicHttpParams();

		/** 设置连接超时和 Socket 超时 */
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		// Both values are in milliseconds, and 0 means no timeout.
		HttpConnectionParams.setSoTimeout(params, so_timeout);
		return params;
	}

	/**
	 * 子科目名称_Id的hashmap
	 */
	public static HashMap<String, String> subjectName_IDHashMap = new HashMap<>();
	/**
	 * 科目代码_完整科目名称的hashmap
	 */
	public static HashMap<String, String> subjectCode_fullNameHashMap = new HashMap<>();
	/**
	 * 科目Id_subjectCode
	 */
	public static HashMap<String, String> subjectId_CodeHashMap = new HashMap<>();
	/**
	 * SubjectId_subjectDirection
	 */
	public static HashMap<String, String> subjectId_DirectionHashMap = new HashMap<>();

	/**
	 * SubjectId_ParentId
	 */
	public static HashMap<String, String> subjectId_parentIdHashMap = new HashMap<>();
	/**
	 * SubjectId_ChildNumber
	 */
	public static HashMap<String, String> subjectId_ChildNumberHashMap = new HashMap<>();
	/**
	 * SubjectId_referenced
	 */
	public static HashMap<String, String> subjectId_referencedHashMap = new HashMap<>();

	/**
	 * subjectId_isAssist
	 */
	public static HashMap<String, String> subjectId_assist = new HashMap<>();
	
	/**
	 * subjectId_BiaoShi
	 */
	public static HashMap<String, String> subjectId_sldj = new HashMap<>();

	/**
	 * 现金流量 Id
	 */
	public static ArrayList<String> cashId = new ArrayList<String>();

	/** 现金流量 subjectId_name */
	public static HashMap<String, String> cashId_name = new HashMap<String, String>();

	/** 现金流量 name_subjectId */
	public static HashMap<String, String> cashName_Id = new HashMap<String, String>();

	/** 现金流量 subjectId_parentId */
	public static HashMap<String, String> cashId_parentId = new HashMap<String, String>();

	/** 辅助核算的subjectId列表 */
	public static ArrayList<String> assiatSubjectIdList = new ArrayList<String>();

	/** 辅助核算 SubjectId_AssistTypeId */
	public static HashMap<String, String> assistSubjectId_assistTypeId = new HashMap<String, String>();

	/** 辅助核算 SubjectId_assistSubjectName */
	public static HashMap<String, String> assistSubjectId_assistSubject = new HashMap<>();
	
	public static HashMap<String, String> assistSubject_assistSubejectId = new HashMap<>();

}
