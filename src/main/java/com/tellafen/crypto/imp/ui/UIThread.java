package com.tellafen.crypto.imp.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;

import com.tellafen.crypto.exception.CancelException;

import java.util.concurrent.CountDownLatch;

/**
 * Runs the library's dialogs on the main thread for a worker thread that waits for the answer.
 * Started by the manager's initialize and stopped by its finalize.
 */
public class UIThread {
	/**
	 * One shared instance. getUIThread creates it on demand, so stopUIThread only drops it.
	 */
	private static UIThread uiThread;
	/**
	 * Bound to the main looper, so it can be built from any thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public static synchronized void startUIThread() {
		if (uiThread == null)
			uiThread = new UIThread();
	}

	public static synchronized void stopUIThread() {
		uiThread = null;
	}

	public static synchronized UIThread getUIThread() {
		if (uiThread == null)
			startUIThread();
		return uiThread;
	}

	/** Runs r on the main thread (at once when already there). */
	public void run(Runnable r) {
		// On the main thread r runs before run returns; on any other thread it is queued.
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			handler.post(r);
	}

	/** Shows a list and waits for the index chosen; cancelling throws CancelException. */
	public int choose(final Context context, final String title, final String[] items) throws CancelException {
		checkNotMain();
		// Stays -1 unless an item is clicked. A click dismisses the dialog, so onClick sets the
		// result before onDismiss releases the wait.
		final int[] result = { -1 };
		final CountDownLatch done = new CountDownLatch(1);
		run(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context).setTitle(title)
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								result[0] = which;
							}
						}).setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface d) {
								done.countDown();
							}
						}).show();
			}
		});
		await(done);
		// Back or a touch outside dismisses the dialog without a click.
		if (result[0] < 0)
			throw new CancelException();
		return result[0];
	}

	/** Asks for a PIN and waits for it; cancelling throws CancelException. */
	public String askPin(final Context context, final String title) throws CancelException {
		checkNotMain();
		final String[] result = { null };
		final CountDownLatch done = new CountDownLatch(1);
		run(new Runnable() {
			@Override
			public void run() {
				final EditText input = new EditText(context);
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				new AlertDialog.Builder(context).setTitle(title).setView(input)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface d, int which) {
								// An empty entry is returned as "". Only Cancel, back or a touch
								// outside leave null.
								result[0] = input.getText().toString();
							}
						}).setNegativeButton(android.R.string.cancel, null)
						.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface d) {
								done.countDown();
							}
						}).show();
			}
		});
		await(done);
		if (result[0] == null)
			throw new CancelException();
		return result[0];
	}

	/** The main thread cannot wait for its own dialog. */
	private static void checkNotMain() throws CancelException {
		// Waiting on the main thread would block the thread that has to show and dismiss the
		// dialog.
		if (Looper.myLooper() == Looper.getMainLooper())
			throw new CancelException("对话框不能在主线程等待");
	}

	private static void await(CountDownLatch latch) throws CancelException {
		try {
			latch.await();
		} catch (InterruptedException e) {
			throw new CancelException(e);
		}
	}
}
