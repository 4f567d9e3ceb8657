package com.quasadex.seal.app.task;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of tasks submitted together (TaskManager.submit(Tasks)). Each task reports its messages,
 * errors and exceptions to the group too; the group's onSuccess runs once every task succeeded.
 */
public class Tasks {
	private List<Task> tasks = new ArrayList<Task>();

	public void add(Task task) {
		// The group is set before the task is added, so the task reports to this group.
		task.setGroup(this);
		tasks.add(task);
	}

	public List<Task> getTasks() {
		return tasks;
	}

	public boolean isSuccess() {
		// An empty group counts as a success.
		for (Task task : tasks) {
			if (!task.isSuccess()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * These hooks do nothing by default; subclasses override them.
	 */
	protected void onMessage(String message) {
	}

	protected void onSuccess() {
	}

	protected void onError(int code, String message) {
	}

	protected void onException(Exception e) {
	}
}
