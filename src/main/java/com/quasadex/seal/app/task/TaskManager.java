/*
 * Keeps one process-wide manager that runs Task objects on a cached thread pool, or on a new
 * thread if the caller asks, and tracks them in a running list. Each submit sets the task to
 * STATUS_NOT_BEGIN and lists it before execution, Task.run removes it when done, and
 * findRunningTask searches the list by name. All list access goes through synchronized methods.
 */
package com.quasadex.seal.app.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 管理任务
 * 
 */
public class TaskManager {
	private ExecutorService executorService;

	private static TaskManager manager = new TaskManager();

	private List<Task> runningTasks;

	private TaskManager() {
		runningTasks = new ArrayList<Task>();
		executorService = Executors.newCachedThreadPool();
	}

	private synchronized void addRunningTask(Task task) {
		if (!runningTasks.contains(task)) {
			runningTasks.add(task);
		}
	}

	synchronized void removeRunningTask(Task task) {
		runningTasks.remove(task);
	}

	/**
	 * 向ExecutorService提交一个任务
	 * 
	 * @param task
	 */
	public void submit(Task task) {
		task.setStatus(Task.STATUS_NOT_BEGIN);
		addRunningTask(task);
		executorService.submit(task);
	}
	
	public void submit(Task task, boolean isExecutorService) {
		task.setStatus(Task.STATUS_NOT_BEGIN);
		addRunningTask(task);
		if (isExecutorService) {
			executorService.submit(task);
		} else {
			new Thread(task).start();
		}
	}

	/**
	 * isRunning counts STATUS_NOT_BEGIN as running, so a task that is already queued is not queued
	 * again; submit's own addRunningTask then finds the task listed and adds nothing.
	 */
	public void trySubmitIfNotRunning(Task task) {
		if (!task.isRunning()) {
			addRunningTask(task);
			submit(task);
		}
	}

	public void submit(Tasks tasks) {
		for (Task task : tasks.getTasks()) {
			task.setStatus(Task.STATUS_NOT_BEGIN);
			addRunningTask(task);
			executorService.submit(task);
		}
	}

	/**
	 * Returns the first listed task whose name equals taskName; unnamed tasks are skipped, and a
	 * null taskName matches nothing.
	 */
	public synchronized Task findRunningTask(String taskName) {
		for (Task task : runningTasks) {
			if (task.getName() != null && task.getName().equals(taskName)) {
				return task;
			}
		}
		return null;
	}

	public static TaskManager getManager() {
		return manager;
	}
}
