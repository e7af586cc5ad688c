/*
 * Keeps one process-wide error logger that saves reported errors to a local entry store and
 * uploads stored errors to a fixed host and path, all on a single background executor. init builds
 * the instance and queues one upload of the errors that earlier runs stored; logError and
 * postError queue a store of each new report. stop shuts the executor down and start makes a new
 * one, and tasks on one executor run one at a time.
 */
package com.linecorp.trackingservice.android.errorlog;

import android.content.Context;
import android.text.TextUtils;

import com.linecorp.trackingservice.android.TrackingServiceContext;
import com.linecorp.trackingservice.android.storage.EntryStore;
import com.linecorp.trackingservice.android.http.HttpClient;
import com.linecorp.trackingservice.android.http.HttpRequest;
import com.linecorp.trackingservice.android.http.HttpResult;
import com.linecorp.trackingservice.android.payload.LogEntry;
import com.linecorp.trackingservice.android.util.Logger;
import com.linecorp.trackingservice.android.util.NetworkUtils;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogService {

    static final String tag = "TrackingService." + LogService.class.getSimpleName();

    private static LogService instance;
    /**
     * Together with batchSize, copied into the store's maxEntries (200) and truncateBatch (20)
     * when the instance is built.
     */
    private static int maxLogCount = 200;
    private static int batchSize  = 20;
    
    private final TrackingServiceContext serviceContext;
    /**
     * Null after stop until start creates a new one; enqueueError reads it without locking.
     */
    private ExecutorService executor;
    
    final Context 	context;
    final String 	urlHost;
    final String 	urlPath;
    final HttpClient httpClient;
    
    EntryStore logStore;
    

    private LogService(final Context ctx, final TrackingServiceContext serviceContext, final String urlHost, final String urlPath, final HttpClient httpClient) throws IllegalArgumentException {
        this.context 		= ctx;
        this.serviceContext = serviceContext;
        this.urlHost 		= urlHost;
        this.urlPath 		= urlPath;
        this.httpClient 	= httpClient;
        
        this.logStore = new EntryStore(context, "TsLog");
        this.logStore.maxEntries 	= maxLogCount;
        this.logStore.truncateBatch = batchSize;
        
        this.startExecutor();
    }

    public static synchronized void init(final Context ctx, final TrackingServiceContext serviceContext, final String urlHost, final String urlPath, final HttpClient httpClient) {
        // A second init is ignored without its arguments being checked, so the first configuration
        // stays in effect.
        if (instance != null) {
            return;
        }
        if (ctx == null) {
            throw new NullPointerException("context");
        }
        if (serviceContext == null) {
            throw new NullPointerException("serviceContext");
        }
        if (TextUtils.isEmpty(urlHost)) {
            throw new IllegalArgumentException("urlHost");
        }
        if (TextUtils.isEmpty(urlPath)) {
            throw new IllegalArgumentException("urlPath");
        }
        try {
            final LogService service = new LogService(ctx, serviceContext, urlHost, urlPath, httpClient);
            // Set before the flush task is queued; if queuing throws, the catch below clears it so
            // a later init can retry.
            instance = service;
            
            // 앱이 시작 될 때 파일에 저장된 에러를 전송 해 보자.
            service.executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
				        service.logStore.truncate();
				        
				        final List<LogEntry> entries = service.logStore.getEntries();
	
				        if (entries.isEmpty()) 
				            return;
	
				        Logger.debug(tag, "sendLogFromFile : count " + entries.size());
				        
				        final JSONArray eventArray = LogEntry.toJsonArray(entries);
				        // An empty array means every stored entry was unparsable or already sent,
				        // so nothing is uploaded but the store is still cleared below.
				        if (eventArray.length() != 0) {
				            try {
				            	// Being offline, a failed send or any error other than
				            	// IllegalArgumentException is rethrown to the outer catch, which
				            	// skips deleteAll, so the entries stay stored for the next init.
				            	if (!NetworkUtils.isNetworkConnected(service.context)) {
				                    throw new RuntimeException("network is not available");
				                }
		
		                        final String 			content 	= service.buildRequestBody(eventArray);
		                        Logger.debug(tag, "send error request: " + content);
		                        // An empty body throws IllegalArgumentException, which the catch
		                        // below swallows, so deleteAll still runs and the entries are
		                        // dropped.
		                        if (TextUtils.isEmpty(content)) {
		                            throw new IllegalArgumentException("content");
		                        }
		                        final HttpRequest 		request 	= new HttpRequest(service.urlHost, service.urlPath, null, content);
		                        request.compressBody();
		                        
		                        final HttpResult result = service.httpClient.send(request);
		                        // isSuccess also returns true for a 400, so a rejected batch is
		                        // deleted rather than kept for a retry.
		                        if (result.isSuccess()) {
		                        	Logger.debug(tag, "sendRequest is success!");
		                        } else {
		                        	Logger.debug(tag, "sendRequest is failed : " + result.describe());
				                    throw new RuntimeException(result.describe());
		                        }
		                    } catch (final IllegalArgumentException e) {
		                    } catch (final Exception e) {
		                        throw new RuntimeException(e);
		                    }
				        }
		                // Reached after a successful send, an empty array or an empty body; for
		                // example, with 5 stored entries and a 2xx reply, all 5 are removed.
		                service.logStore.deleteAll();
	                } catch (Exception e) {
	                }
				}
            });
        } catch (Exception e) {
            instance = null;
        }
    }

    public static synchronized void start() {
        if (instance == null) {
        	Logger.debug(tag, "logger is not initialized!");
            return;
        }
        try {
            // startExecutor does nothing while an executor exists, so a second start leaves the
            // running executor in place.
            instance.startExecutor();
        } catch (Exception e) {
        }
        Logger.info(tag, "logger started");
    }

    public static synchronized void stop() {
        if (instance == null) {
            Logger.debug(tag, "logger is not initialized!");
            return;
        }
        try {
            if (instance.executor == null) {
            	Logger.info(tag, "logger is already closed");
            } else {
                try {
                    // shutdownNow interrupts a running task and drops queued ones; the 1 ms wait
                    // does not guarantee that the thread has finished.
                    instance.executor.shutdownNow();
                    instance.executor.awaitTermination(1, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                } finally {
                    // Cleared even when shutdown throws, so start can build a fresh executor and
                    // enqueueError stops accepting reports.
                    instance.executor = null;
                }
            }
        } catch (Exception e) {
        }
        Logger.info(tag, "logger stopped");
    }
    
    public static void logError(final String errorCode, final String message, final String location) {
    	validateAndEnqueue(errorCode, message, location);
    }
    
    public static void postError(final String errorCode, final String message, final String location) {
    	validateAndEnqueue(errorCode, message, location);
    }
    
    private static void validateAndEnqueue(final String errorCode, final String message, final String location) {
    	// A null or empty errorCode or message is dropped with a debug log, while location may be
    	// null or empty.
    	if(TextUtils.isEmpty(errorCode)) {
        	Logger.debug(tag, "errorCode is invalid!");
            return;
    	}
    	if(TextUtils.isEmpty(message)) {
        	Logger.debug(tag, "message is invalid!");
            return;
    	}
        
        if (instance == null) {
        	Logger.debug(tag, "Logger is not initialized!");
            return;
        }
        
        instance.enqueueError(errorCode, message, location);
    }
    
    private void startExecutor() {
        if (this.executor != null) {
            Logger.debug(tag, "logger is already started!");
            return;
        }
        try {
        	this.executor = Executors.newSingleThreadExecutor();
        } catch (Exception e) {
        }
    }
    
    private void enqueueError(final String errorCode, final String message, final String location) {
        // Read into a local once, so a stop that nulls the field between the check and execute
        // cannot cause a null dereference here; a shutdown in that gap shows up as the
        // RejectedExecutionException below.
        final ExecutorService executor = this.executor;
        if (executor == null || executor.isShutdown()) {
        	Logger.debug(tag, "executor is shutdown.");
            return;
        }
        
        // Built on the caller's thread, so the report's timestamp is the time of the call, not the
        // time the task runs.
        final ErrorReport report = new ErrorReport(errorCode, message, location);
        try {
    	executor.execute(new Runnable() {
			@Override
			public void run() {
				 try {
		            	logStore.truncate();
		
		            	final byte[] bytes = report.toBytes();
		                // A null from toBytes or from fromBytes (a JSON failure, or more than
		                // 102400 bytes) skips the insert silently.
		                if (bytes == null) 
		                    return;
		
		                final LogEntry entry = LogEntry.fromBytes(bytes);
		                if (entry == null)
		                    return;
		
		                logStore.insert(entry);
		                
		                Logger.debug(tag, "addLog : " + entry.data + " (" + logStore.count() + ")");
		            } catch (Exception e) {
		            }
			}
		});
        } catch (final RejectedExecutionException e) {
        	Logger.debug(tag, "executor is shutdown.");
        }
    }
    
    /**
     * Any failure is rethrown as a RuntimeException, which the flush task in init treats like a
     * failed send, keeping the entries stored.
     */
    final String buildRequestBody(final JSONArray errorArray) {
        try {
            // 저장된 키/밸류를 모두 넣고 여기에 추가로 원하는 파라미터들을 추가한다.
        	final Map<String, Object> headers = new LinkedHashMap<String, Object>();
            // Stored pairs go in first, so the fixed keys below replace any stored value with the
            // same name; for example, a stored "tdid" is overwritten by deviceId.
            headers.putAll(this.serviceContext.storage.toMap());
            headers.put("tdid", this.serviceContext.deviceId);
            headers.put("tcid", this.serviceContext.clientId);
            headers.put("tsid", this.serviceContext.serviceId);
            headers.put("timestamp", System.currentTimeMillis());
            headers.put("logs", errorArray);
            
            return new JSONObject(headers).toString();
        } catch (final Exception e) {
            throw new RuntimeException("failed to make content of event request", e);
        }
    }
}
