/*
 * Installs itself as the process-wide default uncaught exception handler and chains to the handler
 * that was there before. On a crash it notifies its listener, records the error through
 * ErrorLogHandler, then passes the exception on to the previous handler.
 */
package com.fendavel;

import android.content.Context;

import com.fendavel.common.Log;
import com.fendavel.listener.PlayDataAgentCrashHandlerListener;

public class PlayDataAgentCrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
    private Context context;
    private PlayDataAgentCrashHandlerListener crashHandlerListener;
    
    public PlayDataAgentCrashHandler(Context c) {
        // Never chains to another instance of itself; in that case context and the previous
        // handler stay null, so nothing is passed on.
        if (Thread.getDefaultUncaughtExceptionHandler() instanceof PlayDataAgentCrashHandler) {
        	Log.info("PlayDataAgent", "Can't call onError more than once!");
        } else {
        	this.context = c.getApplicationContext();
        	this.uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        	Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }
    
    public void setCrashHandlerListener(PlayDataAgentCrashHandlerListener listener) {
    	this.crashHandlerListener = listener;
    }
    
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (crashHandlerListener != null) {
			crashHandlerListener.onAppCrash(context);
		}
		new ErrorLogHandler(context, ex);
		if (uncaughtExceptionHandler != null) {
			uncaughtExceptionHandler.uncaughtException(thread, ex);
    	}
	}
 
}
