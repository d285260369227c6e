package com.belleria.faceu.sdk.common;

import android.os.Environment;
import android.util.Log;

import com.belleria.faceu.sdk.common.tool.FileUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

/**
 * Static logging facade over native methods. Every public call forwards to the library loaded
 * below, and most wrappers swallow Exception so that a logging failure cannot break the caller.
 */
public class ZQLog {

	static{
		// This must load before any native method runs. If loading fails, the class fails to
		// initialize, and no wrapper's catch can absorb that.
		System.loadLibrary(Constant.getLibName());
		String logPath = Environment.getExternalStorageDirectory()+"/ZQLog";
		FileUtil.makeDir(logPath);
	}	
	
	/**
	 * The message and the stack trace are joined with no separator and sent as one native entry. e
	 * must be non-null, because printStackTrace runs outside the try.
	 */
	private static void log(int priority, String tag, String logMsg,Throwable e) {			
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		printWriter.append(logMsg);
		e.printStackTrace(printWriter);
		try {
			ZQLog.log(priority, tag, writer.toString());	
		} catch (Exception ex) {

		}					
	}
	
	/**
	 * Send an assert-level log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *        the class or activity where the log call occurs.
	 * @param logMsg The message you would like logged.
	 */
	public static void a(String tag, String logMsg) {		
		try {
			ZQLog.log(Log.ASSERT, tag, logMsg);			
		} catch (Exception e) {

		}		
	}

	public static void a(String tag, String logMsg, Throwable e) {		
		try {
			ZQLog.log(Log.ASSERT, tag, logMsg, e);			
		} catch (Exception ex) {

		}		
	}
	
	/**
	 * Send a debug log message.
	 * 
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *        the class or activity where the log call occurs.
	 * @param logMsg The message you would like logged.
	 */
	public static void d(String tag, String logMsg) {
		// Only this wrapper catches UnsatisfiedLinkError. The others catch Exception, which does
		// not cover an Error.
		try {
			ZQLog.log(Log.DEBUG, tag, logMsg);			
		} catch (java.lang.UnsatisfiedLinkError e) {

		}		
	}

	/**
	 * The Throwable overloads other than a() have no catch, so an exception from a null Throwable
	 * reaches the caller.
	 */
	public static void d(String tag, String logMsg, Throwable e) {			
		ZQLog.log(Log.DEBUG, tag, logMsg,e);			
	}
	

	/**
	 * Send an error log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *        the class or activity where the log call occurs.
	 * @param logMsg The message you would like logged.
	 */
	public static void e(String tag, String logMsg) {
		try {
			ZQLog.log(Log.ERROR, tag, logMsg);		
		} catch (Exception e) {

		}		
	}

	public static void e(String tag, String logMsg, Throwable e) {		
		 ZQLog.log(Log.ERROR, tag, logMsg, e);
	}
	
	/**
	 * Send an info log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *        the class or activity where the log call occurs.
	 * @param logMsg The message you would like logged.
	 */
	public static void i(String tag, String logMsg) {
		try {
			ZQLog.log(Log.INFO, tag, logMsg);
		} catch (Exception e) {

		}		
	}

	public static void i(String tag, String logMsg, Throwable e) {	
		ZQLog.log(Log.INFO, tag, logMsg, e);				
	}

	
	/**
	 * Send a warning log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *        the class or activity where the log call occurs.
	 * @param logMsg The message you would like logged.
	 */
	public static void w(String tag, String logMsg) {		
		try {
			ZQLog.log(Log.WARN, tag, logMsg);			
		} catch (Exception e) {

		}		
	}

	public static void w(String tag, String logMsg, Throwable e) {		
         ZQLog.log(Log.WARN, tag, logMsg, e);		
	}

	/**
	 * Send a verbose log message.
	 * @param tag Used to identify the source of a log message.  It usually identifies
	 *        the class or activity where the log call occurs.
	 * @param logMsg The message you would like logged.
	 */
	public static void v(String tag, String logMsg) {		
		try {
			ZQLog.log(Log.VERBOSE, tag, logMsg);			
		} catch (Exception e) {

		}		
	}

	public static void v(String tag, String logMsg, Throwable e) {		
      ZQLog.log(Log.VERBOSE, tag, logMsg, e);		
	}
	

	/**
	 * The setters below swallow any Exception from the native side, so a rejected name or path
	 * leaves no trace here.
	 */
	public static void setLogFile(String name,boolean needNameTime) {
		try {
			ZQLog.setLogFileName(name,needNameTime);
		} catch (Exception e) {

		}		
	}

	public static void setLogPath(String path) {
		try {
			ZQLog.setSDPath(path);
		} catch (Exception e) {

		}		
	}
	
	public static void setLogDebug(boolean debug) {
		try {
			ZQLog.setLogEnable(debug);
		} catch (Exception e) {

		}		
	}
	
	public static void flushLogCache() {
		try {
			ZQLog.clearLogCache();
		} catch (Exception e) {

		}		
	}
	

	private static native void log(int priority, String tag, String logMsg);
	private static native void setLogFileName(String name, boolean needNameTime);
	private static native void setSDPath(String name);
	private static native void setLogEnable(boolean enable);
	private static native void clearLogCache();
}
