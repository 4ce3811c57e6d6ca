package com.obdavex.youli.platform.control;

/** Holds the listener that the caller of the pay page hands in. */
public class FYListenerHolder {

	public interface FYPayListener {
		void paySuccess();

		void payCancel();

		void payFailure();
	}

	private static final FYListenerHolder instance = new FYListenerHolder();
	private FYPayListener listener;

	public static FYListenerHolder getInstence() {
		return instance;
	}

	public FYPayListener getListener() {
		return listener;
	}

	public void setListener(FYPayListener listener) {
		this.listener = listener;
	}
}
