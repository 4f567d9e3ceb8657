/*
 * Runs one unit of background work on a worker thread and reports each stage back through an
 * Android Handler, so the on* callbacks run on the thread that built the task. A subclass puts its
 * work in doBackground and returns a RESULT_ code. run maps that code to a STATUS_ value, posts
 * the matching action, submits any task chained to that code through TaskManager, and then removes
 * itself from the manager's running list. While it works, doBackground can publish messages,
 * errors and progress, and it must poll isCanceled itself.
 */
package com.quasadex.seal.app.task;

import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * 任务处理抽象类，封装任务的逻辑
 * 
 */
public abstract class Task implements Runnable {
	/**
	 * 任务未处理
	 */
	public static final int STATUS_NOT_SUBMIT = -1;
	/**
	 * 未开始处理
	 */
	public static final int STATUS_NOT_BEGIN = 0;
	/**
	 * 任务正在处理
	 */
	public static final int STATUS_DOING = 1;
	/**
	 * 任务处理通过
	 */
	public static final int STATUS_SUCCESS = 2;
	/**
	 * 任务处理失败
	 */
	public static final int STATUS_ERROR = 3;
	/**
	 * 任务处理异常
	 */
	public static final int STATUS_EXCEPTION = 4;
	/**
	 * 任务已取消
	 */
	public static final int STATUS_CANCELED = 5;

	/**
	 * Values doBackground returns: run maps 1, 2 and 3 to STATUS_SUCCESS, STATUS_ERROR and
	 * STATUS_CANCELED, and setNextTask uses them as its keys.
	 */
	public static final int RESULT_SUCCESS = 1;

	public static final int RESULT_ERROR = 2;
	
	public static final int RESULT_CANCELED = 3;

	/**
	 * The ACTION_ values are the what codes posted from the worker thread, and handler dispatches
	 * each one to the matching on* callback.
	 */
	private static final int ACTION_BEGIN = 0;

	private static final int ACTION_MESSAGE = 1;

	private static final int ACTION_SUCCESS = 2;

	private static final int ACTION_ERROR = 3;

	private static final int ACTION_EXCEPTION = 4;

	private static final int ACTION_PROGRESS = 5;

	private static final int ACTION_CANCEL = 6;

	/**
	 * Set by cancel and cleared by restart; the flag does not stop doBackground, which must read
	 * it through isCanceled and return RESULT_CANCELED itself.
	 */
	private boolean canceled = false;

	/**
	 * Starts at STATUS_NOT_SUBMIT. TaskManager sets STATUS_NOT_BEGIN on submit, and run moves it
	 * to STATUS_DOING and then to a final value.
	 */
	private int status = STATUS_NOT_SUBMIT;

	/**
	 * Created lazily by setNextTask; it maps a RESULT_ code to the task that is submitted after
	 * run gets that code.
	 */
	private Map<Integer, Task> nextTask = null;

	private String name;
	
	/**
	 * When set, the handler forwards message, error, exception and some success events to this
	 * group; cancel and progress events are not forwarded.
	 */
	private Tasks group;
	
	public Tasks getGroup() {
		return group;
	}

	public void setGroup(Tasks group) {
		this.group = group;
	}

	/**
	 * 取消任务
	 */
	public void cancel() {
		this.canceled = true;
	}
	
	/**
	 * 重启任务
	 */
	public void restart() {
		this.canceled = false;
	}

	/**
	 * @return 是否取消了任务
	 */
	protected boolean isCanceled() {
		return this.canceled;
	}

	/**
	 * 发送用户指定消息数据
	 * 
	 * @param action
	 * @param obj
	 */
	private void sendMessage(int action, Object obj) {
		// obtainMessage returns a pooled Message already targeted at handler, so sendMessage
		// queues it for handleMessage on the handler's thread.
		Message message = handler.obtainMessage();
		message.what = action;
		message.obj = obj;
		handler.sendMessage(message);
	}

	/**
	 * 发送用户指定消息数据
	 * 
	 * @param action
	 * @param code
	 * @param obj
	 */
	private void sendMessage(int action, int code, Object obj) {
		Message message = handler.obtainMessage();
		message.what = action;
		message.arg1 = code;
		message.obj = obj;
		handler.sendMessage(message);
	}

	/**
	 * 发送用户指定消息数据
	 * 
	 * @param action
	 * @param code1
	 * @param code2
	 */
	private void sendMessage(int action, int code1, int code2) {
		Message message = handler.obtainMessage();
		message.what = action;
		message.arg1 = code1;
		message.arg2 = code2;
		handler.sendMessage(message);
	}

	/**
	 * 发送用户指定消息数据
	 * 
	 * @param action
	 */
	private void sendMessage(int action) {
		Message message = handler.obtainMessage();
		message.what = action;
		handler.sendMessage(message);
	}

	/**
	 * 发布用户指定事件消息
	 * 
	 * @see #onMessage(String)
	 * @param message
	 *            消息数据
	 */
	public void publishMessage(String message) {
		// Can be called from doBackground on the worker thread; onMessage then runs later on the
		// handler's thread.
		this.sendMessage(ACTION_MESSAGE, message);
	}

	/**
	 * 发布处理错误消息
	 * 
	 * @see #onError(int, String)
	 * @param code
	 *            错误代码
	 * @param message
	 *            错误消息
	 */
	public void publishError(int code, String message) {
		// The code travels in arg1 and the text in obj. run posts no error action for
		// RESULT_ERROR, so this method is the only path to onError.
		this.sendMessage(ACTION_ERROR, code, message);
	}

	/**
	 * 发布任务进度
	 * 
	 * @see #onProgress(int, int)
	 * @param progress
	 *            任务进度
	 * @param workTime
	 *            该任务预计完成时长
	 */
	public void publishProgress(int progress, int workTime) {
		// progress goes in arg1 and workTime in arg2, and onProgress reads them back in that
		// order.
		this.sendMessage(ACTION_PROGRESS, progress, workTime);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * True for STATUS_SUCCESS, STATUS_ERROR, STATUS_EXCEPTION and STATUS_CANCELED, and false for
	 * the three unfinished states.
	 */
	public boolean isFinished() {
		return this.status != STATUS_NOT_BEGIN && this.status != STATUS_DOING
				&& this.status != STATUS_NOT_SUBMIT;
	}

	/**
	 * A submitted task counts as running before its thread starts, because submit sets
	 * STATUS_NOT_BEGIN.
	 */
	public boolean isRunning() {
		return this.status == STATUS_NOT_BEGIN || this.status == STATUS_DOING;
	}

	public boolean isSubmited() {
		return this.status != STATUS_NOT_SUBMIT;
	}

	public boolean isSuccess() {
		return this.status == STATUS_SUCCESS;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 当开始处理任务时触发
	 */
	protected void onBegin() {
	}

	/**
	 * 当收到用户感兴趣事件时触发
	 * 
	 * @param message
	 *            消息数据
	 */
	protected void onMessage(String message) {
	}

	/**
	 * 当收到应用程序的进度时触发
	 * 
	 * @param progress
	 *            进度数据
	 * @param workTime
	 *            预计完成的时长
	 */
	protected void onProgress(int progress, int workTime) {
	}

	/**
	 * 当处理任务完成时触发(成功)
	 */
	protected void onSuccess() {
	}

	/**
	 * 当处理任务错误时触发
	 * 
	 * @param code
	 *            错误代码
	 * @param message
	 *            错误数据
	 */
	protected void onError(int code, String message) {
	}

	protected void onCanceled() {
	}

	/**
	 * 当处理任务异常时触发
	 * 
	 * @param e
	 */
	protected void onException(Exception e) {
	}

	/**
	 * Synchronized with doNextTask so the map is not read while it is being built; a second call
	 * with the same result replaces the earlier task.
	 */
	public synchronized void setNextTask(int result, Task next) {
		if (nextTask == null) {
			nextTask = new HashMap<Integer, Task>();
		}
		nextTask.put(result, next);
	}

	/**
	 * Maps every code in results to the same next task; an empty array still creates the map.
	 */
	public synchronized void setNextTask(int[] results, Task next) {
		if (nextTask == null) {
			nextTask = new HashMap<Integer, Task>();
		}
		for (int result : results) {
			this.nextTask.put(result, next);
		}
	}

	/**
	 * The chained task goes to TaskManager.submit, which resets its status and runs it on the
	 * pool; a code with no entry chains nothing.
	 */
	private synchronized void doNextTask(int result) {
		if (nextTask != null && nextTask.containsKey(result)) {
			TaskManager.getManager().submit(nextTask.get(result));
		}
	}

	public void run() {
		status = STATUS_DOING;
		sendMessage(ACTION_BEGIN);
		try {
			// Any value other than the three RESULT_ codes leaves status at STATUS_DOING, so
			// isRunning stays true, and doNextTask is still tried with that value.
			int result = doBackground();

			if (result == RESULT_SUCCESS) {
				status = STATUS_SUCCESS;
				sendMessage(ACTION_SUCCESS);
			} else if (result == RESULT_ERROR) {
				status = STATUS_ERROR;
			} else if (result == RESULT_CANCELED) {
				status = STATUS_CANCELED;
				sendMessage(ACTION_CANCEL);
			}

			// Runs for every returned code, but is skipped when doBackground throws, because the
			// catch goes straight to the exception path.
			doNextTask(result);

		} catch (Exception e) {
			status = STATUS_EXCEPTION;
			sendMessage(ACTION_EXCEPTION, e);
			e.printStackTrace();
		}
		
		// Reached after both the normal path and the exception path, so the manager's running list
		// drops this task and findRunningTask no longer finds it.
		TaskManager.getManager().removeRunningTask(this);
	}

	protected abstract int doBackground() throws Exception;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the Task, so a
	 * Task must be created on a thread that has a Looper. Every callback then runs on that thread
	 * in the order it was posted, for example onBegin before onSuccess.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ACTION_BEGIN:
				onBegin();
				break;
			case ACTION_MESSAGE:
				onMessage((String) msg.obj);
				if (group != null) {
					group.onMessage((String) msg.obj);
				}
				break;
			case ACTION_SUCCESS:
				onSuccess();
				// The group's onSuccess is called only if group.isSuccess() holds when this task's
				// success event is handled; otherwise the group hears nothing for this success.
				if (group != null && group.isSuccess()) {
					group.onSuccess();
				}
				break;
			case ACTION_ERROR:
				onError(msg.arg1, (String) msg.obj);
				if (group != null) {
					group.onError(msg.arg1, (String) msg.obj);
				}
				break;
			case ACTION_CANCEL:
				onCanceled();
				break;
			case ACTION_EXCEPTION:
				onException((Exception) msg.obj);
				if (group != null) {
					group.onException((Exception) msg.obj);
				}
				break;
			case ACTION_PROGRESS:
				onProgress(msg.arg1, msg.arg2);
				break;
			}
		}
	};
}
